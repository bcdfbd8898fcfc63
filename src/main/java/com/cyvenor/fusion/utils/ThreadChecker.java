/*
 * Reports whether the caller runs on the main thread, printing a stack trace when it does not.
 */
package com.cyvenor.fusion.utils;

import android.os.Looper;

import com.cyvenor.fusion.common.annotation.KeepIt;

public class ThreadChecker {

    private static final String TAG = ThreadChecker.class.getSimpleName();

    @KeepIt
    public static boolean check() {
        try {
            if (!isMainThread()) {
                // The exception is thrown and caught at once only so printStackTrace shows the
                // calling path; the method then returns false instead of failing.
                throw new RuntimeException("main thread checker failure");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @KeepIt
    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

}
