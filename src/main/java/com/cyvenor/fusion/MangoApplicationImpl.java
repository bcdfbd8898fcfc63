/*
 * Forwards the host Application's lifecycle calls into the SDK through a process-wide singleton.
 * attachBaseContext must come first: it records the application context and loads the parameters
 * file into the middleware before anything reads them. For attach, create, configuration change
 * and terminate, the platform interceptor is asked first, and the application connector runs only
 * when the interceptor returns false. Low-memory and trim calls always go straight to the
 * connector. onCreate also registers activity callbacks so that each activity's creation reaches
 * the activity connector.
 */
package com.cyvenor.fusion;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.cyvenor.fusion.common.ContextProvider;
import com.cyvenor.fusion.common.IApplicationInterceptor;
import com.cyvenor.fusion.common.connector.IActivityBridgeConnector;
import com.cyvenor.fusion.common.connector.IApplicationBridgeConnector;
import com.cyvenor.fusion.platform.ApplicationInterceptor;
import com.cyvenor.fusion.universal.connector.ActivityBridgeConnector;
import com.cyvenor.fusion.universal.connector.ApplicationBridgeConnector;

/**
 * The application's lifecycle, handed first to the platform's interceptor and, when it does not
 * take a call, to the application connector. Activity creation reaches the activity connector.
 */
public class MangoApplicationImpl {

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialization
     * makes that thread-safe.
     */
    private static class SingletonHolder {
        private static final MangoApplicationImpl INSTANCE = new MangoApplicationImpl();
    }

    private final IApplicationInterceptor interceptor = new ApplicationInterceptor();
    private final IApplicationBridgeConnector connector = new ApplicationBridgeConnector();
    private final IActivityBridgeConnector activityConnector = new ActivityBridgeConnector();

    private MangoApplicationImpl() {
    }

    public static MangoApplicationImpl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void attachBaseContext(Application application, Context base) {
        ContextProvider.setApplicationContext(application);
        // Replaces the middleware's parameters object with what the assets file yields; a failed
        // read leaves an empty set, so every key then reads as null.
        MangoMiddleware.getInstance().setMangoParameters(MangoParameters.fromAssets(base));
        if (!interceptor.handleAttachBaseContext(application, base)) {
            connector.attachBaseContext(application, base);
        }
    }

    public void onCreate(Application application) {
        // Registered before the connector's onCreate, so activities created from then on reach the
        // activity connector.
        application.registerActivityLifecycleCallbacks(new ActivityCallbacks());
        if (!interceptor.handleOnCreate(application)) {
            connector.onCreate(application);
        }
    }

    public void onConfigurationChanged(Application application, Configuration newConfig) {
        if (!interceptor.handleOnConfigurationChanged(application, newConfig)) {
            connector.onConfigurationChanged(application, newConfig);
        }
    }

    public void onTerminate(Application application) {
        if (!interceptor.handleOnTerminate(application)) {
            connector.onTerminate(application);
        }
    }

    /**
     * Memory calls have no interceptor step.
     */
    public void onLowMemory(Application application) {
        connector.onLowMemory(application);
    }

    public void onTrimMemory(Application application, int level) {
        connector.onTrimMemory(application, level);
    }

    private class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Only creation is forwarded; the other lifecycle events are ignored.
            activityConnector.onPostCreate(activity, savedInstanceState);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
