/*
 * Turns an autofocus result into a capture for StaticRecFromCamera, but only while a focus is
 * pending and the activity is resumed; otherwise the result is dropped.
 */
package com.alrofen.playtrip2;

import android.hardware.Camera;
import android.util.Log;

class CameraAutoFocusCallback implements Camera.AutoFocusCallback {
	final StaticRecFromCamera activity;

	CameraAutoFocusCallback(StaticRecFromCamera activity) {
		this.activity = activity;
	}

	@Override
	public void onAutoFocus(boolean success, Camera device) {
		if (activity.focusing.get() && activity.resumed.get()) {
			if (success) {
				// Cleared before the capture, so any later focus result fails the check above.
				activity.focusing.set(false);
				Log.v("StaticRecFromCamera", "camera focus successfully");
				activity.cameraDevice.takePicture(activity.shutterCallback, activity.rawCallback, activity.jpegCallback);
			}
			else {
				activity.cameraDevice.autoFocus(this);
				Log.i("StaticRecFromCamera", "camera cannot focus, retry");
			}
		}
	}
}
