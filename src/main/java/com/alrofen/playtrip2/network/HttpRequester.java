/*
 * Runs blocking HTTP GET and multipart POST calls with Apache HttpClient, building a fresh
 * DefaultHttpClient per call and shutting its connection manager down afterwards. GET query
 * strings come from a name-to-values map, and every request carries an Accept-Language header plus
 * any caller headers. Only status 200 counts as success; doGet and doMultipartPost also demand a
 * JSON Content-Type and return the body as text, while doGetOrSave returns JSON text or streams
 * any other body to a file and returns null. The last GET and POST built are kept in fields so
 * cancel can abort them from another thread.
 */
package com.alrofen.playtrip2.network;

import android.text.TextUtils;
import android.util.Log;

import com.alrofen.playtrip2.utils.MimeTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 实现Http GET POST
 * 
 */
public class HttpRequester {
	/**
	 * Reassigned by every doGet and doGetOrSave call, so cancel only reaches the most recent GET
	 * made through this instance.
	 */
	private HttpGet getRequest;
	private HttpPost postRequest;
	/**
	 * Used to URL-encode query values, to build the text parts of multipart bodies and as the
	 * fallback charset when decoding response bodies.
	 */
	private String charset = "UTF-8";
	/**
	 * Read once when the instance is created, so a later change of the device locale is not picked
	 * up by this requester.
	 */
	private String language=Locale.getDefault().getLanguage();
	/**
	 * 获得Response中的数据的格式 Content-Type:Data/JSON
	 */
	private String getMimeType(HttpResponse response) {
		String mimeType = null;
		// A response without a body or a Content-Type has no format; the callers report that.
		if (response.getEntity() == null || response.getEntity().getContentType() == null)
			return mimeType;
		// The first element's name drops parameters, so "application/json; charset=utf-8" yields
		// "application/json".
		HeaderElement[] elements = response.getEntity().getContentType()
				.getElements();
		if (elements.length > 0) {
			mimeType = elements[0].getName();
			Log.d("Alrofen", "MimeType:" + mimeType);
		}
		return mimeType;
	}


	private HttpGet createGet(String url) {
		HttpGet get = new HttpGet(url);
		get.setHeader("Accept-Language", language);
		return get;
	}

	/**
	 * Writes the whole body to path in 4 KB chunks, replacing any existing file there; a missing
	 * entity or stream is reported as IOException.
	 */
	private void saveResponse(HttpResponse response, String path) throws IOException {

			File saveFile = new File(path);
			HttpEntity entity = response.getEntity();

			if (entity == null) {
				throw new IOException("Response is Empty!");
			}

			InputStream instream = entity.getContent();
			if (instream == null) {
				throw new IOException("Response is Empty!");
			}

			// An unknown length is reported as -1, so chunked bodies pass this check and are still
			// streamed.
			final long contentLength = entity.getContentLength();
			if (contentLength > Integer.MAX_VALUE) {
				throw new IllegalArgumentException(
						"HTTP entity too large to be buffered in memory");
			}

			FileOutputStream output = null;
			try {
				output = new FileOutputStream(saveFile);
				byte[] buffer = new byte[4096];
				int count;
				while ((count = instream.read(buffer)) != -1) {
					output.write(buffer, 0, count);
				}
			} finally {
				instream.close();
				if (output != null)
					output.close();
			}
		

	}

	private HttpPost createPost(String url) {
		HttpPost post = new HttpPost(url);
		post.setHeader("Accept-Language", language);
		return post;
	}

	/**
	 * A substring test, so any value containing "application/json" passes, while null or an empty
	 * type fails.
	 */
	private boolean isJsonContentType(String contentType) {
		return !TextUtils.isEmpty(contentType)
				&& contentType.indexOf("application/json") != -1;
	}

