/*
 * Implements IApplicationInterceptor with all four hooks returning false. None of them touch the
 * application, its context or the configuration, and no state is kept.
 */
package com.cyvenor.fusion.platform;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.cyvenor.fusion.common.IApplicationInterceptor;
import com.cyvenor.fusion.common.annotation.KeepIt;

@KeepIt
public class ApplicationInterceptor implements IApplicationInterceptor {

    /**
     * Does no work; this is the only constructor the class declares.
     */
    @KeepIt
    public ApplicationInterceptor() {

    }

    @Override
    public boolean handleAttachBaseContext(Application application, Context base) {
        return false;
    }

    @Override
    public boolean handleOnCreate(Application application) {
        return false;
    }

    @Override
    public boolean handleOnConfigurationChanged(Application application, Configuration newConfig) {
        return false;
    }

    @Override
    public boolean handleOnTerminate(Application application) {
        return false;
    }

}
