/*
 * Handles the JPEG bytes of a captured picture while StaticRecFromCamera is resumed. It clears
 * focusing, disables preview, shows a progress dialog in mode 0, hands the bytes to a
 * SaveImageThread and restarts the preview.
 */
package com.alrofen.playtrip2;

import android.hardware.Camera;
import android.util.Log;

import com.alrofen.playtrip2.utils.DialogUtils;

class JpegPictureCallback implements Camera.PictureCallback {
	final StaticRecFromCamera activity;

	JpegPictureCallback(StaticRecFromCamera activity) {
		this.activity = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera device) {
		if (activity.resumed.get()) {
			Log.d("StaticRecFromCamera", "onPictureTaken callback");
			activity.focusing.set(false);
			if (data == null) {
				Log.e("StaticRecFromCamera", "do not get any data from camera, data==null");
				return;
			} else {
				Log.v("StaticRecFromCamera", "data length:" + data.length);
				// With previewEnabled false, FocusLoopThread and PreviewFrameCallback skip their
				// autofocus and loop-start steps.
				activity.previewEnabled = false;
				switch (activity.mode) {
				case 0:
					DialogUtils.showProgress(activity.context, "");
					break;
				default:
					break;
				}
				new SaveImageThread(activity, data).start();
				activity.restartPreview();
			}
		}
		else {
			Log.i("StaticRecFromCamera", "JpegCallback, but activity has paused");
		}
	}
}
