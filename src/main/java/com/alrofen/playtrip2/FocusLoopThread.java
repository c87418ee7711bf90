package com.alrofen.playtrip2;

/**
 * Requests autofocus every 3 seconds while the preview is on; clearing focusLoopRunning ends the
 * loop.
 */
class FocusLoopThread extends Thread {
	final StaticRecFromCamera camera;

	FocusLoopThread(StaticRecFromCamera activity) {
		this.camera = activity;
	}

	@Override
	public void run() {
		// Set inside run, so frames arriving before the thread starts can each start another loop.
		camera.focusLoopRunning = true;
		while (camera.focusLoopRunning) {
			if (camera.cameraDevice != null && camera.previewEnabled) {
				camera.cameraDevice.autoFocus(camera.autoFocusCallback);
			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
