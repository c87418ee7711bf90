package com.alrofen.playtrip2.utils;

import java.util.Locale;

/**
 * Content types of the files the app uploads (images and recordings).
 */
public class MimeTypes {

	/** Never null: an unknown extension gives application/octet-stream. */
	public static String mimeTypeOf(String ext) {
		// Locale.US keeps lower-casing the same under every default locale; for example, "GIF"
		// under Turkish would not give "gif".
		String e = ext.toLowerCase(Locale.US);
		if (e.equals("jpg") || e.equals("jpeg")) {
			return "image/jpeg";
		}
		if (e.equals("png") || e.equals("gif") || e.equals("bmp") || e.equals("webp")) {
			return "image/" + e;
		}
		if (e.equals("amr")) {
			return "audio/amr";
		}
		if (e.equals("mp4")) {
			return "video/mp4";
		}
		return "application/octet-stream";
	}
}
