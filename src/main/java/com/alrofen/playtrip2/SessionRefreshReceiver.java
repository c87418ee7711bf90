/*
 * Reloads the session list when a "MemberFragment_REFRESH" broadcast arrives, passing the intent's
 * "network" extra, which is false when absent.
 */
package com.alrofen.playtrip2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class SessionRefreshReceiver extends BroadcastReceiver {
    final SessionFragment owner;
	SessionRefreshReceiver(SessionFragment owner) {
        this.owner = owner;
	}
	@Override
    public void onReceive(Context context, Intent intent) {
        boolean fromNetwork = intent.getBooleanExtra("network", false);
        owner.refresh(fromNetwork);
    }
}
