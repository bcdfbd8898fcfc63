/*
 * User plugin that passes each call to the SdkBridge singleton with the same arguments, and keeps
 * no state of its own. The constructor's activity parameter and init are both ignored.
 * isSupportMethod answers true only for the five names in supportedMethods. queryCertification,
 * openCertificate and accountSwitchCallback still forward when called, but they are not listed.
 */
package com.cyvenor.fusion.platform;

import android.app.Activity;

import com.cyvenor.fusion.common.annotation.KeepIt;
import com.cyvenor.fusion.parameters.ExtraDataParameters;
import com.cyvenor.fusion.plugin.FusionPluginUser;
import com.cyvenor.fusion.utils.Arrays;

public class AligamesUser extends FusionPluginUser {

    private static final String TAG = AligamesUser.class.getSimpleName();

    private static final String[] supportedMethods = {"login", "switchLogin", "submitExtraData", "logout", "exit"};

    @KeepIt
    public AligamesUser(final Activity activity) {
        super();
    }

    @Override
    public void init(Activity activity) {
    }

    @Override
    public void submitExtraData(Activity activity, String uniqueId, ExtraDataParameters extraData) {
        SdkBridge.getInstance().submitExtraData(activity, uniqueId, extraData);
    }

    @Override
    public void login(Activity activity) {
        SdkBridge.getInstance().login(activity);
    }

    @Override
    public void switchLogin(Activity activity) {
        // Switching accounts goes through SdkBridge.logout, the same call that logout makes.
        SdkBridge.getInstance().logout(activity);
    }

    @KeepIt
    public void accountSwitchCallback(Activity activity, String userId, boolean success) {
        SdkBridge.getInstance().onAccountSwitchCallback(activity, userId, success);
    }

    @Override
    public void queryCertification(Activity activity, String uniqueId, int handle) {
        SdkBridge.getInstance().queryCertification(activity, uniqueId, handle);
    }

    @Override
    public void openCertificate(Activity activity, String uniqueId, int handle) {
        // Forwards to SdkBridge.queryCertificate, not queryCertification, passing the same id and
        // handle.
        SdkBridge.getInstance().queryCertificate(activity, uniqueId, handle);
    }

    @Override
    public void logout(Activity activity) {
        SdkBridge.getInstance().logout(activity);
    }

    @Override
    public void exit(Activity activity) {
        SdkBridge.getInstance().exit(activity);
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }
}
