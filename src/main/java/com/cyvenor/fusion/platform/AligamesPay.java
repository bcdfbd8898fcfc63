/*
 * Pay plugin that forwards payments to the SdkBridge singleton. isSupportMethod answers true only
 * for "pay", and getSignContent returns an empty string for any input.
 */
package com.cyvenor.fusion.platform;

import android.app.Activity;
import android.content.Context;

import com.cyvenor.fusion.common.annotation.KeepIt;
import com.cyvenor.fusion.parameters.PaymentParameters;
import com.cyvenor.fusion.plugin.FusionPluginPay;
import com.cyvenor.fusion.utils.Arrays;

import java.lang.ref.WeakReference;

public class AligamesPay extends FusionPluginPay {

    private static final String[] supportedMethods = {"pay"};

    /**
     * The WeakReference keeps this plugin from holding the Activity given to the constructor
     * alive.
     */
    private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);

    @KeepIt
    public AligamesPay(final Activity activity) {
        super();
        activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    protected String getSignContent(Activity activity, PaymentParameters paymentParameters) {
        return "";
    }

    @Override
    protected void pay(Context context, String uniqueId, String fusionOrderId, String cpOrderId,
                       String reserved1, String reserved2, String reserved3,
                       String extension, PaymentParameters payment) {
        // Payment goes ahead only when the context is an Activity. Any other context makes the
        // call return silently, with nothing forwarded.
        if (context instanceof Activity) {
            SdkBridge.getInstance().pay((Activity) context, uniqueId, fusionOrderId, cpOrderId, reserved1,
                    reserved2, reserved3, extension, payment);
        }
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        return Arrays.contain(supportedMethods, methodName);
    }
}
