/*
 * Keeps at most one popup description for later use. setPending replaces any earlier value.
 * takePending returns the value and clears it in one synchronized step, so only one of two callers
 * gets it, and later calls return null until the next setPending.
 */
package com.cyvenor.fusion.user.activecode;

public class PendingActiveCodeHolder {
    private PendingActiveCodeHolder() {
    }

    private static class SingletonHolder {
        private static final PendingActiveCodeHolder INSTANCE = new PendingActiveCodeHolder();
    }

    public static PendingActiveCodeHolder getInstance() {
        return PendingActiveCodeHolder.SingletonHolder.INSTANCE;
    }

    private ActiveCodePopupInfo pending;

    public void setPending(ActiveCodePopupInfo activeCodePopupInfo) {
        synchronized (this) {
            pending = activeCodePopupInfo;
        }
    }

    public ActiveCodePopupInfo takePending() {
        synchronized (this) {
            ActiveCodePopupInfo ret = pending;
            pending = null;
            return ret;
        }
    }
}
