/*
 * Pays in two steps: an order request to the fusion server, then the channel's own pay. The public
 * pay builds the request from the session token, the app id, the payment fields and the subclass's
 * sign, then sends it. On a reply it reads orderId and extension from the data and passes them,
 * with the session's user id, to the abstract pay that the subclass implements. A bad reply, a
 * network error or a refused order each go to fail, which reports payment result 700003 to the
 * middleware with the message.
 */
package com.cyvenor.fusion.plugin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.cyvenor.fusion.MangoMiddleware;
import com.cyvenor.fusion.SdkContext;
import com.cyvenor.fusion.common.HashMapParcelable;
import com.cyvenor.fusion.common.okhttp.OkHttpCallCanceler;
import com.cyvenor.fusion.network.NetworkClient;
import com.cyvenor.fusion.network.NetworkListener;
import com.cyvenor.fusion.network.model.ExtraInfo;
import com.cyvenor.fusion.network.response.DataResponse;
import com.cyvenor.fusion.parameters.PaymentParameters;
import com.cyvenor.fusion.session.SessionInfo;

import org.json.JSONObject;

/**
 * A channel's pay plug-in. pay(Activity, PaymentParameters) orders on the fusion server with the
 * plug-in's sign content, then hands the order to the channel's pay.
 */
public abstract class FusionPluginPay {

    /**
     * Called once per order, before sending, with the same activity and payment; its result goes
     * out as the sign field.
     */
    protected abstract String getSignContent(Activity activity, PaymentParameters paymentParameters);

    /**
     * Receives the server's order id and extension. In the flow below, reserved1 is the product
     * name, reserved2 the price and reserved3 an empty string.
     */
    protected abstract void pay(Context context, String uniqueId, String fusionOrderId, String cpOrderId,
                                String reserved1, String reserved2, String reserved3,
                                String extension, PaymentParameters payment);

    public abstract boolean isSupportMethod(String methodName);

    public void pay(final Activity activity, final PaymentParameters payment) {
        // The token is read from this object now, but the user id only after the reply arrives.
        final SessionInfo session = SdkContext.getSessionInfo();
        ExtraInfo order = new ExtraInfo();
        order.setUniqueKey(NetworkClient.buildUrl("fusion/sdk/pay/order"));
        order.setAppId(MangoMiddleware.getInstance().getAppId());
        order.putExtra("token", session.getToken());
        order.putExtra("cpOrderId", payment.getCpOrderId());
        order.putExtra("productId", payment.getProductId());
        order.putExtra("productName", payment.getProductName());
        order.putExtra("price", payment.getPrice());
        order.putExtra("sign", getSignContent(activity, payment));

        // Sent under a fresh sequence number from OkHttpCallCanceler; all further work for the
        // order happens in the listener below.
        NetworkClient.send(OkHttpCallCanceler.getInstance().getSequenceNumber(), order, new NetworkListener<DataResponse>() {
            @Override
            public void onFinish(int requestType, DataResponse response, Bundle customParams) {
                String orderId;
                String extension;
                try {
                    // getString throws when a key is missing, so a reply without orderId or
                    // extension, or data that is not JSON, ends in fail with the exception's
                    // message and no channel pay.
                    JSONObject data = new JSONObject(response.getData());
                    orderId = data.getString("orderId");
                    extension = data.getString("extension");
                } catch (Exception e) {
                    fail(payment, e.getMessage());
                    return;
                }
                pay(activity, session.getUserId(), orderId, payment.getCpOrderId(), payment.getProductName(),
                        payment.getPrice(), "", extension, payment);
            }

            @Override
            public void onError(int requestType, int errorCode, String errorMessage, Bundle customParams) {
                fail(payment, errorMessage);
            }

            @Override
            public void onBusinessException(int requestType, int exception, String response, Bundle customParams) {
                // A business exception carries the raw reply, and NetworkClient.replyMessage turns
                // it into the message passed on.
                fail(payment, NetworkClient.replyMessage(response));
            }
        });
    }

    /**
     * Builds a one-entry argument map under a fixed key and reports code 700003 to the middleware
     * with the payment the game gave.
     */
    private static void fail(PaymentParameters payment, String message) {
        HashMapParcelable args = new HashMapParcelable();
        args.append("2082edd82242df3734b50bd782937904", message);
        MangoMiddleware.getInstance().onPlatformPaymentCompleted(700003, payment, args);
    }
}
