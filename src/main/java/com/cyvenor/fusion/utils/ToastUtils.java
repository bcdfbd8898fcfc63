/*
 * Shows custom-layout toasts from any thread, first moving calls from threads without a Looper
 * onto the main thread. The shared lastMessage drops a repeat of the text just shown until a timer
 * clears it after about the toast's duration, and currentToast always points at the latest toast.
 * On API 25 the toast's internal handler is swapped for one that catches dispatch exceptions.
 */
package com.cyvenor.fusion.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvenor.fusion.common.ContextProvider;
import com.cyvenor.fusion.common.DynamicResources;

import java.lang.reflect.Field;

public class ToastUtils {

    private static Toast currentToast;

    /**
     * Last text shown; equal text is skipped until scheduleReset clears this, while different text
     * shows at once and takes its place.
     */
    private static String lastMessage;

    /**
     * Toast needs a Looper on the calling thread. showInternal hands threads without one to the
     * main thread first, as a prepared Looper would never loop there. Null is returned if preparing
     * fails, and the caller then shows nothing.
     */
    private static Looper ensureLooper() {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            try {
                Looper.prepare();
                looper = Looper.myLooper();
            } catch (Exception e) {
                e.printStackTrace();
                looper = null;
            }
        }
        return looper;
    }

    /**
     * With one interval equal to the whole duration, the timer does its work only in onFinish; it
     * needs a Looper on the creating thread, which showInternal guarantees. Zero or negative
     * durations start no timer, so lastMessage then stays until different text replaces it.
     */
    private static void scheduleReset(long duration) {
        if (duration > 0) {
            new CountDownTimer(duration, duration) {

                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    lastMessage = null;
                }

            }.start();
        }
    }

    public static void show(String message) {
        showDefault(message, Toast.LENGTH_SHORT);
    }

    public static void show(String message, int duration) {
        showDefault(message, duration);
    }

    @SuppressLint("InflateParams")
    private static void showDefault(String message, int duration) {
        // -1 keeps the layout's own text gravity; showAt then uses the dark layout and a 300 px
        // bottom offset.
        showAt(message, -1, duration);
    }

    @SuppressLint("InflateParams")
    private static void showAt(String message, int gravity, int duration) {
        showInternal(message, gravity, true, 300, duration);
    }

    public static void show(String message, int gravity, boolean darkMode, int offsetY, int duration) {
        showInternal(message, gravity, darkMode, offsetY, duration);
    }

    @SuppressLint("InflateParams")
    private static void showInternal(String message, int gravity, boolean darkMode, int offsetY, int duration) {
        // On a thread without a Looper neither the toast nor its reset timer would ever run.
        if (Looper.myLooper() == null) {
            // Posting reruns the whole method on the main thread, which has a Looper, so this
            // branch is taken at most once per call.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showInternal(message, gravity, darkMode, offsetY, duration);
                }
            });
            return;
        }
        // Null or empty text shows nothing, and so does text equal to lastMessage; e.g.
        // show("Saved") twice within two seconds displays one toast.
        if (!TextUtils.isEmpty(message) && !TextUtils.equals(message, lastMessage)) {
            Context applicationContext = ContextProvider.getApplicationContext();
            if (ensureLooper() != null) {
                // The layout and the tvToast id are looked up by name at run time; darkMode picks
                // the black layout, otherwise the white one.
                View view = LayoutInflater.from(applicationContext).inflate(DynamicResources.layout(applicationContext, darkMode ? "mango_fusion_toast_black" : "mango_fusion_toast_white"), null);
                TextView textView = view.findViewById(DynamicResources.id(applicationContext, "tvToast"));
                if (gravity != -1) {
                    textView.setGravity(gravity);
                }
                textView.setText(message);

                currentToast = new Toast(applicationContext);
                try {
                    // Places the toast at the bottom, lifted offsetY pixels, with no horizontal
                    // offset.
                    currentToast.setGravity(Gravity.BOTTOM, 0, offsetY);
                } catch (Exception ignore) {
                    // gravity is optional, keep the default position
                }
                currentToast.setDuration(duration);
                currentToast.setView(view);

                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    // wrap the toast's internal handler so exceptions during dispatch are caught
                    ToastHandlerHook.install(currentToast);
                }
                currentToast.show();
                lastMessage = message;
                // Start timer
                if (duration == Toast.LENGTH_SHORT) {
                    scheduleReset(2000);
                } else if (duration == Toast.LENGTH_LONG) {
                    scheduleReset(3500);
                } else {
                    // Any other value is taken as milliseconds, e.g. 5000 clears lastMessage after
                    // five seconds, while the two constants above, being flags, map to 2000 and
                    // 3500 ms.
                    scheduleReset(duration);
                }
            }
        }
    }

    /**
     * Looks up Toast's private mTN object and its mHandler field by reflection once, when the
     * class is first used; if a lookup fails the fields stay null and install only prints the
     * resulting exception.
     */
    static class ToastHandlerHook {

        private static Field tnField;
        private static Field handlerField;

        static {
            try {
                tnField = Toast.class.getDeclaredField("mTN");
                tnField.setAccessible(true);
                handlerField = tnField.getType().getDeclaredField("mHandler");
                handlerField.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void install(Toast toast) {
            try {
                Object tn = tnField.get(toast);
                Handler preHandler = (Handler) handlerField.get(tn);
                // The replacement uses the current thread's Looper through Handler's default
                // constructor and keeps the old handler to forward messages to.
                handlerField.set(tn, new WrappedHandler(preHandler));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        static class WrappedHandler extends Handler {

            private Handler delegate;

            public WrappedHandler(Handler delegate) {
                this.delegate = delegate;
            }

            @Override
            public void dispatchMessage(Message msg) {
                try {
                    // For messages without a callback, dispatchMessage ends in handleMessage,
                    // which forwards to the original handler; an exception thrown there is printed
                    // instead of reaching the Looper.
                    super.dispatchMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleMessage(Message msg) {
                delegate.handleMessage(msg);
            }

        }

    }

}
