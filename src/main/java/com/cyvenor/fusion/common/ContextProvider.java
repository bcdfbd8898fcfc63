/*
 * Holds one process-wide Context, set by setApplicationContext and read back by any class without
 * a Context of its own.
 */
package com.cyvenor.fusion.common;

import android.content.Context;

public class ContextProvider {

    /**
     * Volatile, so a context set on one thread is seen by readers on others; it stays null until
     * the first set.
     */
    private static volatile Context applicationContext;

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

}
