/*
 * Lets the host intercept Application lifecycle calls; each method reports whether it handled the
 * call itself.
 */
package com.cyvenor.fusion.common;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Application hooks run before the connector; returning true means handled, so the connector is
 * skipped.
 */
public interface IApplicationInterceptor {

    boolean handleAttachBaseContext(Application application, Context base);

    boolean handleOnCreate(Application application);

    boolean handleOnConfigurationChanged(Application application, Configuration newConfig);

    boolean handleOnTerminate(Application application);

}
