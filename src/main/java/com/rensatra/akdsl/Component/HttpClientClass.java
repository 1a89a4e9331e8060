package com.rensatra.akdsl.Component;

import com.rensatra.akdsl.Util.Utilities;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Static helper that sends POSTs one at a time through a single shared client.
 */
public class HttpClientClass {
	public static final int HTTP_TIMEOUT = 10000;

	private static HttpClient mHttpClient;

	private static boolean isLoading;

	/**
	 * The client is created on first use and reused, with 10-second connect, read and
	 * connection-pool timeouts.
	 */
	private static HttpClient getHttpClient() {// Using Singleton
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
			final HttpParams params = mHttpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
			ConnManagerParams.setTimeout(params, HTTP_TIMEOUT);
		}
		return mHttpClient;
	}

	/**
	 * Polls every 10 ms until the previous request clears isLoading, then sends. Synchronized, so
	 * that two threads never pass the check together.
	 */
	public static synchronized String executeHttpPost(String Url) throws Exception {
		while (isLoading == true) {
			Thread.sleep(10);
		}
		return sendHttpPost(Url);
	}

	/**
	 * isLoading is cleared on both the success and failure paths. A failure is thrown on to the
	 * caller.
	 */
	private static String sendHttpPost(String Url) throws Exception {
		try {
			isLoading = true;
			HttpClient client = getHttpClient();
			Utilities.println("Sending this URL to the server" + Url);
			HttpPost post = formPost(Url);
			HttpResponse response = client.execute(post);
			String body = EntityUtils.toString(response.getEntity());
			post.abort();
			Utilities.println("Http Call = " + body);
			isLoading = false;
			return body;
		} catch (Exception e) {
			isLoading = false;
			throw e;
		}
	}

	/**
	 * A POST to the URL's path with its query as a form body, so that passwords and session ids
	 * stay out of the URL.
	 */
	static HttpPost formPost(String Url) throws Exception {
		int query = Url.indexOf('?');
		HttpPost post = new HttpPost(query < 0 ? Url : Url.substring(0, query));
		if (query >= 0) {
			StringEntity body = new StringEntity(Url.substring(query + 1), "UTF-8");
			body.setContentType("application/x-www-form-urlencoded");
			post.setEntity(body);
		}
		return post;
	}
}
