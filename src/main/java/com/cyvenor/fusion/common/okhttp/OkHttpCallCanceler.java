/*
 * Keeps two pieces of shared state: a counter that numbers requests, and a map from each number
 * still in flight to its request type.
 */
package com.cyvenor.fusion.common.okhttp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out request sequence numbers and keeps the request type of each one still under way.
 */
public class OkHttpCallCanceler {

    /**
     * The holder class builds the instance on the first getInstance call, and the JVM's class
     * initialization makes that happen only once.
     */
    private static class SingletonHolder {
        private static final OkHttpCallCanceler INSTANCE = new OkHttpCallCanceler();
    }

    private final AtomicInteger sequence = new AtomicInteger(0);
    private final Map<Integer, Integer> requestTypes = new ConcurrentHashMap<Integer, Integer>();

    private OkHttpCallCanceler() {
    }

    public static OkHttpCallCanceler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public int getSequenceNumber() {
        // Numbers start at 1 and rise by one per call on any thread; after Integer.MAX_VALUE they
        // wrap to negative values.
        return sequence.incrementAndGet();
    }

    public void addSequenceNumber(int seqId, int requestType) {
        // An entry stays until removeSequenceNumber is called for it, and adding a number again
        // replaces its type.
        requestTypes.put(seqId, requestType);
    }

    public void removeSequenceNumber(int seqId) {
        requestTypes.remove(seqId);
    }
}
