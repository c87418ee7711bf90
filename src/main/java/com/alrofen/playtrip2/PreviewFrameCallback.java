package com.alrofen.playtrip2;

import android.hardware.Camera;

/**
 * Starts the focus loop from the first preview frame once the camera and preview are ready.
 */
class PreviewFrameCallback implements Camera.PreviewCallback {
	final StaticRecFromCamera camera;

	PreviewFrameCallback(StaticRecFromCamera captureActivity) {
		this.camera = captureActivity;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!this.camera.focusLoopRunning && this.camera.cameraDevice != null && this.camera.previewEnabled) {
			new FocusLoopThread(this.camera).start();
		}
	}

}
