/*
 * Shutter callback handed to takePicture; it keeps the activity, but onShutter takes no action.
 */
package com.alrofen.playtrip2;

import android.hardware.Camera;

class ShutterListener implements Camera.ShutterCallback {
	final StaticRecFromCamera activity;

	ShutterListener(StaticRecFromCamera activity) {
		this.activity = activity;
	}

	@Override
	public void onShutter() {
	}

}
