package com.alrofen.playtrip2.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alrofen.playtrip2.MainActivity;
import com.alrofen.playtrip2.bean.Task;

/**
 * One alarm at a time: AlarmManager opens MainActivity with from_alarm and the task's notice and
 * attachment at the task's time; MainActivity writes them to the "alarm_sp" preferences that
 * AlarmActivity reads, so a reload that sets the next alarm leaves the ringing one's alone.
 */
public class AlarmHelper {

	private static PendingIntent alarmIntent(Context context, String notice, String type, String content) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("from_alarm", true);
		intent.putExtra("alarm_notice", notice).putExtra("alarm_type", type).putExtra("alarm_content", content);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 and the same target make every call yield the same PendingIntent. So
		// setAlarm replaces the one alarm, FLAG_UPDATE_CURRENT swaps in the new extras, and
		// clearAlarm's cancel matches it whatever extras it carries.
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void setAlarm(Context context, Task task) {
		// AlarmActivity knows AUDIO, VIDEO and TEXT; any other attachment but NONE is text.
		String type = task.attachmentType;
		if (!"AUDIO".equals(type) && !"VIDEO".equals(type)) {
			// For example, "IMAGE" becomes TEXT, while "" and null become null.
			type = TextUtils.isEmpty(type) || "NONE".equals(type) ? null : "TEXT";
		}
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// task.when is wall-clock milliseconds; RTC_WAKEUP wakes the device when the alarm is due.
		am.set(AlarmManager.RTC_WAKEUP, task.when, alarmIntent(context, task.desc, type, task.attachmentContent));
	}

	public static void clearAlarm(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.cancel(alarmIntent(context, null, null, null));
		context.getSharedPreferences("alarm_sp", Context.MODE_PRIVATE).edit().clear().commit();
	}
}
