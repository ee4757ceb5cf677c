/*
 * Base service type whose startSBService does nothing unless a subclass overrides it.
 */
package com.sb.sdk.servicemanager;

public class SBServiceBase {
    public void startSBService() {
    }
}
