/*
 * Runs off the UI thread to re-encode captured JPEG bytes. It decodes the bytes to a Bitmap,
 * compresses that at quality 100 into a uniquely named FileCache file, reads the file back and
 * deletes it. Every outcome is posted to activity.handler as a Message, so the handler must tell
 * the cases apart by what. When data is null nothing is posted.
 */
package com.alrofen.playtrip2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Message;
import android.util.Log;

import com.alrofen.playtrip2.utils.FileCache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Re-encodes the JPEG through a temp file, then posts the bytes to activity.handler: what 1 with the
 * bytes, or what 2 on failure.
 */
class SaveImageThread extends Thread {
	final StaticRecFromCamera activity;
	private byte[] data;

	public SaveImageThread(StaticRecFromCamera activity,byte[] data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public void run() {
		String path = null;
		Message msg = new Message();

		if (data != null) {
			// The temp file needs mounted external storage; otherwise failure is reported without
			// decoding anything.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				Bitmap rawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (rawBitmap == null) {
					Log.e("StaticRecFromCamera", "cannot decode bitmap");
					msg.what = 2;
					activity.handler.sendMessage(msg);
					return;
				}
				// A random UUID name keeps two capture threads from writing into the same temp
				// file.
				File file = FileCache.getInstance().getDataFile(UUID.randomUUID().toString()+".jpg");
				FileOutputStream fos = null;
				BufferedOutputStream bos = null;
				try {
					fos = new FileOutputStream(file);
					bos = new BufferedOutputStream(fos);
					rawBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					// flush the buffered bytes to the file before it is read back
					bos.close();

					Log.d("StaticRecFromCamera", "bitmap compress successfully" + file.getAbsolutePath());
					path = file.getAbsolutePath();
					byte[] bs = StaticRecFromCamera.readFileBytes(path);
					// The temp file is removed after the read-back, so only the bytes leave this
					// thread.
					file.delete();
					msg.what = 1;
					msg.obj = bs;
					activity.handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
					msg.what = 2;
					activity.handler.sendMessage(msg);
				}
			} else {
				Log.e("StaticRecFromCamera", "sdcard not ready");
				msg.what = 2;
				activity.handler.sendMessage(msg);
			}
		}
	}
}
