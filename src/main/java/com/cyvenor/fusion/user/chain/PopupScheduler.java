/*
 * One shared scheduler drives the activation-code popup with a single Runnable on a main-looper
 * Handler. startPopupTimer replaces any queued run, so at most one is waiting. When the run fires,
 * showPopup checks the enabled flag, takes any newer pending popup and passes the kept one to
 * ActiveCodeController. The controller's result then either drops the popup or queues the next
 * run.
 */
package com.cyvenor.fusion.user.chain;

import android.os.Handler;
import android.os.Looper;

import com.cyvenor.fusion.MangoMiddleware;
import com.cyvenor.fusion.user.activecode.ActiveCodeController;
import com.cyvenor.fusion.user.activecode.ActiveCodePopupInfo;
import com.cyvenor.fusion.user.activecode.PendingActiveCodeHolder;

/**
 * Shows the activation-code popup after the popup delay, on the main looper. The popup taken from
 * PendingActiveCodeHolder is kept until an activation ends with 0 or the session ends; any other
 * result starts the timer again while popups are enabled.
 */
public class PopupScheduler {

    /**
     * Holder idiom: the instance is built on the first getInstance call, and class loading
     * provides the locking.
     */
    private static class SingletonHolder {
        private static final PopupScheduler INSTANCE = new PopupScheduler();
    }

    /**
     * Bound to the main looper, so popupTask, and with it showPopup, always runs on the main
     * thread, whichever thread starts the timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable popupTask = new Runnable() {
        @Override
        public void run() {
            showPopup();
        }
    };
    /**
     * volatile, so a value set on any thread is seen by the main-thread reads in showPopup and in
     * the result listener.
     */
    private volatile boolean popupEnabled = false;
    private volatile long popupDelayMillis = 0L;
    private ActiveCodePopupInfo popupInfo;

    private PopupScheduler() {
    }

    public static PopupScheduler getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The int is used as milliseconds as it stands, so 30000 means 30 seconds.
     */
    public void setPopupDelay(int delay) {
        setPopupDelayMillis(delay);
    }

    public void setPopupDelayMillis(long delayMillis) {
        popupDelayMillis = delayMillis;
    }

    public void setPopupEnabled(boolean enabled) {
        popupEnabled = enabled;
    }

    public void startPopupTimer() {
        // Removing first stops a second start from queueing a second run; the delay counts again
        // from now.
        handler.removeCallbacks(popupTask);
        handler.postDelayed(popupTask, popupDelayMillis);
    }

    public void stopPopupTimer() {
        handler.removeCallbacks(popupTask);
    }

    /**
     * The session ended: stops the timer and drops the kept and the pending popup.
     */
    public void clear() {
        stopPopupTimer();
        popupInfo = null;
        // Called only to empty the holder; the popup it returns is dropped.
        PendingActiveCodeHolder.getInstance().takePending();
    }

    private void showPopup() {
        // A disabled run ends here without taking the pending popup, so the popup stays in the
        // holder for a later run.
        if (!popupEnabled) {
            return;
        }
        ActiveCodePopupInfo pending = PendingActiveCodeHolder.getInstance().takePending();
        // A newly pending popup replaces the kept one; with none pending, the kept one is shown
        // again.
        if (pending != null) {
            popupInfo = pending;
        }
        if (popupInfo == null) {
            return;
        }
        // The timer is not restarted until the result arrives, so this scheduler never has more
        // than one queued run per activation.
        ActiveCodeController.getInstance().activate(MangoMiddleware.getInstance().getActivity(), popupInfo,
                new ActiveCodeController.ActiveCodeResultListener() {
                    @Override
                    public void onResult(int code, String msg) {
                        if (code == 0) {
                            popupInfo = null;
                        } else if (popupEnabled) {
                            startPopupTimer();
                        }
                    }
                });
    }
}
