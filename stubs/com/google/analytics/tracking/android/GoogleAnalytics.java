/*
 * Stand-in for Google Analytics v3 (a tracking service that can't be had here): the members that
 * the app calls, sending nothing. Its trackers log each hit that they are given.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * Returns a new Tracker on every call, whereas the library reuses one tracker per ID.
     */
    public Tracker getTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
