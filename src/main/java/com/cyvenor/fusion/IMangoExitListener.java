/*
 * Callback for the player's answer to the exit prompt.
 */
package com.cyvenor.fusion;

public interface IMangoExitListener {

    /**
     * true when the player confirmed the exit, false when it was cancelled.
     */
    void onExitResponse(boolean exit);
}
