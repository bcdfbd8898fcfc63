package com.cyvenor.fusion.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * No MSA provider exists on this host: init only marks it ready and tells the observers, and the
 * OAID is always "".
 */
public class MSAProvider {

    private static final MSAProvider INSTANCE = new MSAProvider();

    private final List<IMSAProviderObserver> observers = new CopyOnWriteArrayList<>();

    /**
     * Volatile so isReady on any thread sees the value that init set.
     */
    private volatile boolean ready;

    public interface IMSAProviderObserver {

        void onReady();

    }

    private MSAProvider() {
    }

    public static MSAProvider getInstance() {
        return INSTANCE;
    }

    public void register(IMSAProviderObserver observer) {
        // The same observer is registered once only; null is ignored.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Safe from any thread, also from inside onReady.
     */
    public void asyncUnregister(IMSAProviderObserver observer) {
        observers.remove(observer);
    }

    public void init(Context context) {
        // Set before the post, so isReady is already true inside every onReady and on the calling
        // thread right after init returns.
        ready = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The copy-on-write list iterates over a snapshot, so an observer removed inside
                // onReady is still visited in this round, and each init call runs one more round.
                for (IMSAProviderObserver observer : observers) {
                    observer.onReady();
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public String getOAID() {
        return "";
    }

}
