/*
 * Logging helpers: process returns what Cryptography.convert gives for the type, and track records
 * a named event as a warning plus a stack trace.
 */
package com.cyvenor.fusion.utils;

import android.util.Log;

import com.cyvenor.fusion.common.Cryptography;

public class Tracker {

    private static final String TAG = Tracker.class.getSimpleName();

    public static String process(String type) {
        return Cryptography.convert(type);
    }

    public static void track(String name) {
        try {
            // The exception exists only so the calling stack is printed along with the name.
            throw new Exception("track " + name);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "# >>> [F] track " + name);
        }
    }

}
