/*
 * Sends a user id and certification data to the fusion server's certification endpoint. The
 * returned data JSON is turned into a CertificationEntity for the callback. Every outcome reaches
 * the callback once: onFinish with the entity, onError for transport failures or unparsable data,
 * onBusinessException for server refusals.
 */
package com.cyvenor.fusion.certification;

import android.os.Bundle;

import com.cyvenor.fusion.common.StringUtils;
import com.cyvenor.fusion.common.okhttp.OkHttpCallCanceler;
import com.cyvenor.fusion.network.NetworkClient;
import com.cyvenor.fusion.network.NetworkListener;
import com.cyvenor.fusion.network.model.ExtraInfo;
import com.cyvenor.fusion.network.response.CertificationEntity;
import com.cyvenor.fusion.network.response.DataResponse;

import org.json.JSONObject;

/**
 * Asks the fusion server to verify a user's real-name data.
 */
public class CertificationManager {

    public static void verify(String userId, String certificationData, final CertificationVerifyCallback callback) {
        ExtraInfo request = new ExtraInfo();
        // Here the endpoint URL is carried as the request's unique key, and send receives a
        // sequence number instead of a URL.
        request.setUniqueKey(NetworkClient.buildUrl("fusion/sdk/user/certification"));
        request.putExtra("userId", StringUtils.filterString(userId, ""));
        request.putExtra("data", StringUtils.filterString(certificationData, ""));

        NetworkClient.send(OkHttpCallCanceler.getInstance().getSequenceNumber(), request, new NetworkListener<DataResponse>() {
            @Override
            public void onFinish(int requestType, DataResponse response, Bundle customParams) {
                CertificationEntity entity;
                try {
                    JSONObject data = new JSONObject(response.getData());
                    // Missing fields fall back to status false, age -1 and empty av and lv, so
                    // {"status":true} gives a certified entity of age -1.
                    entity = new CertificationEntity(data.optBoolean("status", false), data.optInt("age", -1),
                            data.optString("av", ""), data.optString("lv", ""));
                } catch (Exception e) {
                    // Data that is not a JSON object ends in onError with the parse message
                    // instead of onFinish.
                    callback.onError(requestType, e.getMessage(), customParams);
                    return;
                }
                callback.onFinish(entity, customParams);
            }

            @Override
            public void onError(int requestType, int errorCode, String errorMessage, Bundle customParams) {
                callback.onError(requestType, errorMessage, customParams);
            }

            @Override
            public void onBusinessException(int requestType, int exception, String response, Bundle customParams) {
                callback.onBusinessException(exception, response, customParams);
            }
        });
    }
}
