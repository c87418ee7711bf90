/*
 * Full-screen alarm screen that wakes the device, shows the current time and a stored notice, and
 * rings the default alarm sound while it is in the foreground. The alarm settings come from the
 * "alarm_sp" preferences read in onCreate. clickDone opens the playback or text screen that
 * matches the stored type, and the result of that screen closes this one. The ringtone is created
 * and played on each resume and stopped on each pause, so it falls silent as soon as a follow-up
 * screen covers this one.
 */
package com.alrofen.playtrip2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alrofen.playtrip2.utils.CommonUtils;

public class AlarmActivity extends Activity
{
	private TextView timeText, noticeText;
	private Ringtone ringtone;
	private String alarmType, alarmContent;

	public void clickDone(View v)
	{
		// With no type or no content stored there is nothing to show, so the button just dismisses
		// the alarm.
		if (TextUtils.isEmpty(alarmType) || TextUtils.isEmpty(alarmContent))
		{
			finish();
			return;
		}
		if ("AUDIO".equals(alarmType))
		{
			Intent intent = new Intent(this, RecordVoicePlaybackActivity.class);
			intent.putExtra("preview", true);
			intent.putExtra("network", true);
			intent.putExtra("alarm", true);
			intent.putExtra("auto", true);
			intent.putExtra("voice", alarmContent);
			// Request code 0 is the code onActivityResult waits for before it closes the alarm.
			startActivityForResult(intent, 0);
		}
		else if ("VIDEO".equals(alarmType))
		{
			Intent intent = new Intent(this, RecordVideoPlaybackActivity.class);
			intent.putExtra("preview", true);
			intent.putExtra("network", true);
			intent.putExtra("alarm", true);
			intent.putExtra("auto", true);
			intent.putExtra("video", alarmContent);
			startActivityForResult(intent, 0);
		}
		else if ("TEXT".equals(alarmType))
		{
			Intent intent = new Intent(this, AlarmTextActivity.class);
			intent.putExtra("text", alarmContent);
			startActivityForResult(intent, 0);
		}
		else
		{
			// Any type other than AUDIO, VIDEO or TEXT just dismisses the alarm; the match is
			// case-sensitive.
			finish();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// The alarm closes whatever result code the child returned, a cancel included, so it does
		// not reappear after its content was shown.
		if (requestCode == 0)
		{
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		Window window = getWindow();
		// These flags let the alarm appear over the lock screen, switch the screen on and keep it
		// on while shown.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_alarm);

		timeText = (TextView) findViewById(R.id.time);
		noticeText = (TextView) findViewById(R.id.notice);

		SharedPreferences sp = getSharedPreferences("alarm_sp", Context.MODE_PRIVATE);
		String notice = sp.getString("alarm_notice", null);
		alarmType = sp.getString("alarm_type", null);
		alarmContent = sp.getString("alarm_content", null);
		// A missing or empty notice keeps the layout's default text.
		if (!TextUtils.isEmpty(notice))
		{
			noticeText.setText(notice);
		}
		timeText.setText(CommonUtils.formatTime(System.currentTimeMillis()));
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("闹钟界面");
		MobclickAgent.onPause(this);
		if (ringtone != null)
		{
			ringtone.stop();
			ringtone = null;
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("闹钟界面");
		MobclickAgent.onResume(this);
		// A new Ringtone is fetched on each resume. It is null when no alarm sound can be
		// resolved, and then nothing plays.
		ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
		if (ringtone != null)
		{
			ringtone.play();
		}
	}
}
