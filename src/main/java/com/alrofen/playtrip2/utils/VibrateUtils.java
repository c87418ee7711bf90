/*
 * Plays a short or long vibration through a Vibrator that is fetched lazily and cached, but only
 * while the enabled flag is set. Each pattern lists alternating off and on times in milliseconds,
 * starting with a zero delay. A repeat index of -1 plays the pattern once.
 */
package com.alrofen.playtrip2.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtils {

	private static final long[] shortPattern = {0,10};
	private static final long[] longPattern = {0,100,100,100,100,100,100,100};
	private static Vibrator vibrator;
	private static boolean enabled = true;

	public static void vibrateLong(Context context) {
		if (enabled && ensureVibrator(context)) {
			vibrator.vibrate(longPattern, -1);
		}
	}

	public static void vibrateShort(Context context) {
		if (enabled && ensureVibrator(context)) {
			vibrator.vibrate(shortPattern, -1);
		}
	}

	/**
	 * Looks up the service only while the cache is empty. When the service is absent it returns
	 * false, and the lookup is retried on the next call.
	 */
	private static boolean ensureVibrator(Context context) {
		return vibrator == null ? (vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE)) != null : true;
	}

}
