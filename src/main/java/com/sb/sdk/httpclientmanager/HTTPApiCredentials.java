/*
 * Carries the settings that HTTPClientManager applies to each connection it opens: extra request
 * headers, the authentication type with Basic credentials, and read and connect timeouts in
 * milliseconds. The getters for headers, authentication type and credentials are protected, so
 * callers outside the package configure these values through the public setters. The request task
 * builds the Basic header value from the stored username and password only when it opens a
 * connection.
 */
package com.sb.sdk.httpclientmanager;

import android.util.Base64;

import java.util.AbstractMap;
import java.util.ArrayList;

public class HTTPApiCredentials {

    /**
     * The header name that carries the value from getBasicAuthorizationValue.
     */
    protected static final String BASIC_AUTHORIZATION_HEADER = "Authorization";
    /**
     * Milliseconds, as HttpURLConnection expects, so 5000 is five seconds. The client also uses
     * these defaults when it has no credentials object.
     */
    protected static final int DEFAULT_READ_TIMEOUT= 5000;
    protected static final int DEFAULT_CONNECTION_TIMEOUT= 5000;

    private ArrayList<AbstractMap.SimpleEntry<String, String>> apiHeaderValues;
    private HTTPAuthenticationType httpAuthenticationType;
    private String basicAuthUserName;
    private String basicAuthPassword;
    private int connectTimeout;
    private int readTimeout;

    public HTTPApiCredentials(){
        // Read timeout comes before connect timeout, in the same order as the four-argument
        // constructor. The Basic username and password stay null until their setters are called.
        this(null, HTTPAuthenticationType.NONE,DEFAULT_READ_TIMEOUT,DEFAULT_CONNECTION_TIMEOUT);
    }

    public HTTPApiCredentials(ArrayList<AbstractMap.SimpleEntry<String, String>> apiHeaderValues,
                              HTTPAuthenticationType httpAuthenticationType,
                              int readTimeout, int connectTimeout){
        this.apiHeaderValues = apiHeaderValues;
        this.httpAuthenticationType = httpAuthenticationType;
        this.readTimeout = readTimeout;
        this.connectTimeout = connectTimeout;
    }


    protected ArrayList<AbstractMap.SimpleEntry<String, String>> getApiHeaderValues() {
        return apiHeaderValues;
    }

    public void setApiHeaderValues(final ArrayList<AbstractMap.SimpleEntry<String, String>> apiHeaderValues) {
        this.apiHeaderValues = apiHeaderValues;
    }

    protected HTTPAuthenticationType getHttpAuthenticationType() {
        return httpAuthenticationType;
    }

    public void setHttpAuthenticationType(final HTTPAuthenticationType httpAuthenticationType) {
        this.httpAuthenticationType = httpAuthenticationType;
    }

    protected String getBasicAuthUserName() {
        return basicAuthUserName;
    }

    public void setBasicAuthUserName(final String basicAuthUserName) {
        this.basicAuthUserName = basicAuthUserName;
    }

    protected String getBasicAuthPassword() {
        return basicAuthPassword;
    }

    public void setBasicAuthPassword(final String basicAuthPassword) {
        this.basicAuthPassword = basicAuthPassword;
    }

    public static String getBasicAuthorizationValue(String username, String password){
        // Joins username and password with a colon and Base64-encodes the bytes in the platform
        // default charset. NO_WRAP keeps the result on one line, which a header value requires.
        // For user and pass this gives Basic dXNlcjpwYXNz, and a null argument is encoded as the
        // text null.
        return "Basic"+ " "+Base64.encodeToString((username+":"+password).getBytes(), Base64.NO_WRAP);
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(final int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(final int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }
}
