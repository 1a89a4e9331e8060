package com.rensatra.akdsl.Component;

import com.rensatra.akdsl.Util.Utilities;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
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
	 * Polls every 10 ms until the previous request clears isLoading, then sends.
	 */
	public static String executeHttpPost(String Url) throws Exception {
		while (isLoading == true) {
			Thread.sleep(10);
		}
		return executeHttpPost2(Url);
	}

	/**
	 * isLoading is cleared on both the success and failure paths. A failure returns the
	 * exception's toString text, so callers receive it as if it were the response body.
	 */
	private static String executeHttpPost2(String Url) throws Exception {
		try {
			isLoading = true;
			HttpClient client = getHttpClient();
			Utilities.println("Sending this URL to the server" + Url);
			HttpPost post = new HttpPost(Url);
			HttpResponse response = client.execute(post);
			String Str = EntityUtils.toString(response.getEntity());
			post.abort();
			Utilities.println("Http Call = " + Str);
			isLoading = false;
			return Str;
		} catch (Exception e) {
			isLoading = false;
			return e.toString();
		}
	}
}
