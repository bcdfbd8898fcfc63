/*
 * Platform actions handed to the channel plug-in: initialization, login and logout, certification,
 * payment, extra data and exit, each given the current activity.
 */
package com.cyvenor.fusion.common.connector;

import android.app.Activity;

import com.cyvenor.fusion.IMangoExitListener;
import com.cyvenor.fusion.parameters.ExtraDataParameters;
import com.cyvenor.fusion.parameters.PaymentParameters;

/**
 * Platform operations handed to the channel plug-in.
 */
public interface IPlatformBridgeConnector {

    boolean initialize(Activity context);

    void authorizeMonitor(boolean authorized, int handle);

    void logoutMonitor(boolean value);

    void submitExtraData(Activity context, String operation, ExtraDataParameters parameters);

    void login(Activity context);

    void openCertificate(Activity context, String extras, int type);

    void queryCertification(Activity context, String extras, int type);

    void logout(Activity context);

    void pay(Activity context, String extras, PaymentParameters parameters);

    /**
     * The exit outcome reaches the caller through listener.
     */
    void exit(Activity context, IMangoExitListener listener);

}
