package com.sb.sdk.httpclientmanager;

/**
 * An asynchronous callback listener for {@link HTTPClientManager} consumers to receive the result of invoked http
 * requests. The listener is invoked on the main thread.
 */
public interface  HTTPResponseListener {

	/**
	 * responseCode is the HTTP status, or 502, 408 or 503 for local failures. responseString is
	 * "false" when a request was cancelled.
	 */
	void onResponse(String responseString, final int responseCode, final String serverAddress, final HTTPRequestType httpRequestType);

}
