/*
 * Read-only view of a session: success flag, user id and token.
 */
package com.cyvenor.fusion;

/**
 * The logged-in user's identity as the fusion server issued it.
 */
public interface MangoToken {

    boolean isSuccess();

    String getUserId();

    String getToken();
}
