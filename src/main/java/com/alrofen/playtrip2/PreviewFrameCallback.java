/*
 * Starts a FocusLoopThread from a preview frame when no focus loop is running, a camera exists and
 * preview is enabled.
 */
package com.alrofen.playtrip2;

import android.hardware.Camera;

class PreviewFrameCallback implements Camera.PreviewCallback {
	final StaticRecFromCamera activity;

	PreviewFrameCallback(StaticRecFromCamera activity) {
		this.activity = activity;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!activity.focusLoopRunning && activity.cameraDevice != null && activity.previewEnabled) {
			new FocusLoopThread(activity).start();
		}
	}

}
