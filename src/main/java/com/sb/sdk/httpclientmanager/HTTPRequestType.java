package com.sb.sdk.httpclientmanager;

/**
 * HTTP request type that specifies which feature is being invoked over the wire.
 */
public enum HTTPRequestType {
    /**
     * In the shown code this value is never sent. It is only handed back to the listener so one
     * listener can tell which call a response belongs to.
     */
    LOGIN, CHANGE_ROUTE, FORGOT_PASSWORD, CHANGE_PASSWORD, LOGOUT;


}
