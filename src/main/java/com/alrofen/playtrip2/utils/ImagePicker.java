package com.alrofen.playtrip2.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the gallery; the picked image's uri comes back to onActivityResult as data.getData().
 */
public class ImagePicker {

	private static final ImagePicker instance = new ImagePicker();

	public static ImagePicker getInstance() {
		return instance;
	}

	public void pickImage(Activity activity, int requestCode) {
		// ACTION_GET_CONTENT lets any app that offers images answer, not just the gallery.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}
}
