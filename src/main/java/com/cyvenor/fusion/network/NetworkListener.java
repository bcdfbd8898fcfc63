/*
 * Results of one request, delivered on the main looper. Exactly one method runs per reply that
 * CommonCallback handles.
 */
package com.cyvenor.fusion.network;

import android.os.Bundle;

/**
 * Results of one request, delivered on the main looper. requestType carries the request's
 * sequence number.
 */
public interface NetworkListener<T> {

    void onFinish(int requestType, T response, Bundle customParams);

    /**
     * errorCode is -1 for a transport failure, -2 for a read or parse failure, or the HTTP status
     * of a non-2xx reply.
     */
    void onError(int requestType, int errorCode, String errorMessage, Bundle customParams);

    /**
     * exception receives the retryTime that CommonCallback was given, and response holds the whole
     * reply text.
     */
    void onBusinessException(int requestType, int exception, String response, Bundle customParams);
}
