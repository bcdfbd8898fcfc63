/*
 * Sends requests to the fusion server and chooses how each reply is read. send first wraps the
 * listener in a DisposeDataHandle, then picks a CommonCallback subclass by the request's type and
 * posts the request's form fields with OkHttp. The call is queued, so results come later through
 * the callback on the main looper. A request of any other BaseParams type sends nothing and its
 * listener is never called.
 */
package com.cyvenor.fusion.network;

import com.cyvenor.fusion.MangoMiddleware;
import com.cyvenor.fusion.common.StringUtils;
import com.cyvenor.fusion.common.okhttp.listener.DisposeDataHandle;
import com.cyvenor.fusion.common.okhttp.response.CommonCallback;
import com.cyvenor.fusion.network.callback.AccountCallback;
import com.cyvenor.fusion.network.model.ActivationRequest;
import com.cyvenor.fusion.network.model.BaseParams;
import com.cyvenor.fusion.network.model.ExtraInfo;
import com.cyvenor.fusion.network.response.ActivationResponse;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * Sends requests to the fusion server at the ServerUrl parameter, each as a form POST.
 */
public class NetworkClient {

    /**
     * Set once when the class loads, so its number depends on how many request types were handed
     * out before then.
     */
    public static final int REQUEST_TYPE_ACTIVATION = NetworkConfig.getRequestType();

    private static final OkHttpClient client = new OkHttpClient();

    public static String buildUrl(String path) {
        // Plain concatenation with no separator: ServerUrl must end with "/" for the path to join.
        // A missing ServerUrl leaves only the path, which OkHttp rejects as a URL without a
        // scheme.
        return StringUtils.filterString(MangoMiddleware.getInstance().getMangoParameter("ServerUrl"), "") + path;
    }

    /**
     * Each request kind picks its callback: an ExtraInfo goes to its unique key and is read by
     * AccountCallback; an ActivationRequest goes to the activation path.
     */
    public static <T> void send(int seqId, BaseParams params, NetworkListener<T> listener) {
        DisposeDataHandle handle = new DisposeDataHandle(listener);
        // ExtraInfo is checked first, so a class that is both kinds goes to the unique-key route.
        if (params instanceof ExtraInfo) {
            ExtraInfo info = (ExtraInfo) params;
            send(info.getUniqueKey(), params, new AccountCallback(seqId, info.getExtras(), handle));
        } else if (params instanceof ActivationRequest) {
            send(buildUrl("fusion/sdk/user/activation"), params, new CommonCallback<ActivationResponse>(seqId, null, handle) {
                @Override
                protected void parseJson(int retryTime, String json) throws Exception {
                    JSONObject jsonObj = new JSONObject(json);
                    // A missing code reads as -1, so only an explicit 0 counts as success, and the
                    // reply's msg is then copied into the response.
                    if (jsonObj.optInt("code", -1) == 0) {
                        ActivationResponse resp = new ActivationResponse();
                        resp.setMsg(jsonObj.optString("msg", ""));
                        notifyDataChanged(resp);
                    } else {
                        // Hands on the whole JSON text with its retryTime; non-JSON text throws
                        // here and becomes ERROR_PARSE.
                        notifyBusinessException(retryTime, json);
                    }
                }
            });
        }
    }

    /**
     * A refused reply's "msg"; "" when the body is not JSON.
     */
    public static String replyMessage(String response) {
        try {
            // Also gives "" when the JSON has no "msg" field.
            return new JSONObject(response).optString("msg", "");
        } catch (Exception e) {
            return "";
        }
    }

    public static void send(String url, BaseParams params, CommonCallback<?> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.toForm().entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        // enqueue returns at once; OkHttp runs the call on its own thread and calls back into the
        // callback there.
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(callback);
    }
}
