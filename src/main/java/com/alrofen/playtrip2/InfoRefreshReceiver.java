/*
 * Refreshes the info page when an "InfoFragment_REFRESH" broadcast arrives, passing the intent's
 * "network" extra, which is false when absent.
 */
package com.alrofen.playtrip2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class InfoRefreshReceiver extends BroadcastReceiver {
    final InfoFragment owner;
	InfoRefreshReceiver(InfoFragment owner) {
        this.owner = owner;
	}
	@Override
    public void onReceive(Context context, Intent intent) {
        boolean fromNetwork = intent.getBooleanExtra("network", false);
        owner.refresh(fromNetwork);
    }
}
