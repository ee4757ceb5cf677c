/*
 * Sends form-encoded POST requests in the background and reports each result to an
 * HTTPResponseListener on the main thread. post builds a PostAsync for one request and runs it on
 * the shared thread pool. The task applies the timeouts, headers and Basic authorization from the
 * HTTPApiCredentials given to the constructor, or default timeouts when that object is null. Every
 * outcome, failures included, reaches the listener as a response string and an HTTP status code,
 * with network errors mapped to fixed codes. cancel stops the most recent task and detaches its
 * listener.
 */
package com.sb.sdk.httpclientmanager;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides functionality for simple HTTP based networking. The manager provides implementation for the following
 * HTTP request methods: POST. Requests are run as AsyncTasks on the AsyncTask thread pool.
 */
public class HTTPClientManager {

    private static final String TAG = HTTPClientManager.class.getSimpleName();
    /**
     * Each post call replaces this reference, so cancel reaches only the most recently started
     * request.
     */
    private PostAsync postAsync;
    private GetAsync getAsync;
    private HTTPApiCredentials httpApiCredentials;

    public HTTPClientManager(HTTPApiCredentials httpApiCredentials) {
        this.httpApiCredentials = httpApiCredentials;
    }

    /**
     * The connection is opened to requestUrl, which must be the full address. serverAddress is
     * only handed back to the listener with the result.
     */
    public void post(final String serverAddress, final String requestUrl, final HashMap<String, String> postParams,
                     final HTTPResponseListener httpResponseListener, final HTTPRequestType httpRequestType) {
        postAsync = new PostAsync(serverAddress, requestUrl, postParams, httpResponseListener, httpRequestType);
        // THREAD_POOL_EXECUTOR lets several posts run at once instead of queuing one behind
        // another on the serial default executor.
        postAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }


