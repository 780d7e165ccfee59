/*
 * Stand-in for Google Analytics v3 (Tracker): keeps the fields it is set, and logs each hit
 * that it is sent, with those fields, under the tag "GAv3".
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final Map<String, String> fields = new TreeMap<String, String>();
    private final GoogleAnalytics analytics;

    Tracker(String trackingId, GoogleAnalytics analytics) {
        this.analytics = analytics;
        fields.put("&tid", trackingId);
    }

    public synchronized void set(String key, String value) {
        fields.put(key, value);
    }

    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(fields);
        hit.putAll(params);
        if (analytics.getLogger().getLogLevel().compareTo(Logger.LogLevel.INFO) <= 0) {
            Log.i("GAv3", (analytics.isDryRun() ? "dry run hit " : "hit ") + hit);
        }
    }
}
