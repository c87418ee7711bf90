/*
 * Opens the profile editing screen when the avatar button on the info page is tapped, using the
 * owning fragment's activity as the intent's context.
 */
package com.alrofen.playtrip2;

import android.content.Intent;
import android.view.View;

class AvatarClickListener implements View.OnClickListener {
    final InfoFragment owner;
	AvatarClickListener(InfoFragment owner) {
        this.owner = owner;
	}
	@Override
    public void onClick(View v) {
		Intent intent = new Intent(owner.activity, EditProfileActivity.class);
		owner.startActivity(intent);
    }
}
