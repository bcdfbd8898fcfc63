/*
 * Forwards only two calls to SdkBridge: initialize hands over the activity with the middleware's
 * parameters, and authorizeMonitor passes an account-switch result through runOnUiThread. Login,
 * logout, payment, certification, extra-data submission and exit are empty, so none of them
 * reports back or calls a listener.
 */
package com.cyvenor.fusion.universal.connector;

import android.app.Activity;

import com.cyvenor.fusion.IMangoExitListener;
import com.cyvenor.fusion.MangoMiddleware;
import com.cyvenor.fusion.common.annotation.KeepIt;
import com.cyvenor.fusion.common.connector.IPlatformBridgeConnector;
import com.cyvenor.fusion.parameters.ExtraDataParameters;
import com.cyvenor.fusion.parameters.PaymentParameters;
import com.cyvenor.fusion.platform.SdkBridge;

@KeepIt
public class PlatformBridgeConnector implements IPlatformBridgeConnector {

    @KeepIt
    public PlatformBridgeConnector() {
    }

    /**
     * Starts SDK initialization with the activity and the middleware's parameters, then returns
     * false whatever that call did.
     */
    @Override
    public boolean initialize(Activity context) {
        SdkBridge.getInstance().initialize(context, MangoMiddleware.getInstance().getMangoParameters());
        return false;
    }

    @Override
    public void authorizeMonitor(boolean authorized, int handle) {
        // The authorize call is posted through runOnUiThread rather than made on the caller's
        // thread, capturing authorized and handle.
        MangoMiddleware.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The authorized flag and handle reach SdkBridge unchanged; handle is not checked
                // here.
                SdkBridge.getInstance().handleAccountSwitchResult(authorized, handle);
            }
        });
    }

    @Override
    public void logoutMonitor(boolean value) {
    }

    @Override
    public void submitExtraData(Activity context, String operation, ExtraDataParameters parameters) {
    }

    @Override
    public void login(Activity context) {
    }

    @Override
    public void openCertificate(Activity context, String extras, int type) {
    }

    @Override
    public void queryCertification(Activity context, String extras, int type) {
    }

    @Override
    public void logout(Activity context) {
    }

    @Override
    public void pay(Activity context, String extras, PaymentParameters parameters) {
    }

    /**
     * Never calls the exit listener, so a caller waiting on it gets no callback from this
     * connector.
     */
    @Override
    public void exit(Activity context, IMangoExitListener listener) {
    }

}
