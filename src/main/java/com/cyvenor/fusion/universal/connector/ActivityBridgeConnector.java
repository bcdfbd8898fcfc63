/*
 * Receives a pre and post call around each activity lifecycle and input event through
 * IActivityBridgeConnector, and acts on just one of them: onPostCreate logs and asks the SdkBridge
 * singleton to request initialization. Every other hook is empty, and every hook with a boolean
 * result returns false without reading its arguments.
 */
package com.cyvenor.fusion.universal.connector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.cyvenor.fusion.common.annotation.KeepIt;
import com.cyvenor.fusion.common.connector.IActivityBridgeConnector;
import com.cyvenor.fusion.platform.SdkBridge;

@KeepIt
public class ActivityBridgeConnector implements IActivityBridgeConnector {

    private static final String TAG = ActivityBridgeConnector.class.getSimpleName();

    /**
     * Public no-argument constructor, annotated KeepIt like the class; it sets nothing, as the
     * only field is the static log tag.
     */
    @KeepIt
    public ActivityBridgeConnector() {
    }

    @Override
    public void preAttachBaseContext(Activity context, Context newBase) {
    }

    @Override
    public void postAttachBaseContext(Activity context, Context newBase) {
    }

    @Override
    public void onPreCreate(Activity context, Bundle bundle) {
    }

    /**
     * Requests initialization through SdkBridge, ignoring both the activity and the saved-state
     * Bundle; each activity that reaches this hook triggers a fresh request, as nothing here
     * remembers an earlier one.
     */
    @Override
    public void onPostCreate(Activity context, Bundle bundle) {
        Log.i(TAG, "# >>> [JY] onCreate");
        SdkBridge.getInstance().requestInit();
    }

    @Override
    public void onPreRestart(Activity context) {
    }

    @Override
    public void onPostRestart(Activity context) {
    }

    @Override
    public void onPreStart(Activity context) {
    }

    @Override
    public void onPostStart(Activity context) {
    }

    @Override
    public void onPreResume(Activity context) {
    }

    @Override
    public void onPostResume(Activity context) {
    }

    @Override
    public void onPrePause(Activity context) {
    }

    @Override
    public void onPostPause(Activity context) {
    }

    @Override
    public void onPreStop(Activity context) {
    }

    @Override
    public void onPostStop(Activity context) {
    }

    @Override
    public void onPreDestroy(Activity context) {
    }

    @Override
    public void onPostDestroy(Activity context) {
    }

    @Override
    public void onPreNewIntent(Activity context, Intent intent) {
    }

    @Override
    public void onPostNewIntent(Activity context, Intent intent) {
    }

    /**
     * Returns false for every key code and event, including a null event, which is never read.
     */
    @Override
    public boolean onPreKeyDown(Activity context, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onPostKeyDown(Activity context, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Returns false without looking at the activity; onPostBackPressed below is likewise empty.
     */
    @Override
    public boolean onPreBackPressed(Activity context) {
        return false;
    }

    @Override
    public void onPostBackPressed(Activity context) {
    }

    @Override
    public void onPreWindowFocusChanged(Activity context, boolean hasFocus) {
    }

    @Override
    public void onPostWindowFocusChanged(Activity context, boolean hasFocus) {
    }

    @Override
    public void onPreActivityResult(Activity context, int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onPostActivityResult(Activity context, int requestCode, int resultCode, Intent intent) {
    }

    /**
     * Returns false and writes nothing into the Bundle, so this connector adds no saved state, and
     * onPreRestoreInstanceState reads none back.
     */
    @Override
    public boolean onPreSaveInstanceState(Activity context, Bundle bundle) {
        return false;
    }

    @Override
    public void onPostSaveInstanceState(Activity context, Bundle bundle) {
    }

    @Override
    public boolean onPreRestoreInstanceState(Activity context, Bundle bundle) {
        return false;
    }

    @Override
    public void onPostRestoreInstanceState(Activity context, Bundle bundle) {
    }

    @Override
    public void onPreConfigurationChanged(Activity context, Configuration newConfig) {
    }

    @Override
    public void onPostConfigurationChanged(Activity context, Configuration newConfig) {
    }

    /**
     * Both permission hooks ignore requestCode and the result arrays, so a null or mismatched
     * array is never touched here.
     */
    @Override
    public void onPreRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onPostRequestPermissionsResult(Activity context, int requestCode, String[] permissions, int[] grantResults) {
    }

}