    public void cancel() {
        try {
            if (!postAsync.isCancelled()) {
                postAsync.cancel(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // reset clears the listener right after cancel(true) interrupts the worker. When AsyncTask
        // later runs onCancelled on the main thread, it finds no listener and reports nothing.
        if (postAsync != null) {
            postAsync.reset();
        }
        postAsync = null;
        getAsync = null;
    }


    /**
     * Builds a form-urlencoded body by UTF-8 encoding each key and value and joining the pairs
     * with &. For a to "1 2" and b to "x" it gives a=1+2&b=x, with the pairs in HashMap iteration
     * order. An empty map gives an empty body, and a null value throws, which doInBackground
     * reports as 503.
     */
    private String getPostDataString(final HashMap<String, String> params) throws UnsupportedEncodingException {
        final StringBuilder result = new StringBuilder();
        boolean first = true;
        for (final Map.Entry<String, String> entry : params.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * An AsyncTask that sends the form encoded POST request in the background and delivers the response to the
     * listener.
     */
    private class PostAsync extends AsyncTask<Void, Void, String> {

        /**
         * Set on the worker thread in doInBackground and read on the main thread in onPostExecute.
         * AsyncTask runs those two in that order.
         */
        private int mResponseCode;
        private String mServerAddress;
        private String mRequestUrl;
        private HashMap<String, String> mPostParams;
        private HTTPResponseListener httpResponseListener;
        private HTTPRequestType mHttpRequestType;

        public PostAsync(final String serverAddress, final String requestUrl, final HashMap<String, String> postParams,
                         final HTTPResponseListener httpResponseListener, final HTTPRequestType httpRequestType) {
            mServerAddress = serverAddress;
            mPostParams = postParams;
            mRequestUrl = requestUrl;
            this.httpResponseListener = httpResponseListener;
            this.mHttpRequestType = httpRequestType;
        }

        private void reset() {
            httpResponseListener = null;
        }


        @Override
        protected String doInBackground(final Void... unUsed) {
            String response = "";

            mResponseCode = HttpURLConnection.HTTP_OK;
            HttpURLConnection connection = null;
            try {
                final URL url = new URL(mRequestUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                // Without credentials, only the 5000 ms defaults apply: no extra headers and no
                // Authorization header.
                if (httpApiCredentials != null) {
                    //Set API ReadTimeout, ConnectTimeout and Headers
                    connection.setReadTimeout(httpApiCredentials.getReadTimeout());
                    connection.setConnectTimeout(httpApiCredentials.getConnectTimeout());
                    // Headers are set in list order, so a later entry with the same name replaces
                    // an earlier one. A BASIC Authorization header set after the loop also
                    // overrides any Authorization entry in the list.
                    if (httpApiCredentials.getApiHeaderValues() != null) {
                        for (final AbstractMap.SimpleEntry<String, String> requestProperty : httpApiCredentials.getApiHeaderValues()) {
                            connection.setRequestProperty(requestProperty.getKey(), requestProperty.getValue());
                        }
                    }
                    // A null authentication type makes this switch throw, and the general catch
                    // below reports it as 503.
                    switch (httpApiCredentials.getHttpAuthenticationType()) {
                        case NONE:
                            break;
                        case BASIC:
                            connection.setRequestProperty(HTTPApiCredentials.BASIC_AUTHORIZATION_HEADER, HTTPApiCredentials.getBasicAuthorizationValue(httpApiCredentials.getBasicAuthUserName(), httpApiCredentials.getBasicAuthPassword()));
                            break;
                    }
                } else {
                    connection.setReadTimeout(HTTPApiCredentials.DEFAULT_READ_TIMEOUT);
                    connection.setConnectTimeout(HTTPApiCredentials.DEFAULT_CONNECTION_TIMEOUT);
                }

                // Getting the output stream connects and sends the headers, so every
                // setRequestProperty call must come before this line.
                final OutputStream os = connection.getOutputStream();
                final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                final String postData = getPostDataString(mPostParams);

                writer.write(postData);
                writer.flush();
                writer.close();
                os.close();

                mResponseCode = connection.getResponseCode();
                if (mResponseCode == HttpURLConnection.HTTP_OK) {
                    // Only a 200 reply has its body read, in the platform default charset. Lines
                    // are joined with no separator, so a two-line body of a and b arrives as ab.
                    final BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));

                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response += line;
                        }
                    } finally {
                        reader.close();
                    }
                } else {
                    // Any other status, even 201 or 204, reaches the listener as the text Error
                    // with that status code.
                    response = "Error";
                }

            } catch (final UnknownHostException e) {
                // Fixed mapping: an unknown host gives 502, a socket timeout 408, and any other
                // exception 503. Each passes the exception text as the response.
                response = e.toString();
                mResponseCode = HttpURLConnection.HTTP_BAD_GATEWAY;
                e.printStackTrace();
            } catch (final SocketTimeoutException e) {
                mResponseCode = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
                response = e.toString();
                e.printStackTrace();
            } catch (final Exception e) {
                mResponseCode = HttpURLConnection.HTTP_UNAVAILABLE;
                e.printStackTrace();
                response = e.toString();

            } finally {
                if (connection != null) {
                    // Disconnect runs on every path, including failures after the connection was
                    // opened.
                    connection.disconnect();
                }
            }
            // A body of false in any letter case counts as a failure: the text is kept, but the
            // code becomes 503. A 200 reply reading FALSE therefore reaches the listener as FALSE
            // with 503.
            if (response.equalsIgnoreCase("false")) {
                mResponseCode = HttpURLConnection.HTTP_UNAVAILABLE;
            }
            return response;

        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
            //Report the cancelled request to the listener as unavailable.
            if (httpResponseListener != null) {
                // AsyncTask runs this on the main thread in place of onPostExecute once the task
                // is cancelled. It reports the text false with 503, the same pair a false body
                // produces, but only while a listener is still set.
                mResponseCode = HttpURLConnection.HTTP_UNAVAILABLE;
                httpResponseListener.onResponse("false", mResponseCode, mServerAddress, mHttpRequestType);
            }
        }

        @Override
        protected void onPostExecute(final String responseString) {
            super.onPostExecute(responseString);
            //Deliver the response and response code to the listener.
            if (httpResponseListener != null) {
                // Runs on the main thread after doInBackground returns, unless the task was
                // cancelled. A listener already cleared by reset receives nothing.
                httpResponseListener.onResponse(responseString, mResponseCode, mServerAddress, mHttpRequestType);
            }

        }
    }

    /**
     * Placeholder GET task; not implemented.
     */
    private class GetAsync extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(final Void... unUsed) {
            return null;
        }
    }

}
