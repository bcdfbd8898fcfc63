/*
 * Shows an activation-code popup, submits the entered code to the server and checks the reply
 * before reporting it. activate stores the activity weakly and the result listener in singleton
 * fields, then posts showPopup to the main looper. The window's submit hook calls
 * submitActiveCode, which registers a sequence number, passes user id, token and code through
 * Cryptography.O00oo00oOOo0 into an "extension" parameter, and hands it to requestActiveCode.
 * Replies must pass isResponseValid, and dismissing the window reports to the result listener.
 * Because these fields are shared, a second activate call replaces the first call's activity and
 * listener.
 */
package com.cyvenor.fusion.user.activecode;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cyvenor.fusion.MangoMiddleware;
import com.cyvenor.fusion.MangoToken;
import com.cyvenor.fusion.common.Cryptography;
import com.cyvenor.fusion.common.TypeConverter;
import com.cyvenor.fusion.common.okhttp.OkHttpCallCanceler;
import com.cyvenor.fusion.network.NetworkClient;
import com.cyvenor.fusion.network.NetworkConfig;
import com.cyvenor.fusion.network.NetworkListener;
import com.cyvenor.fusion.network.model.ExtraInfo;
import com.cyvenor.fusion.network.response.DataResponse;
import com.cyvenor.fusion.widget.InvitationCodeWindow;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

public class ActiveCodeController {
    private static final String TAG = ActiveCodeController.class.getSimpleName();
    /**
     * Evaluated once when the class loads, so every submission registers its sequence number under
     * this same type.
     */
    public static final int requestType = NetworkConfig.getRequestType();

    /**
     * Returns null when the response or its "activeCodePopup" object is absent, and any missing
     * text field becomes "". Example: {"activeCodePopup":{"popupTitle":"Hi"}} gives the title "Hi"
     * and three empty strings.
     */
    public static ActiveCodePopupInfo parsePopupInfo(JSONObject response) {
        ActiveCodePopupInfo popupInfo = null;
        if(response != null) {
            JSONObject popupObject = response.optJSONObject("activeCodePopup");
            if(popupObject != null) {
                popupInfo = new ActiveCodePopupInfo()
                        .setObjectName(popupObject.optString("popupTipsObjectName", ""))
                        .setTitle(popupObject.optString("popupTitle", ""))
                        .setMessage(popupObject.optString("popupMessage", ""))
                        .setCloseButtonText(popupObject.optString("popupCloseButtonText", ""));
            }
        }
        return popupInfo;
    }

    private static class SingletonHolder {
        private static final ActiveCodeController INSTANCE = new ActiveCodeController();
    }

    private ActiveCodeController() {
    }

    public static ActiveCodeController getInstance() {
        return ActiveCodeController.SingletonHolder.INSTANCE;
    }

    /**
     * Copies every entry of param into the request as extras, so the "seqId" and "extension"
     * values built by submitActiveCode travel with it. The url serves as the request's unique key.
     */
    private void requestActiveCode(int seqId, String url, Map<String, String> param, ActiveCodeSubmitCallback callback) {
        ExtraInfo requestInfo = new ExtraInfo();
        requestInfo.setUniqueKey(url);
        requestInfo.setSdkUserId(MangoMiddleware.getInstance().getAppId());
        requestInfo.setSdkUserName(MangoMiddleware.getInstance().getAppKey());
        requestInfo.setSdkNickName(MangoMiddleware.getInstance().getChannelId());
        if ((param != null) && (param.size() > 0)) {
            Iterator<Entry<String, String>> iterator = param.entrySet().iterator();
            while(iterator.hasNext()) {
                Entry<String, String> entry= iterator.next();
                requestInfo.putExtra(entry.getKey(), entry.getValue());
            }
        }

        NetworkClient.send(seqId, requestInfo, new NetworkListener<DataResponse>(){

            @Override
            public void onFinish(int requestType, DataResponse response, Bundle customParams) {
                handleResponse(requestType, response, customParams);
            }

            public void handleResponse(int seqId, DataResponse response, Bundle customParams) {
                OkHttpCallCanceler.getInstance().removeSequenceNumber(seqId);
                if (callback != null) {
                    callback.onFinish(response.getCode(), response.getMsg(), response.getData());
                }
            }

            @Override
            public void onError(int requestType, int errorCode, String errorMessage, Bundle customParams) {
                OkHttpCallCanceler.getInstance().removeSequenceNumber(requestType);

                if (callback != null) {
                    // Transport errors are reported with exception 0 and the error code in the
                    // code slot, so callers get the same three-value shape as a business
                    // exception. The error message is dropped.
                    callback.onBusinessException(0, errorCode, "");
                }
            }

            @Override
            public void onBusinessException(int requestType, int exception, String response, Bundle customParams) {
                OkHttpCallCanceler.getInstance().removeSequenceNumber(requestType);

                if (callback != null) {
                    // The defaults -1 and "" stand when the body is not JSON or lacks these
                    // fields. A parse failure is printed, not rethrown, so the callback still
                    // fires.
                    int code = -1;
                    String msg = "";
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        code = jsonObject.optInt("code", -1);
                        msg = jsonObject.optString("msg", "");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onBusinessException(exception, code, msg);
                }
            }
        });
    }

