package com.alrofen.playtrip2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands what the push service delivers (com.igexin.sdk.action.PUSH) on to the app: the client id
 * to MainActivity, a payload as the ordered ACTION_NEW_PUSH_MSG broadcast, which MainActivity
 * aborts while in front and PushMsgReceiver otherwise shows as a notification.
 */
public class PushBridgeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String cid = intent.getStringExtra("clientid");
		if (cid != null) {
			context.sendBroadcast(new Intent("ACTION_CLIENT_ID_FIND").putExtra("cid", cid), App.BROADCAST_PERMISSION);
		}
		String payload = intent.getStringExtra("payload");
		if (payload != null) {
			Intent msg = new Intent("ACTION_NEW_PUSH_MSG").setPackage(context.getPackageName());
			context.sendOrderedBroadcast(msg.putExtra("data", payload), null);
		}
	}
}
