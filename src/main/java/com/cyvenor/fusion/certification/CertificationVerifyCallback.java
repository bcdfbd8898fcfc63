/*
 * Callback for one real-name verification: onFinish carries the answer, onError a failed request,
 * onBusinessException a reply the server refused.
 */
package com.cyvenor.fusion.certification;

import android.os.Bundle;

import com.cyvenor.fusion.network.response.CertificationEntity;

public interface CertificationVerifyCallback {

    void onFinish(CertificationEntity entity, Bundle customParams);

    void onError(int requestType, String errorMessage, Bundle customParams);

    void onBusinessException(int exception, String response, Bundle customParams);
}
