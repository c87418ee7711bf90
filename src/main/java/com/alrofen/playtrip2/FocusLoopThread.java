/*
 * Background loop that asks the StaticRecFromCamera camera to autofocus every 3 seconds while
 * focusLoopRunning stays true and preview is enabled.
 */
package com.alrofen.playtrip2;

class FocusLoopThread extends Thread {
	final StaticRecFromCamera activity;

	FocusLoopThread(StaticRecFromCamera activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.focusLoopRunning = true;
		while (activity.focusLoopRunning) {
			if (activity.cameraDevice != null && activity.previewEnabled) {
				activity.cameraDevice.autoFocus(activity.autoFocusCallback);
			}
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
