package com.alrofen.playtrip2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Log off: MainActivity does the work when it receives MainActivity_LOGOFF.
 */
public class SettingsActivity extends Activity {

	public void clickBack(View v) {
		finish();
	}

	public void clickLogoff(View v) {
		sendBroadcast(new Intent("MainActivity_LOGOFF"));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
	}
}
