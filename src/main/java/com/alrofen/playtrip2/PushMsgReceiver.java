/*
 * Turns a broadcast that carries a "data" string extra into a system notification. onReceive
 * parses the extra with PushMsg.parse and picks a fixed ticker, title and text by msgType. It
 * passes them to showNotification, which posts a notification that opens MainActivity when tapped.
 * Unknown types, a null parse result and any exception are only logged, so no notification appears
 * for them.
 */
package com.alrofen.playtrip2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alrofen.playtrip2.bean.PushMsg;

public class PushMsgReceiver extends BroadcastReceiver{
    private void showNotification(Context context, String title, String description, String content) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        
        // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is brought forward
        // and the activities above it are removed, rather than a new copy being stacked on top.
        Intent i = new Intent(context, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 10001 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
        // notification, so each one opens the same MainActivity and carries no push-specific
        // extras.
        PendingIntent pi = PendingIntent.getActivity(context, 10001, i, PendingIntent.FLAG_UPDATE_CURRENT);
        // The first argument becomes the ticker and the second the content title; most branches
        // pass the same string for both.
        builder.setTicker(title)
            .setContentTitle(description)
            .setContentText(content)
            .setAutoCancel(true)
            .setDefaults(Notification.DEFAULT_SOUND)
            .setWhen(System.currentTimeMillis())
            .setSmallIcon(R.drawable.notifacation_selected)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(pi);
        // The id is fixed at -100, so each new push replaces the previous notification and only
        // the latest one is shown.
        notificationManager.notify(-100, builder.build());
    }    
   
    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("data");
        // A missing or empty extra is dropped without logging.
        if (!TextUtils.isEmpty(data)) {
            try {
                PushMsg pushMsg = PushMsg.parse(data);
                if (pushMsg != null) {
                    Log.d("PushMsgReceiver.java", "收到新的通知:" + pushMsg);
                    // Calling equals on the literal means a null msgType does not throw. It simply
                    // falls through to the unknown-type branch.
                    if ("NEW_TASK".equals(pushMsg.msgType)) {
                        showNotification(context, "您的通知有更新", "您的通知有更新", "点击查看");
                    } else if ("NEW_ALARM_TASK".equals(pushMsg.msgType)){
                        showNotification(context, "您收到了闹钟通知", "您收到了闹钟通知", "点击查看");
                    } else if ("NEW_FEEDBACK".equals(pushMsg.msgType)) {
                        showNotification(context, "有游客阅读了通知", "有游客阅读了通知", "点击查看");
                    } else if ("NEW_MSG".equals(pushMsg.msgType)) {
                        showNotification(context, "收到新消息", "您收到了新的消息", "点击查看");
                    } else if ("NEW_GROUP_MSG".equals(pushMsg.msgType)) {
                        showNotification(context, "收到新群聊消息", "您收到了新的群聊消息", "点击查看");
                    } else if ("MEMBER_ACTIVE".equals(pushMsg.msgType)) {
                        showNotification(context, "有新成员加入", "您的旅途有新成员进入", "点击查看");
                    } else if ("MEMBER_DEACTIVE".equals(pushMsg.msgType)) {
                        showNotification(context, "有成员下线", "您的旅途有成员离线", "点击查看");
                    } else {
                        Log.d("Alrofen", "收到未知消息类型：" + pushMsg);
                    }
                } else {
                	Log.d("Alrofen", "收到错误的推送消息:" + data);
                }
            } catch(Exception e) {
            	Log.d("Alrofen", "收到错误的推送消息:" + data);
                e.printStackTrace();
            }
        }
    }
}
