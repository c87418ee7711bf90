package com.alrofen.playtrip2.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The app's files: recordings, photos and images in the data dir, and RequestTask's GET replies
 * in the cache dir, one file per URL (named by its md5).
 */
public class FileCache {

	private static FileCache instance;

	private File dataDir;
	private File cacheDir;

	/**
	 * Returns true when the data dir is usable. When the given (external) dirs can't be created,
	 * the app's own dirs are used instead.
	 */
	public static boolean init(Context context, String dataDirPath, String cacheDirPath) {
		instance = new FileCache();
		instance.dataDir = new File(dataDirPath);
		instance.cacheDir = new File(cacheDirPath);
		// Both dirs fall back together, so data and cache always come from the same place.
		if (!makeDir(instance.dataDir) || !makeDir(instance.cacheDir)) {
			instance.dataDir = context.getFilesDir();
			instance.cacheDir = context.getCacheDir();
		}
		// After a fallback, this checks the app's own files dir.
		return makeDir(instance.dataDir);
	}

	private static boolean makeDir(File dir) {
		// A directory that exists but can't be written counts as unusable.
		return (dir.isDirectory() || dir.mkdirs()) && dir.canWrite();
	}

	public static FileCache getInstance() {
		return instance;
	}

	public String getDataDirPath() {
		return dataDir.getAbsolutePath();
	}

	public String getCacheDirPath() {
		return cacheDir.getAbsolutePath();
	}

	/** The cached reply for the URL, or null when there is none. */
	public String readText(String url) {
		// One file per URL, named by the URL's md5, so any URL maps to a valid file name.
		File file = new File(cacheDir, CommonUtils.md5(url));
		if (!file.isFile()) {
			return null;
		}
		try {
			InputStream in = new FileInputStream(file);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 at end of file. With a 4096-byte buffer it never returns 0.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public void writeText(String url, String text) {
		try {
			// Overwrites any earlier reply for the same URL. A failed write is only logged.
			OutputStream out = new FileOutputStream(new File(cacheDir, CommonUtils.md5(url)));
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public File getDataFile(String name) {
		return new File(dataDir, name);
	}

	public String getDataFilePathWithExt(String base, String ext) {
		return getDataFile(base + "." + ext).getAbsolutePath();
	}

	public String getImageFilePath(String name, String ext) {
		return getDataFilePathWithExt(name, ext);
	}
}
