/*
 * Sends an activation request for the logged-in session through a singleton created on first use.
 * activate wraps sendRequest so any exception is printed rather than thrown to the caller.
 * sendRequest registers a fresh sequence number with OkHttpCallCanceler, builds the request from
 * middleware app settings and session data, and each callback path unregisters that number again.
 * The response body is never read.
 */
package com.cyvenor.fusion.user;

import android.os.Bundle;

import com.cyvenor.fusion.MangoMiddleware;
import com.cyvenor.fusion.SdkContext;
import com.cyvenor.fusion.common.StringUtils;
import com.cyvenor.fusion.common.okhttp.OkHttpCallCanceler;
import com.cyvenor.fusion.session.SessionInfo;
import com.cyvenor.fusion.network.NetworkClient;
import com.cyvenor.fusion.network.NetworkListener;
import com.cyvenor.fusion.network.model.ActivationRequest;
import com.cyvenor.fusion.network.response.ActivationResponse;

//激活接口发起管理
public class ActivationManager {

    private static final String TAG = ActivationManager.class.getSimpleName();

    private static class SingletonHolder {
        /**
         * Created on the first getInstance call, because the holder class is initialised only
         * then, under the JVM's class-initialisation lock.
         */
        private static final ActivationManager INSTANCE = new ActivationManager();
    }

    private ActivationManager() {
    }

    public static ActivationManager getInstance() {
        return ActivationManager.SingletonHolder.INSTANCE;
    }

    //发送请求
    private void sendRequest(int activationType) {
        SessionInfo sessionInfo = SdkContext.getSessionInfo();
        // Without a login there is no user id or token to send, so the call returns before any
        // sequence number is registered.
        if (!sessionInfo.isLoggedIn()) {
            return;
        }
        //拿到序列号，激活接口OkHttp发起的网络请求，则使用NetworkClient.REQUEST_TYPE_ACTIVATION
        int seqId = OkHttpCallCanceler.getInstance().getSequenceNumber();
        //添加序列号
        OkHttpCallCanceler.getInstance().addSequenceNumber(seqId, NetworkClient.REQUEST_TYPE_ACTIVATION);
        ActivationRequest request = new ActivationRequest();
        request.setAppId(MangoMiddleware.getInstance().getAppId());
        request.setAppKey(MangoMiddleware.getInstance().getAppKey());
        request.setChannelId(MangoMiddleware.getInstance().getChannelId());
        request.setSdkUserId(StringUtils.filterString(sessionInfo.getUserId(), ""));
        request.setActivationType(activationType);
        request.setToken(sessionInfo.getToken());
        // Each callback removes the sequence number so the canceler keeps no entry for a finished
        // call. onFinish routes through handleResponse, which does only that.
        NetworkClient.send(seqId, request, new NetworkListener<ActivationResponse>() {
            public void handleResponse(int seqId, ActivationResponse activationResponse, Bundle bundle) {
                OkHttpCallCanceler.getInstance().removeSequenceNumber(seqId);
            }

            @Override
            public void onBusinessException(int requestType, int exception, String response, Bundle customParams) {
                OkHttpCallCanceler.getInstance().removeSequenceNumber(requestType);
            }

            @Override
            public void onError(int requestType, int errorCode, String errorMessage, Bundle customParams) {
                OkHttpCallCanceler.getInstance().removeSequenceNumber(requestType);
            }

            @Override
            public void onFinish(int requestType, ActivationResponse activationResponse, Bundle customParams) {
                handleResponse(requestType, activationResponse, customParams);

            }
        });
    }

    //激活
    public void activate(int activationType) {
        // UserStateHandler calls this from inside a chain handler. Catching here keeps a failed
        // request from reaching HandlerChain's exception path, which would stop the chain.
        try {
            sendRequest(activationType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
