package com.alrofen.playtrip2.utils;

import android.media.MediaMetadataRetriever;

public class AudioUtils {

	/** Whole seconds of the audio file at path; 0 when it can't be read as audio. */
	public static int getAudioDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// The duration is truncated: 59999 ms gives 59, and 60000 gives 60.
			return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
		} catch (Exception e) {
			return 0;
		} finally {
			// This runs on every path, including the returns above.
			retriever.release();
		}
	}
}
