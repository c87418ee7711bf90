package com.alrofen.playtrip2;

import android.hardware.Camera;
import android.util.Log;

import com.alrofen.playtrip2.utils.DialogUtils;

/**
 * Hands received JPEG bytes to a background save and restarts the preview; results after pause are
 * dropped.
 */
class JpegPictureCallback implements Camera.PictureCallback {
	final StaticRecFromCamera camera;

	JpegPictureCallback(StaticRecFromCamera activity) {
		this.camera = activity;
	}

	@Override
	public void onPictureTaken(byte[] data, Camera device) {
		if (camera.resumed.get()) {
			Log.d("StaticRecFromCamera", "onPictureTaken callback");
			camera.focusing.set(false);
			if (data == null) {
				Log.e("StaticRecFromCamera", "do not get any data from camera, data==null");
				return;
			} else {
				Log.v("StaticRecFromCamera", "data length:" + data.length);
				// Stops FocusLoopThread from refocusing while the image is being saved.
				camera.previewEnabled = false;
				switch (camera.mode) {
				// Mode 0 shows a progress dialog; other modes save silently.
				case 0:
					DialogUtils.showProgress(camera.context, "");
					break;
				default:
					break;
				}
				new SaveImageThread(camera, data).start();
				camera.restartPreview();
			}
		}
		else {
			Log.i("StaticRecFromCamera", "JpegCallback, but activity has paused");
		}
	}
}