    /**
     * Bound to the main looper, so popup work runs on the UI thread whichever thread calls
     * activate.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so a finished activity can be collected. showPopup checks for this and reports
     * -1 instead of drawing.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private ActiveCodeResultListener resultListener = null;

    private void showPopup(ActiveCodePopupInfo popupInfo) {
        Activity activity = activityRef.get();
        if(activity == null) {
            notifyResult(-1, "activity is null");
        } else {
            InvitationCodeWindow codeWindow =  new InvitationCodeWindow.Builder(activity)
                    .setLabel(popupInfo.objectName)
                    .setTitle(popupInfo.title)
                    .setHint(popupInfo.message)
                    .setButtonText(popupInfo.closeButtonText)
                    .build();
            codeWindow.setListener(new InvitationCodeWindow.InvitationCodeListener() {
                @Override
                public void onShow() {

                }

                @Override
                public void onDismiss(int code, String msg) {
                    // The window's code and message go straight to the stored result listener
                    // through notifyResult.
                    notifyResult(code, msg);
                }

                @Override
                public void onSubmit(String code, InvitationCodeWindow.VerifyCallback callback) {
                    // Each submit from the window starts a new request with a new sequence number.
                    submitActiveCode(code, callback);
                }
            });
            codeWindow.show();
        }
    }

    private void submitActiveCode(String code, InvitationCodeWindow.VerifyCallback callback) {
        int seqId = OkHttpCallCanceler.getInstance().getSequenceNumber();
        // Registered before sending so the call can be found by its number. Each of
        // requestActiveCode's callbacks removes it again.
        OkHttpCallCanceler.getInstance().addSequenceNumber(seqId, requestType);

        final String url = NetworkClient.buildUrl("fusion/sdk/user/activeCode");

        Map<String, String> param = new HashMap<>();
        // The sequence number is also sent as a parameter, because isResponseValid expects the
        // server to echo it back in the data.
        param.put("seqId", seqId + "");

        try {
            MangoToken mangoToken = MangoMiddleware.getInstance().getMangoToken();
            JSONObject jsonExt = new JSONObject();
            jsonExt.put("ukey", mangoToken.getUserId());
            jsonExt.put("token", mangoToken.getToken());
            jsonExt.put("code", code);
            param.put("extension", Cryptography.O00oo00oOOo0(jsonExt.toString())); //扩展字段加密，加密成功再发送
        } catch (Exception e) {
            e.printStackTrace();
        }

        requestActiveCode(seqId, url, param,  new ActiveCodeSubmitCallback() {
            @Override
            public void onFinish(int code, String msg, String response) {
                if(callback != null) {
                    // A reply that fails isResponseValid goes to onResult(200, -1, ...) with a
                    // fixed message instead of onVerified. This keeps data for another user or
                    // another request away from the window.
                    if(isResponseValid(seqId, response)) {
                        callback.onVerified(code, msg, response);
                    } else {
                        callback.onResult(200, -1, "业务异常，请稍后重试");
                    }
                }
            }

            @Override
            public void onBusinessException(int exception, int code, String msg) {
                if(callback != null) {
                    callback.onResult(exception, code, msg);
                }
            }
        });
    }

    // 返回数据须属于当前用户，且序列号与本次请求一致
    private boolean isResponseValid(int seqId, String response) {
        // A do-while(false) block lets each failed check break out with success set to false.
        // Example: with request seqId 17 and token user "u1", {"ukey":"u1","seqId":"17"} passes. A
        // different "ukey", an empty or missing "seqId", a token whose isSuccess is false, or
        // non-JSON text each fail.
        boolean success = true;
        do {
            if(TextUtils.isEmpty(response)) {
                success = false;
                break;
            }

            MangoToken mangoToken = MangoMiddleware.getInstance().getMangoToken();
            if(!mangoToken.isSuccess()) {
                success = false;
                break;
            }

            try {
                JSONObject jsonObject = new JSONObject(response);

                String userId = jsonObject.optString("ukey", "");
                if(!userId.equals(mangoToken.getUserId())) {
                    success = false;
                    break;
                }

                String respSeqId = jsonObject.optString("seqId", "");
                if(respSeqId.isEmpty()) {
                    success = false;
                    break;
                }

                if (seqId != TypeConverter.toInteger(respSeqId, 0)) {
                    success = false;
                    break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
                break;
            }
        } while(false);
        return success;
    }

    private void notifyResult(int code, String msg) {
        // Logs the end of the flow whether or not a listener is set.
        Log.i(TAG, "# >>> [F][ACTIVATE] end of activate");
        if(resultListener != null) {
            resultListener.onResult(code, msg);
        }
    }

    private void showPopupDelayed(ActiveCodePopupInfo popupInfo) {
        // Posting with a 10 ms delay makes showPopup run on the UI thread after activate has
        // already returned.
        final long DELAY = 10;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPopup(popupInfo);
            }
        }, DELAY);
    }

    public void activate(Activity activity, ActiveCodePopupInfo popupInfo, ActiveCodeResultListener resultListener) {
        // Both fields are replaced before posting, so the delayed showPopup reads this call's
        // activity and listener.
        activityRef = new WeakReference<>(activity);
        this.resultListener = resultListener;
        showPopupDelayed(popupInfo);
    }

    /**
     * Receives the final outcome: -1 with "activity is null" when the activity is gone, otherwise
     * whatever the window passes to onDismiss.
     */
    public interface ActiveCodeResultListener {
        void onResult(int code, String msg);
    }

    /**
     * Links requestActiveCode to submitActiveCode: onFinish carries code, msg and data;
     * onBusinessException carries exception, code and msg.
     */
    public interface ActiveCodeSubmitCallback {
        void onFinish(int code, String msg, String response);
        void onBusinessException(int exception, int code, String msg);
    }
}
