/*
 * Static helpers for an Android app: clock and date formatting, resolving a media Uri to a file
 * path, MD5 hex digests, launching call, SMS and browser intents, saving a bitmap as JPEG, reading
 * the app's version name and checking connectivity. The methods do not call one another. Each one
 * uses only its arguments and the platform services it looks up.
 */
package com.alrofen.playtrip2.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonUtils {

	/**
	 * Only hour and minute in 24-hour form, in the default time zone, so 0L gives "00:00" on a
	 * device set to UTC. A new formatter is built on each call, so concurrent callers never share
	 * a SimpleDateFormat instance.
	 */
	public static String formatTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		return format.format(new Date(time));
	}

	/**
	 * Returns the DATA column of the first row, "" when the query returns no row, or uri.getPath()
	 * when it returns no cursor.
	 * loadInBackground runs on the calling thread.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		CursorLoader loader = new CursorLoader(context, uri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		String path = "";
		// 查询不到时直接使用Uri的路径
		if (cursor == null) {
			path = uri.getPath();
		} else {
			try {
				// Throws IllegalArgumentException when the provider has no DATA column; the
				// finally block still closes the cursor in that case.
				int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				// 最后根据索引值获取图片路径; with no row the path stays empty
				if (cursor.moveToFirst())
					path = cursor.getString(columnIndex);
			} finally {
				cursor.close();
			}

		}
		return path;
	}

	/**
	 * Returns the 32-character lowercase hex digest of the string's UTF-8 bytes.
	 */
	public static String md5(String string) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
			digest.reset();
			digest.update(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			Log.e("Alrofen", "NoSuchAlgorithmException caught!");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = digest.digest();
		StringBuffer md5SB = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// The 0xFF mask turns a signed byte into 0..255, so (byte) -1 becomes "ff" rather than
			// "ffffffff". A one-digit result is padded, so 0x0A becomes "0a" and each byte adds
			// exactly two characters.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5SB.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5SB.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		return md5SB.toString().toLowerCase(Locale.US);
	}

	/**
	 * ACTION_CALL places the call directly instead of opening the dialer, and Android requires the
	 * CALL_PHONE permission for it. A null or empty number only shows a toast.
	 */
	public static void dial(Context context, String phone) {
		if (phone != null && phone.length() != 0) {
			Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			context.startActivity(callIntent);
		} else {
			Toast.makeText(context, "No Phone Number!", Toast.LENGTH_LONG).show();
		}
	}

	public static void sendSms(Context context, String[] numbers, String message) {
		String to = null;
		// Numbers are joined with ";", so {"123", "456"} becomes "123;456". When the array is null
		// or empty, a toast is shown and the composer still opens, with no address extra.
		if (numbers != null && numbers.length != 0) {
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < numbers.length; i++) {
				buffer.append(numbers[i]);
				if (i != numbers.length - 1) {
					buffer.append(";");
				}
			}
			to = buffer.toString();
		} else {
			Toast.makeText(context, "No Phone Number!", Toast.LENGTH_LONG).show();
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType("vnd.android-dir/mms-sms");
		if (to != null) {
			intent.putExtra("address", to);// 联系人
		}
		intent.putExtra("sms_body", message);
		context.startActivity(intent);
	}

	/**
	 * Writes JPEG at quality 95 and overwrites any existing file. If the path cannot be opened,
	 * the FileOutputStream constructor throws before the try block. Once the stream is open, the
	 * finally block closes it even when compress or flush throws.
	 */
	public static void saveBitmap(String path, Bitmap bmp) throws IOException {
		File file = new File(path);

		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
		try {
			bmp.compress(Bitmap.CompressFormat.JPEG, 95, bos);
			bos.flush();
		} finally {
			bos.close();
		}
	}

	private static DecimalFormat decimalFormat = new DecimalFormat("#.00");

	public static String formatDateTime(long timeMillis) {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
		return format.format(new Date(timeMillis));
	}

	/**
	 * Returns "N/A" when the package manager cannot find this app's own package info.
	 */
	public static String getVersionName(Context context) {
		String versionName = "N/A";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Uri.parse does no validation. startActivity throws ActivityNotFoundException when no
	 * installed app handles the URL.
	 */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	/**
	 * 检测当的网络（WLAN、3G/2G）状态
	 * 
	 * @param context
	 *            Context
	 * @return true 表示网络可用
	 */
	public static boolean isNetworkConnected(Context context) {
		// Returns true as soon as any network reports connected. It returns false when the service
		// is missing, the network list is null, or no network is connected.
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

}
