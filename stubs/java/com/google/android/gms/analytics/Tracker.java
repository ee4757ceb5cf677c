// Stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (not served): keeps its
// tracking id; nothing is sent.
package com.google.android.gms.analytics;

/**
 * <h2>Tracker</h2>
 * <p>
 * An analytics tracker for one tracking id.</p>
 */
public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }
}
