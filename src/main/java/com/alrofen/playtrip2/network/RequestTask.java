/*
 * Runs one HttpRequester call on an AsyncTask background thread and reports the outcome to a
 * RequestListener on the UI thread. A caller builds it with create(url), chains addParam,
 * addFileParam and addHeader, then calls one start method, which sets the listener and mode before
 * execute(); AsyncTask allows one execution, so each instance is started once. GET mode applies a
 * cache policy backed by FileCache, keyed by the URL. The result string carries either the body or
 * an error message, and the failed flag set in the background decides whether onFailure or
 * onSuccess is raised.
 */
package com.alrofen.playtrip2.network;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.alrofen.playtrip2.api.ApiUrls;
import com.alrofen.playtrip2.utils.FileCache;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 异步网络请求：支持GET(带缓存)、上传(POST)、文件下载
 */
public class RequestTask extends AsyncTask<String, Long, String> {
	private static final int DOWNLOAD_FILE = 1;
	private static final int MULTIPART_POST = 2;
	private static final int GET = 0;
	/**
	 * Stays GET (0) unless startDownload or startMultipart sets another mode.
	 */
	private int mode;
	/**
	 * 本地存储路径
	 */
	private String targetPath;
	private RequestListener listener;
	private HttpRequester requester;
	/**
	 * 请求参数与文件参数
	 */
	private HashMap<String, List<String>> params, fileParams;
	private HashMap<String, String> headers;
	private String url;
	/**
	 * 本对象默认的缓存策略
	 */
	public int cachePolicy = RequestTask.NETWORK_ELSE_CACHE;
	/**
	 * Set on the background thread and read in deliverResult after it; nothing ever resets it.
	 */
	private boolean failed = false;

	private RequestTask(String url) {
		this.url = url;
		requester = new HttpRequester();
		headers = new HashMap<String, String>();
		// Every request carries an APIKEY header set to ApiUrls.APP_VERSION; addHeader with the
		// same name replaces it.
		headers.put("APIKEY", ApiUrls.APP_VERSION);
		params = new HashMap<String, List<String>>();
		fileParams = new HashMap<String, List<String>>();
	}

	public void startMultipart(RequestListener listener) {
		this.listener = listener;
		mode = MULTIPART_POST;
		execute();
	}

	public static RequestTask create(String url) {
		return new RequestTask(url);
	}

	/**
	 * 0:网络优先，失败时使用缓存数据
	 */
	public static final int NETWORK_ELSE_CACHE = 0;
	/**
	 * 1:缓存优先，无缓存时取网络数据
	 */
	public static final int CACHE_ELSE_NETWORK = 1;
	/**
	 * 2:无论如何都从网络取数据
	 */
	public static final int NETWORK_ONLY = 2;
	/**
	 * 3:无论如何都从缓存取数据
	 */
	public static final int CACHE_ONLY = 3;

	/**
	 * 
	 * @param listener
	 * @param policy
	 *            缓存策略，为上面四种中的一种
	 */
	public void startCached(RequestListener listener, int policy) {
		this.listener = listener;
		cachePolicy = policy;
		mode = GET;
		execute();
	}

	public void startDownload(RequestListener listener, String path) {
		this.listener = listener;
		mode = DOWNLOAD_FILE;
		targetPath = path;
		execute();
	}

	/**
	 * Repeated keys accumulate, so addParam("id","1").addParam("id","2") sends "id=1&id=2". Calls
	 * must come before start, since the maps are read on the background thread.
	 */
	public RequestTask addParam(String key, String value) {
		List<String> values = params.get(key);
		if (values == null)
			values = new ArrayList<String>();
		values.add(value);
		params.put(key, values);
		return this;
	}

	public RequestTask addFileParam(String key, String value) {
		List<String> values = fileParams.get(key);
		if (values == null)
			values = new ArrayList<String>();
		values.add(value);
		fileParams.put(key, values);
		return this;
	}

	public RequestTask addHeader(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public void start(RequestListener listener) {
		this.startCached(listener, RequestTask.NETWORK_ELSE_CACHE);
	}

	/**
	 * AsyncTask calls this instead of onPostExecute once cancelled, so the listener still gets
	 * onFinish after onCancel.
	 */
	@Override
	protected void onCancelled() {
		if (listener != null) {
			listener.onCancel(this);
			listener.onFinish(this);
		}
	}

	@Override
	protected void onPreExecute() {
		if (listener != null)
			listener.onStart(this);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}

	/**
	 * On failure the result is an exception message, which may be null, or the no-cache text from
	 * CACHE_ONLY.
	 */
	protected void deliverResult(String result) {
		if (listener != null) {
			if (failed)
				listener.onFailure(this, result);
			else
				listener.onSuccess(this, result);
			listener.onFinish(this);
		}

	}

	@Override
	protected String doInBackground(String... params) {
		return fetch(params);
	}

	protected String fetch(String... params) {
		String result = null;
		boolean fromNetwork = true;
		switch (mode) {
		case GET:
			switch (cachePolicy) {
			case CACHE_ELSE_NETWORK:
				// An empty cached string counts as a miss, the same as none.
				result = FileCache.getInstance().readText(url);
				if (TextUtils.isEmpty(result)) {
					try {
						result = requester.doGet(url, headers, this.params);
					} catch (IOException e) {
						failed = true;
						result = e.getMessage();
						fromNetwork = false;
					}
				} else
					fromNetwork = false;
				break;
			case CACHE_ONLY:
				result = FileCache.getInstance().readText(url);
				if (TextUtils.isEmpty(result)) {
					failed = true;
					result = "暂无缓存数据";
					fromNetwork = false;
				} else {
					fromNetwork = false;
				}
				break;
			case NETWORK_ELSE_CACHE:
				try {
					result = requester.doGet(url, headers, this.params);
				} catch (IOException e) {
					// When the cache answers, failed stays false, so the listener gets onSuccess
					// with cached data and no sign the network failed.
					result = FileCache.getInstance().readText(url);
					if (TextUtils.isEmpty(result)) {
						failed = true;
						result = e.getMessage();
						fromNetwork = false;
					} else
						fromNetwork = false;
				}
				break;
			case NETWORK_ONLY:
				try {
					result = requester.doGet(url, headers, this.params);
				} catch (IOException e) {
					failed = true;
					result = e.getMessage();
					fromNetwork = false;
				}
				break;
			default:
				// An unknown policy makes no request: the result is null and onSuccess fires.
				fromNetwork = false;
				break;
			}
			// Only fresh, successful network bodies are cached, under the bare URL, so requests
			// that differ only in parameters share one entry.
			if (fromNetwork && !failed)
				FileCache.getInstance().writeText(url, result);
			else
				Log.d("Alrofen", "有错误发生或者不是来自于网络的数据，不给缓存");
			break;
		// Download and upload modes never touch the cache; a download that saved a file returns
		// null.
		case DOWNLOAD_FILE:
			try {
				result = requester.doGetOrSave(url, headers, this.params,
						targetPath);
			} catch (IOException e) {
				failed = true;
				result = e.getMessage();
			}
			break;
		case MULTIPART_POST:
			try {
				result = requester.doMultipartPost(url, headers, this.params,
						fileParams);
			} catch (IOException e) {
				failed = true;
				result = e.getMessage();
			}
			break;
		}

		return result;
	}

	/**
	 * Aborting the HTTP call first unblocks the background thread; cancel(true) then interrupts it
	 * and routes the ending to onCancelled.
	 */
	public void cancelRequest() {
		if (requester != null) {
			requester.cancel();
		}
		cancel(true);
	}
}
