/*
 * Forwards the Application lifecycle, including memory callbacks, to the channel plug-in.
 */
package com.cyvenor.fusion.common.connector;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application lifecycle calls handed to the channel plug-in.
 */
public interface IApplicationBridgeConnector {

    void attachBaseContext(Application context, Context baseContext);

    void onCreate(Application context);

    void onConfigurationChanged(Application context, Configuration newConfig);

    void onTerminate(Application context);

    void onLowMemory(Application context);

    /**
     * level is the trim level Android passes to onTrimMemory.
     */
    void onTrimMemory(Application context, int level);

}
