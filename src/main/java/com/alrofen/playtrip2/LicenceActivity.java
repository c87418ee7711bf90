package com.alrofen.playtrip2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class LicenceActivity extends Activity {

	public void clickBack(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_licence);
	}
}
