/*
 * Account side of a channel plug-in: each abstract method is one account action the middleware
 * forwards with the game's activity. submitExtraData and the two certification calls also receive
 * a unique id, and the certification calls an int handle. isSupportMethod answers, by method name,
 * whether the plug-in handles a call.
 */
package com.cyvenor.fusion.plugin;

import android.app.Activity;

import com.cyvenor.fusion.parameters.ExtraDataParameters;

/**
 * A channel's user plug-in: the account calls that the middleware hands on.
 */
public abstract class FusionPluginUser {

    public abstract void init(Activity activity);

    public abstract void submitExtraData(Activity activity, String uniqueId, ExtraDataParameters extraData);

    public abstract void login(Activity activity);

    public abstract void switchLogin(Activity activity);

    public abstract void queryCertification(Activity activity, String uniqueId, int handle);

    public abstract void openCertificate(Activity activity, String uniqueId, int handle);

    public abstract void logout(Activity activity);

    public abstract void exit(Activity activity);

    public abstract boolean isSupportMethod(String methodName);
}
