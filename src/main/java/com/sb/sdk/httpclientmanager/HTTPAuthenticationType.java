package com.sb.sdk.httpclientmanager;

/**
 * The authentication type to use for a request.
 */
public enum HTTPAuthenticationType {

    /**
     * NONE adds no Authorization header. BASIC builds one from the stored username and password.
     */
    NONE,BASIC;

}
