package com.cyvenor.fusion.user.chain;

/**
 * Both methods receive the chain's chainIndex, not its requestCode, despite the parameter names.
 */
public interface ChainListener {
    void onFinish(int requestCode);
    void onError(int requestCode, Exception exception);
}
