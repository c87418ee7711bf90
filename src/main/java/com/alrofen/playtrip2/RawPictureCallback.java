/*
 * Logs only whether the raw picture callback got data and, if so, its length; the bytes are not
 * otherwise used.
 */
package com.alrofen.playtrip2;

import android.hardware.Camera;
import android.util.Log;

class RawPictureCallback implements Camera.PictureCallback {
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		if (data == null) {
			Log.i("StaticRecFromCamera", "======raw picture callback,data==null");
		} else {
			Log.i("StaticRecFromCamera", "======raw picture callback, data length:" + data.length);
		}
	}
}
