/*
 * Stand-in for Google Analytics v3's Tracker: logs each hit under the tag "GoogleAnalytics"
 * instead of sending it.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final String trackingId;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", trackingId + " " + new TreeMap<>(params));
    }
}
