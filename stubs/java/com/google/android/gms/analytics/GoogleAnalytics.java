// Stand-in for Google Analytics' com.google.android.gms.analytics.GoogleAnalytics
// (play-services-analytics, not served): hands out trackers that keep their tracking id.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * <h2>GoogleAnalytics</h2>
 * <p>
 * One analytics instance per process; it makes a {@link Tracker} per tracking id.</p>
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
