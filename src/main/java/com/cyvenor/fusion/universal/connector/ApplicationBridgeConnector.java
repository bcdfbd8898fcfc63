/*
 * Application-level connector whose only work is in onCreate, where it configures the middleware
 * singleton; the other application callbacks are empty.
 */
package com.cyvenor.fusion.universal.connector;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.cyvenor.fusion.MangoMiddleware;
import com.cyvenor.fusion.common.annotation.KeepIt;
import com.cyvenor.fusion.common.connector.IApplicationBridgeConnector;

@KeepIt
public class ApplicationBridgeConnector implements IApplicationBridgeConnector {

    @Override
    public void attachBaseContext(Application context, Context baseContext) {
    }

    @Override
    public void onCreate(Application context) {
        // Turns on waiting for platform initialization to complete and records the platform SDK
        // version name as a fixed string; both calls go to the same MangoMiddleware instance and
        // ignore the Application passed in.
        MangoMiddleware.getInstance().setWaitForPlatformInitializationComplete(true);
        MangoMiddleware.getInstance().setPlatformSdkVersionName("9.6.1.1");
    }

    @Override
    public void onConfigurationChanged(Application context, Configuration newConfig) {
    }

    @Override
    public void onTerminate(Application context) {
    }

    @Override
    public void onLowMemory(Application context) {
    }

    @Override
    public void onTrimMemory(Application context, int level) {
    }

}
