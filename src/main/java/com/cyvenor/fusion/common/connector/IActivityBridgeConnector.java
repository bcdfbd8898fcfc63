/*
 * Forwards every activity lifecycle step to the channel plug-in as a Pre and Post pair, wrapped
 * around the activity's own handling. Each step passes the activity and the same arguments Android
 * gave that step. Five Pre or Post hooks, for key presses, back presses and saving or restoring
 * instance state, return a boolean to the calling activity instead of void. The meaning of that
 * boolean is left to the code that calls these hooks.
 */
package com.cyvenor.fusion.common.connector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Activity lifecycle calls handed to the channel plug-in, before and after the activity's own.
 */
public interface IActivityBridgeConnector {

    /**
     * newBase is the context Android passes to attachBaseContext, given before and after the
     * activity attaches it.
     */
    void preAttachBaseContext(Activity context, Context newBase);

    void postAttachBaseContext(Activity context, Context newBase);

    void onPreCreate(Activity context, Bundle bundle);

    void onPostCreate(Activity context, Bundle bundle);

    void onPreRestart(Activity context);

    void onPostRestart(Activity context);

    void onPreStart(Activity context);

    void onPostStart(Activity context);

    void onPreResume(Activity context);

    void onPostResume(Activity context);

    void onPrePause(Activity context);

    void onPostPause(Activity context);

    void onPreStop(Activity context);

    void onPostStop(Activity context);

    void onPreDestroy(Activity context);

    void onPostDestroy(Activity context);

    void onPreNewIntent(Activity context, Intent intent);

    void onPostNewIntent(Activity context, Intent intent);

    /**
     * keyCode and event are the key-down arguments unchanged, and the result goes back to the
     * activity's key handling.
     */
    boolean onPreKeyDown(Activity context, int keyCode, KeyEvent event);

    boolean onPostKeyDown(Activity context, int keyCode, KeyEvent event);

    /**
     * Unlike onPostBackPressed, the Pre hook returns a boolean to the caller.
     */
    boolean onPreBackPressed(Activity context);

    void onPostBackPressed(Activity context);

    void onPreWindowFocusChanged(Activity context, boolean hasFocus);

    void onPostWindowFocusChanged(Activity context, boolean hasFocus);

    /**
     * intent is the result data returned with requestCode and resultCode, and may be null when the
     * finished activity set none.
     */
    void onPreActivityResult(Activity context, int requestCode, int resultCode, Intent intent);

    void onPostActivityResult(Activity context, int requestCode, int resultCode, Intent intent);

    /**
     * bundle is the state Android saves or restores for this activity.
     */
    boolean onPreSaveInstanceState(Activity context, Bundle bundle);

    void onPostSaveInstanceState(Activity context, Bundle bundle);

    boolean onPreRestoreInstanceState(Activity context, Bundle bundle);

    void onPostRestoreInstanceState(Activity context, Bundle bundle);

    void onPreConfigurationChanged(Activity context, Configuration newConfig);

    void onPostConfigurationChanged(Activity context, Configuration newConfig);

    /**
     * permissions and grantResults are parallel arrays, in the same order as the permissions were
     * requested.
     */
    void onPreRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults);

    void onPostRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults);

}
