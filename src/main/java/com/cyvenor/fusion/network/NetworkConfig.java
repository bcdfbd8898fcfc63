/*
 * Issues request type numbers from 1 upward, unique for the life of the process.
 */
package com.cyvenor.fusion.network;

import java.util.concurrent.atomic.AtomicInteger;

public class NetworkConfig {

    private static final AtomicInteger requestTypes = new AtomicInteger(0);

    /**
     * A new request type number on each call.
     */
    public static int getRequestType() {
        return requestTypes.incrementAndGet();
    }
}
