/*
 * Opens MemberListActivity when the member button on the session page is tapped, using the
 * fragment's activity as the intent's context.
 */
package com.alrofen.playtrip2;

import android.content.Intent;
import android.view.View;

class MemberListClickListener implements View.OnClickListener {
    final SessionFragment owner;
	MemberListClickListener(SessionFragment owner) {
        this.owner = owner;
	}
	@Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.activity, MemberListActivity.class);
        owner.startActivity(intent);
    }
}
