/*
 * Downloads a URL with HTTP GET and returns the body as a UTF-8 string. It asks for gzip and
 * unpacks the body when the server marks it as gzip-encoded. downloadJSONFeed adds a JSON Accept
 * header and delegates to downloadFeed, which builds a fresh client with 120-second timeouts for
 * each call. A 200 reads the whole body, and a status of 500 or more waits a second and recurses
 * with a higher retry count. Any other status, or running out of retries, returns null.
 */
package com.cyvarix.next.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtility {

	static final int buffer_size = 1024;
	/**
	 * All callers share this buffer, and copyStream is synchronized so two downloads never fill it
	 * at the same time.
	 */
	static byte[] bytes = new byte[buffer_size];

	/**
	 * This counts retries after the first try: retry counts 0, 1 and 2 each retry, so a call makes
	 * at most four requests in all.
	 */
	private static final int RETRY_ATTEMPTS = 3;

	public static String downloadJSONFeed(String url, HashMap<String, String> headers) throws IOException {

		// A null map is replaced, but a caller's map is changed in place and keeps the added
		// Accept entry.
		if (headers == null) {
			headers = new HashMap<String, String>();
		}

		headers.put("Accept", "application/json");

		return downloadFeed(url, headers);

	}

	public static String downloadFeed(String url, HashMap<String, String> headers) throws IOException {
		return downloadFeed(url, headers, 0);
	}

	public static String downloadFeed(String url, HashMap<String, String> headers, int retryCount) throws IOException {

		HttpParams httpParameters = new BasicHttpParams();

		// 120000 ms is 120 seconds, used both as the connect timeout and as the socket read
		// timeout.
		int timeout = 120000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout);

		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpGet httpget = new HttpGet(url);
		// addHeader appends, so a caller-supplied Accept-Encoding becomes a second header instead
		// of replacing this one.
		httpget.addHeader("Accept-Encoding", "gzip");

		Set<String> headerKeys = headers.keySet();

		for (String key : headerKeys) {
			String value = headers.get(key);
			httpget.addHeader(key, value);
		}

		String content = null;

		// The client is shut down on every path, so no connection outlives the call or its retry.
		try {
			HttpResponse rs = httpclient.execute(httpget);
			StatusLine status = rs.getStatusLine();

			int statusCode = status.getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				InputStream is = rs.getEntity().getContent();

				Header contentEncoding = rs.getFirstHeader("Content-Encoding");

				// Only a gzip Content-Encoding is unwrapped, and any other encoding is returned as
				// raw bytes decoded as text.
				if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
					is = new GZIPInputStream(is);
				}
				ByteArrayOutputStream oas = new ByteArrayOutputStream();

				copyStream(is, oas);
				is.close();

				// The body is always decoded as UTF-8, whatever charset the response declares.
				content = new String(oas.toByteArray(), "UTF-8");

				try {
					oas.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			} else if (statusCode >= HttpStatus.SC_INTERNAL_SERVER_ERROR) {

				// For example, with retryCount 2 the call sleeps and recurses with 3, and that
				// call returns null if it gets another 5xx.
				if (retryCount < RETRY_ATTEMPTS) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// retry immediately when the wait is interrupted
					}
					// While the nested call runs, this level's client stays open, and each level
					// shuts its own client as the recursion returns.
					content = HttpUtility.downloadFeed(url, headers, retryCount + 1);
				}

			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		// The result is null for non-200 codes below 500 and after the last retry.
		return content;
	}

	/**
	 * A failed read is rethrown, so a cut-off body never passes for a whole one.
	 */
	private static synchronized void copyStream(InputStream is, OutputStream os) throws IOException {

		try {

			int count;

			// read returns -1 only at end of stream, and a count of 0 writes nothing and keeps
			// looping.
			while ((count = is.read(bytes, 0, buffer_size)) != -1) {
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
}
