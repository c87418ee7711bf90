/*
 * Reloads the session list when the user pulls to refresh, passing true as the network flag.
 */
package com.alrofen.playtrip2;

import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;

class SessionRefreshListener implements OnRefreshListener {
    final SessionFragment owner;
	SessionRefreshListener(SessionFragment owner) {
        this.owner = owner;
	}
	@Override
    public void onRefresh() {
        owner.refresh(true);
    }
}
