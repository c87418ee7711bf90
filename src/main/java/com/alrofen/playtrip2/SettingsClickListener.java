/*
 * Opens the settings screen from the info page's settings button, using the fragment's activity as
 * the intent's context.
 */
package com.alrofen.playtrip2;

import android.content.Intent;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final InfoFragment owner;
	SettingsClickListener(InfoFragment owner) {
        this.owner = owner;
	}
	@Override
    public void onClick(View v) {
        Intent intent = new Intent(owner.activity, SettingsActivity.class);
        owner.startActivity(intent);
    }
}
