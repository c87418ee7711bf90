package com.alrofen.playtrip2;

import android.hardware.Camera;
import android.util.Log;

/**
 * Takes a picture once focus succeeds and retries focusing on failure, but only while a focus is
 * pending and the activity is resumed.
 */
class CameraAutoFocusCallback implements Camera.AutoFocusCallback {
	final StaticRecFromCamera camera;

	CameraAutoFocusCallback(StaticRecFromCamera activity) {
		this.camera = activity;
	}

	@Override
	public void onAutoFocus(boolean success, Camera device) {
		if (camera.focusing.get() && camera.resumed.get()) {
			if (success) {
				// Cleared before takePicture so a late second callback cannot fire another
				// capture.
				camera.focusing.set(false);
				Log.v("StaticRecFromCamera", "camera focus successfully");
				camera.cameraDevice.takePicture(camera.shutterCallback, camera.rawCallback, camera.jpegCallback);
			}
			else {
				camera.cameraDevice.autoFocus(this);
				Log.i("StaticRecFromCamera", "camera cannot focus, retry");
			}
		}
	}
}
