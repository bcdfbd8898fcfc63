/*
 * Base OkHttp callback that parses a reply and reports the outcome to a NetworkListener on the
 * main looper. OkHttp calls onFailure or onResponse on its own thread, and parseJson runs there
 * too. A subclass reports its result through notifyDataChanged or notifyBusinessException, and
 * every report passes the sequence number what and the extras bundle through unchanged.
 */
package com.cyvenor.fusion.common.okhttp.response;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.cyvenor.fusion.common.Cryptography;
import com.cyvenor.fusion.common.okhttp.listener.DisposeDataHandle;
import com.cyvenor.fusion.network.NetworkListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads a reply with parseJson and hands the result to the listener on the main looper. what is
 * the request's sequence number. A transport failure, an HTTP error or an exception from parseJson
 * reaches onError.
 */
public abstract class CommonCallback<T> implements Callback {

    /**
     * Error codes for transport and parse failures, both negative so they never collide with an
     * HTTP status.
     */
    public static final int ERROR_NETWORK = -1;
    public static final int ERROR_PARSE = -2;

    private final int what;
    private final Bundle extras;
    private final DisposeDataHandle disposeDataHandle;

    public CommonCallback(final int what, final Bundle extras, final DisposeDataHandle disposeDataHandle) {
        this.what = what;
        this.extras = extras;
        this.disposeDataHandle = disposeDataHandle;
    }

    /**
     * Runs off the main thread; whatever it throws is reported as ERROR_PARSE. Replies coming
     * through onResponse always pass retryTime 0.
     */
    protected abstract void parseJson(int retryTime, String json) throws Exception;

    /**
     * Decrypts the reply's "data" field; null when it can't be read.
     */
    protected String transformDataField(String data) {
        // Uses the AES key derived from the current AppKey, so a reply encrypted under a different
        // AppKey gives null.
        return Cryptography.decrypt(data);
    }

    @SuppressWarnings("unchecked")
    private NetworkListener<T> listener() {
        return (NetworkListener<T>) disposeDataHandle.getListener();
    }

    private void post(Runnable runnable) {
        // Every report is posted to the main looper, so listeners run on the main thread in the
        // order they are posted.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    protected void notifyDataChanged(final T response) {
        post(new Runnable() {
            @Override
            public void run() {
                listener().onFinish(what, response, extras);
            }
        });
    }

    protected void notifyBusinessException(final int retryTime, final String json) {
        post(new Runnable() {
            @Override
            public void run() {
                listener().onBusinessException(what, retryTime, json, extras);
            }
        });
    }

    private void notifyError(final int errorCode, final String errorMessage) {
        post(new Runnable() {
            @Override
            public void run() {
                listener().onError(what, errorCode, errorMessage, extras);
            }
        });
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A network-level failure, such as a timeout or refused connection, gives errorCode -1
        // with the exception's message.
        notifyError(ERROR_NETWORK, e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) {
        // try-with-resources closes the body on every path, including when parseJson throws.
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                // A non-2xx status reports the HTTP code itself, so a 404 reaches onError as
                // errorCode 404 with the status message.
                notifyError(response.code(), response.message());
            } else {
                // body.string() reads the whole reply into memory before parsing.
                parseJson(0, body.string());
            }
        } catch (Exception e) {
            // Also catches a failure while reading the body, which is reported the same way, as
            // -2.
            notifyError(ERROR_PARSE, e.getMessage());
        }
    }
}
