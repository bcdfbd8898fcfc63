/*
 * Stores and reads boolean flags in one private SharedPreferences file used by both methods.
 */
package com.cyvenor.fusion.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {

    private static final String PREFERENCE_NAME = "mango.fusion.preference";

    public static void putBoolean(Context context, String key, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
            editor.putBoolean(key, value);
            // commit writes synchronously and its result is ignored; any exception, such as from a
            // null context, is printed and the value is not stored.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getBoolean(Context context, String key) {
        // Returns false for a key never stored; exceptions are not caught here.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE).getBoolean(key, false);
    }

}
