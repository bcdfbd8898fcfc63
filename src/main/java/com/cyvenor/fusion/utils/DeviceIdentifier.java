/*
 * Reads device identifiers and notifies one caller once three separate signals have arrived:
 * DeviceIDUtils calling onObtainOAIDCompleted, the MSA provider reporting ready, and a background
 * thread having run. Each signal sets its own flag and calls checkReady, so whichever arrives last
 * posts the stored callback through the middleware, and getAndSet hands it to only one post. The
 * getters just delegate to DeviceIDUtils or MSAProvider and don't wait for init.
 */
package com.cyvenor.fusion.utils;

import android.app.Activity;
import android.content.Context;

import com.cyvenor.fusion.MangoMiddleware;
import com.cyvenor.fusion.common.DeviceIDUtils;
import com.cyvenor.fusion.common.MSAProvider;
import com.cyvenor.fusion.common.annotation.KeepIt;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

public class DeviceIdentifier {

    private static final String TAG = DeviceIdentifier.class.getSimpleName();

    /**
     * Set only inside the runnable posted by checkReady, so init keeps taking its full path until
     * that post has run.
     */
    private volatile AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * Guards the MSA step: the first unregisterObserver call flips it and does the work, and later
     * calls from onReady or the sync check do nothing.
     */
    private volatile AtomicBoolean observerDone = new AtomicBoolean(false);

    private volatile AtomicBoolean oaidReady = new AtomicBoolean(false);

    private volatile AtomicBoolean threadReady = new AtomicBoolean(false);

    /**
     * Holds at most one pending callback; a later init replaces an earlier one that has not yet
     * been taken.
     */
    private final AtomicReference<InitCallback> callback = new AtomicReference<InitCallback>();

    /**
     * Set to null after unregistering, so the provider is asked to drop it at most once.
     */
    private MsaObserver msaObserver = new MsaObserver();

    @KeepIt
    private DeviceIdentifier() {
    }

    private static class Holder {

        private static final DeviceIdentifier INSTANCE = new DeviceIdentifier();

    }

    private static class MsaObserver implements MSAProvider.IMSAProviderObserver {

        @Override
        public void onReady() {
            DeviceIdentifier.getInstance().unregisterObserver("observer");
        }

    }

    private void unregisterObserver(String target) {
        if (observerDone.compareAndSet(false, true)) {
            // Checks readiness before unregistering, since this call may set the last of the three
            // flags.
            checkReady();
            if (msaObserver != null) {
                MSAProvider.getInstance().asyncUnregister(msaObserver);
                msaObserver = null;
            }
        }
    }

    private void checkReady() {
        if (observerDone.get() && oaidReady.get() && threadReady.get()) {
            // Posted through the middleware with zero delay rather than called directly, so the
            // callback is not run on whichever thread set the last flag. The callback is taken
            // here, so when two threads both see every flag set only one post carries it.
            final InitCallback target = callback.getAndSet(null);
            MangoMiddleware.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initialized.compareAndSet(false, true);
                    if (target != null) {
                        target.onComplete();
                    }
                }
            }, 0);
        }
    }

    @KeepIt
    public static DeviceIdentifier getInstance() {
        return Holder.INSTANCE;
    }

    public interface InitCallback {

        void onComplete();

    }

    public String getOaid() {
        return DeviceIDUtils.getInstance().getOAID();
    }

    public String getUniqueId(Context context) {
        return DeviceIDUtils.getInstance().getUniqueId(context);
    }

    public void init(Activity activity, InitCallback callback) {
        // Once initialized, every step is done and the callback passed in this time is posted at
        // once.
        if (initialized.get()) {
            this.callback.set(callback);
            checkReady();
        } else {
            this.callback.set(callback);

            // The listener only marks the OAID flag; the identifier itself is read later through
            // getOaid.
            DeviceIDUtils.getInstance().init(activity, new DeviceIDUtils.IDeviceIDListener() {
                @Override
                public void onObtainOAIDCompleted() {
                    oaidReady.compareAndSet(false, true);
                    checkReady();
                }
            });

            // register msa callback
            MSAProvider.getInstance().register(msaObserver);
            MSAProvider.getInstance().init(activity.getApplicationContext());
            // If the provider already reports ready right after init, the MSA step completes here
            // instead of waiting for onReady.
            if (MSAProvider.getInstance().isReady()) {
                DeviceIdentifier.getInstance().unregisterObserver("sync");
            }

            // mark the background step as done from a separate thread
            Runnable worker = new Runnable() {
                @Override
                public void run() {
                    threadReady.compareAndSet(false, true);
                    checkReady();
                }
            };
            // The worker does nothing but set its flag, so this step finishes as soon as the new
            // thread runs.
            Thread thread = new Thread(worker);
            thread.start();
        }
    }

    public String getAndroidId() {
        return DeviceIDUtils.getInstance().getAndroidId();
    }

    public String getWidevineId() {
        return DeviceIDUtils.getInstance().getWidevineId();
    }

    public String getPseudoId() {
        return DeviceIDUtils.getInstance().getPseudoId();
    }

    public String getMsaOaid() {
        return MSAProvider.getInstance().getOAID();
    }

}
