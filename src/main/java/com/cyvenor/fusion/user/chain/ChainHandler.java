/*
 * A handler returns true to run the next handler, or false to pause the chain until resumeFrom is
 * called.
 */
package com.cyvenor.fusion.user.chain;

public interface ChainHandler {
    boolean handle(HandlerChain chain) throws Exception;
}
