package com.rensatra.akdsl.Util;

/**
 * Receives the body of an HttpCall, or a failure word ("NoInterNet", "ClientProtocolException",
 * "IOException", "Exception"), on the UI thread.
 */
public interface CallReturn {
	public String onCallCompleted(String result);
}