	/**
	 * HttpGet请求，返回JSON字符串
	 * 
	 * @param url
	 * @param params
	 * @return
	 * @throws IOException
	 */
	public String doGet(String url, HashMap<String, String> headers,
			HashMap<String, List<String>> params) throws IOException {
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		int statusCode;
		// Names are appended as given and only values are encoded; for params {q: ["a b", "c"]}
		// the URL gets "?q=a+b&q=c". HashMap order decides the order of names, and an empty map
		// still appends a bare "?".
		if (params != null) {
			Set<Entry<String, List<String>>> entrySet = params.entrySet();
			Iterator<Entry<String, List<String>>> itr = entrySet.iterator();
			StringBuffer paramsSb = new StringBuffer("?");

			boolean first = true;
			while (itr.hasNext()) {

				Entry<String, List<String>> entry = itr.next();
				String name = entry.getKey();
				List<String> values = entry.getValue();
				for (String value : values) {
					if (first)
						first = false;
					else
						paramsSb.append("&");
					paramsSb.append(name).append("=")
							.append(URLEncoder.encode(value, charset));
				}

			}
			getRequest = createGet(url + paramsSb.toString());
		} else
			getRequest = createGet(url);
		// addHeader adds rather than replaces, so a caller header named Accept-Language is sent
		// alongside the one set in createGet.
		if (headers != null) {
			Set<String> keys = headers.keySet();
			for (Iterator i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				String value = headers.get(key);
				getRequest.addHeader(key, value);
			}
		}
		// The client is made for this one call, so its connections are shut down whatever the
		// outcome.
		try {
			response = client.execute(getRequest);

			statusCode = response.getStatusLine().getStatusCode();

			// Any other code, including 204, becomes an IOException carrying the code in its
			// message.
			if (statusCode == HttpStatus.SC_OK) {

				String mimeType = getMimeType(response);
				if (!isJsonContentType(mimeType)) {
					throw new IOException("Response Formate error:" + mimeType);
				}

			} else {
				throw new IOException("Http Error code:" + statusCode);
			}

			// Reading the body here, inside the try, matters because the finally shuts down the
			// connection it comes from.
			return EntityUtils.toString(response.getEntity(), charset);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * 
	 * @param url
	 * @param headers
	 * @param params
	 * @param targetPath 保存路径
	 * @return 若是由Content-Type:application/json类型的数据，返回值为
	 *         json字符串；否地，将保存下内容到targetPath目录下，该文件可以是任意类型，图片、音乐等等各种类型
	 * @throws IOException
	 */
	public String doGetOrSave(String url, HashMap<String, String> headers,
			HashMap<String, List<String>> params, String targetPath)
			throws IOException {
		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		int statusCode;
		if (params != null) {
			Set<Entry<String, List<String>>> entrySet = params.entrySet();
			Iterator<Entry<String, List<String>>> itr = entrySet.iterator();
			StringBuffer paramsSb = new StringBuffer("?");

			boolean first = true;
			while (itr.hasNext()) {

				Entry<String, List<String>> entry = itr.next();
				String name = entry.getKey();
				List<String> values = entry.getValue();
				for (String value : values) {
					if (first)
						first = false;
					else
						paramsSb.append("&");
					paramsSb.append(name).append("=")
							.append(URLEncoder.encode(value, charset));
				}

			}
			getRequest = createGet(url + paramsSb.toString());
		} else
			getRequest = createGet(url);
		if (headers != null) {
			Set<String> keys = headers.keySet();
			for (Iterator i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				String value = headers.get(key);
				getRequest.addHeader(key, value);
			}
		}
		try {
			response = client.execute(getRequest);

			statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {

				String mimeType = getMimeType(response);
				// 返回JSON字符串
				if (isJsonContentType(mimeType)) {
					return EntityUtils.toString(response.getEntity(), charset);
				}
				// A non-JSON body of any type goes to targetPath and null is returned, which is
				// how callers tell a saved file from a JSON reply.
				saveResponse(response, targetPath);
				return null;

			} else {
				throw new IOException("Http Error code:" + statusCode);
			}
		} finally {
			client.getConnectionManager().shutdown();
		}

	}

	public String doMultipartPost(String url,
			HashMap<String, String> headers,
			HashMap<String, List<String>> params,
			HashMap<String, List<String>> fileParams) throws IOException {
		HttpClient client = new DefaultHttpClient();
		postRequest = createPost(url);
		HttpResponse response;
		int statusCode;
		String mimeType;
		// BROWSER_COMPATIBLE mode writes part headers the way web browsers do when submitting
		// forms.
		final MultipartEntity entity = new MultipartEntity(
				HttpMultipartMode.BROWSER_COMPATIBLE);
		if (headers != null) {
			Set<String> keys = headers.keySet();
			for (Iterator i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				String value = headers.get(key);
				postRequest.addHeader(key, value);
			}
		}
		if (params != null)
			for (Entry<String, List<String>> p : params.entrySet()) {
				String key = p.getKey();
				List<String> values = p.getValue();
				for (String value : values) {
					// Null names or values are skipped silently rather than failing the whole
					// upload.
					if (key == null || value == null)
						continue;
					entity.addPart(key, new StringBody(value, Charset
							.forName(charset)));
				}
			}
		if (fileParams != null) {
			for (Entry<String, List<String>> p : fileParams.entrySet()) {
				String key = p.getKey();
				List<String> values = p.getValue();
				for (String value : values) {
					if (key == null || value == null)
						continue;
					// The text after the last dot picks the part's MIME type, so "/sdcard/a.jpg"
					// gives "jpg"; with a dotted folder and no extension, "/data/my.dir/file"
					// gives "dir/file". With no dot at all FileBody uses its default type.
					int typeIndex = value.lastIndexOf(".");
					if (typeIndex != -1)
						entity.addPart(
								key,
								new FileBody(new File(value), MimeTypes
										.mimeTypeOf(value
												.substring(typeIndex + 1))));
					else
						entity.addPart(key, new FileBody(new File(value)));
				}
			}
		}

		postRequest.setEntity(entity);
		try {
			response = client.execute(postRequest);

			statusCode = response.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {

				mimeType = getMimeType(response);
				if (!isJsonContentType(mimeType)) {
					throw new IOException("Response Formate error:" + mimeType);
				}

			} else {
				throw new IOException("Http Error code:" + statusCode);
			}

			return EntityUtils.toString(response.getEntity(), charset);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * Meant to be called from another thread while execute is blocked; aborting makes that call
	 * fail, which reaches the caller through the IOException path.
	 */
	public void cancel() {
		if (getRequest != null)
			getRequest.abort();
		if(postRequest!=null)
		postRequest.abort();
	}
}
