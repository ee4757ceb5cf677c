package com.sb.app.application;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import io.fabric.sdk.android.Fabric;

/**
 * <h2>BaseSplashScreen</h2>
 * <p>
 * Base splash screen activity. It enables Firebase analytics and crash collection, sets up
 * Crashlytics and shows the layout supplied by the subclass.</p>
 */
public abstract class BaseSplashScreen extends AppCompatActivity {

    View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* firebase - analytics */
        AppCoreInstances.appFirebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
        AppCoreInstances.appFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        // Analytics and Crashlytics both use the fixed id "QA", so every install reports the same
        // user.
        AppCoreInstances.appFirebaseAnalytics.setUserId("QA");
        /* firebase - crash */
        FirebaseCrash.setCrashCollectionEnabled(true);
        /* firebase - data collection and resource management */
        if(FirebaseApp.getInstance() != null) {
            // Turns on default data collection and automatic resource management for the default
            // Firebase app.
            FirebaseApp.getInstance().setDataCollectionDefaultEnabled(true);
            FirebaseApp.getInstance().setAutomaticResourceManagementEnabled(true);
        }
        /* fabric - crashlytics */
        Fabric.with(new Fabric.Builder(this)
                .kits(new Crashlytics())
                .debuggable(true)
                .appIdentifier("com.example.softphone")
                .build());
        Crashlytics.setUserIdentifier("QA");

        // The content view is set only after analytics and crash reporting are configured.
        setContentView(getLayoutResourceId());
    }

    /**
     * Layout resource id the subclass supplies as the splash content.
     */
    public abstract int getLayoutResourceId();
}
