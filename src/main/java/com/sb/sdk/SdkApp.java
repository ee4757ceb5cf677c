/*
 * Application subclass that only defers to the platform's onCreate.
 */
package com.sb.sdk;

import android.app.Application;

public class SdkApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
