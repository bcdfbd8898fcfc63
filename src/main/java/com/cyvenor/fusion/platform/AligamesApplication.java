/*
 * Forwards each Application lifecycle callback, together with this application, to the
 * MangoApplicationImpl singleton. In every hook except onCreate, the framework's own handling runs
 * first and the delegate runs second.
 */
package com.cyvenor.fusion.platform;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.cyvenor.fusion.MangoApplicationImpl;

public class AligamesApplication extends Application {

    @Override
    protected void attachBaseContext(Context base) {
        // super.attachBaseContext runs first, so the base context is already attached when the
        // delegate receives this application.
        super.attachBaseContext(base);
        MangoApplicationImpl.getInstance().attachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        // The delegate's onCreate runs before super.onCreate, the reverse of the order in the
        // other hooks.
        MangoApplicationImpl.getInstance().onCreate(this);
        super.onCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MangoApplicationImpl.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        MangoApplicationImpl.getInstance().onTerminate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        MangoApplicationImpl.getInstance().onLowMemory(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        MangoApplicationImpl.getInstance().onTrimMemory(this, level);
    }
}
