/*
 * Holds the one process-wide session that every SDK part reads and updates.
 */
package com.cyvenor.fusion;

import com.cyvenor.fusion.session.SessionInfo;

public class SdkContext {

    private static final SessionInfo sessionInfo = new SessionInfo();

    public static SessionInfo getSessionInfo() {
        return sessionInfo;
    }
}
