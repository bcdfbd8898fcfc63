/*
 * Holds a request's listener until its callback runs.
 */
package com.cyvenor.fusion.common.okhttp.listener;

import com.cyvenor.fusion.network.NetworkListener;

/**
 * Carries a request's listener to its callback.
 */
public class DisposeDataHandle {

    /**
     * Stored without its type argument; CommonCallback casts it back to the type it parses.
     */
    private final NetworkListener<?> listener;

    public DisposeDataHandle(NetworkListener<?> listener) {
        this.listener = listener;
    }

    public NetworkListener<?> getListener() {
        return listener;
    }
}
