package com.cyvenor.fusion.user.chain;

/**
 * Both methods receive the chain's chainIndex.
 */
public interface ChainListener {
    void onFinish(int chainIndex);
    void onError(int chainIndex, Exception exception);
}
