/*
 * Gives chain handlers a read-only view of a SessionInfo, plus an extras map that stays null until
 * a handler stores one with setExtras. RealNameHandler treats null extras as nothing to verify.
 */
package com.cyvenor.fusion.user.chain;

import com.cyvenor.fusion.common.HashMapParcelable;
import com.cyvenor.fusion.session.SessionInfo;

public class ChainContext {
    private SessionInfo sessionInfo;
    private HashMapParcelable extras;

    public ChainContext(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
        this.extras = null;
    }

    public String getUserId() {
        return sessionInfo.getUserId();
    }

    public void setExtras(HashMapParcelable extras) {
        this.extras = extras;
    }

    public boolean isCertificationPending() {
        // This method and isPopupRequired both compare the raw session status with 2. Every other
        // value yields false.
        return  2 ==  sessionInfo.getCertStatus();
    }

    public boolean isCertified() {
        return sessionInfo.isCertified();
    }

    public boolean isPopupRequired() {
        return  2 ==  sessionInfo.getPopupStatus();
    }

    public boolean isPopupEnabled() {
        return  sessionInfo.isPopupEnabled();
    }

    public int getPopupDelay() {
        return sessionInfo.getPopupDelay();
    }

    public HashMapParcelable getExtras() {
        return extras;
    }
}
