/*
 * Runs one HTTP request on a background thread and hands the result string to a CallReturn on the
 * UI thread. doInBackground first checks for an active network. getInternetData then sends the URL
 * on a fresh client through HttpClientClass.formPost, which moves any query into a form body.
 * Failures become fixed markers: "NoInterNet", "ClientProtocolException", "IOException" or
 * "Exception". onPostExecute marks HomeActivity OFFLINE when there is no network, then passes the
 * result on.
 */
package com.rensatra.akdsl.Component;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.widget.TextView;

import com.rensatra.akdsl.Profile.HomeActivity;
import com.rensatra.akdsl.R;
import com.rensatra.akdsl.Util.CallReturn;
import com.rensatra.akdsl.Util.Utilities;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpCall extends AsyncTask<String, String, String> {
	
	/**
	 * Ten seconds, used for both the connect timeout and the socket-read timeout.
	 */
	public static final int HTTP_TIMEOUT = 10000;

	Context context;
	CallReturn callReturn;
	
	private  HttpClient mHttpClient;

	/**
	 * The context supplies the connectivity service and, when it is a HomeActivity, the status
	 * view; callReturn receives the result.
	 */
	public HttpCall(Context context, CallReturn callReturn) {
		this.context = context;
		this.callReturn = callReturn;
	}

	/**
	 * Shows OFFLINE on HomeActivity's status line; called on the UI thread, only for a task built
	 * with a HomeActivity.
	 */
	public void updateOffline() {
		TextView txtView = ((HomeActivity) context).findViewById(R.id.internetStatus);
		txtView.setText("OFFLINE");
		txtView.setTextColor(context.getResources().getColor(R.color.red));
	}

	/**
	 * Counterpart of updateOffline: shows ONLINE in green, with the same HomeActivity cast.
	 */
	public void updateOnlineHere() {
		TextView txtView = ((HomeActivity) context).findViewById(R.id.internetStatus);
		txtView.setText("ONLINE");
		txtView.setTextColor(context.getResources().getColor(R.color.green));
	}

	@Override
	protected String doInBackground(String... uri) {
		// Starts empty. Every path below ends with a non-null string, because a null body fails at
		// equalsIgnoreCase and is caught as "Exception".
		String responseString = "";
		// Needs at least one argument and uses only the first. This line runs outside the try, so
		// a call with no arguments throws instead of returning a marker.
		Utilities.println("Http Call = " + uri[0]);
		try {
			if (isNetworkConnected() == true) {
				responseString = getInternetData(uri[0]);
				if (responseString.equalsIgnoreCase("ENDUP")) {

				} else if (responseString.equalsIgnoreCase("logout")) {

				}
			} else {
				responseString = "NoInterNet";
			}
		} catch (ClientProtocolException e) {
			// BasicResponseHandler raises any status of 300 or above as an HttpResponseException,
			// which is a ClientProtocolException, so such replies land here.
			responseString = "ClientProtocolException";
			Utilities.handleException(e);
		} catch (IOException e) {
			responseString = "IOException";
			Utilities.handleException(e);
		} catch (Exception e) {
			responseString = "Exception";
			Utilities.handleException(e);
		}
		Utilities.println("Http Call response = " + responseString);
		return responseString;
	}

	/**
	 * Reports only whether any network is active, not whether the server can be reached.
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The instanceof check keeps the HomeActivity cast in updateOffline from failing for other
		// contexts.
		if (result.equals("NoInterNet") && context instanceof HomeActivity) updateOffline();
		callReturn.onCallCompleted(result);
	}

	/**
	 * Lazily builds one client per task, with 10-second connect, read and connection-manager
	 * timeouts.
	 */
	private HttpClient getHttpClient() {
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
	 * Builds a new client for each call with 10-second connect and read timeouts, and shuts it
	 * down afterwards. A connect timeout is printed and thrown on, so the result becomes
	 * "IOException".
	 */
	private String getInternetData(String url) throws Exception {
		HttpPost post = null;
		String data = null;
		HttpClient client = null;
		try {

			BasicHttpParams httpParams = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpParams, HTTP_TIMEOUT);
			client = new DefaultHttpClient(httpParams);
			post = HttpClientClass.formPost(url);
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			data = client.execute(post, responseHandler);

		} catch (ConnectTimeoutException e) {
			System.out.println("=========================");
			System.out.println(e.getMessage());
			System.out.println("=========================");
			throw e;
		} finally {
			// Aborting the post and shutting down the connection manager release the connection
			// whether the call succeeded or threw.
			if (post != null) {
				if (!post.isAborted()) {
					post.abort();
				}
			}
			if (client != null) client.getConnectionManager().shutdown();
		}

		return data;
	}
	
	
}
