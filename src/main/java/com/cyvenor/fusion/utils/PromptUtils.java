/*
 * Shows prompts through PromptActivity and supplies a listener base class that turns the numeric
 * button result into positive, negative and neutral callbacks.
 */
package com.cyvenor.fusion.utils;

import android.app.Activity;
import android.view.Gravity;

import com.cyvenor.fusion.activity.PromptActivity;

import java.util.Map;

public class PromptUtils {

    public static void show(Activity context, String title, String message, int gravity, String positive, String negative, SimplePromptListener listener) {
        PromptActivity.showPrompt(context, title, message, gravity, positive, negative, listener);
    }

    /**
     * Single-button form: the message is aligned to the start and top, and no negative button is
     * passed.
     */
    public static void show(Activity context, String title, String message, String positive, SimplePromptListener listener) {
        PromptActivity.showSinglePrompt(context, title, message, Gravity.START | Gravity.TOP, positive, listener);
    }

    /**
     * Subclasses override only the callbacks they need; the defaults do nothing.
     */
    public static class SimplePromptListener implements PromptActivity.PromptListener {

        @Override
        public void onResult(Activity context, int which, int stage, Map<String, String> data) {
            // Maps which 0, 1 and 2 to positive, negative and neutral; any other value does
            // nothing, and stage and data are always ignored.
            if (which == 0) {
                onPositive(context);
            } else if (which == 1) {
                onNegative(context);
            } else if (which == 2) {
                onNeutral(context);
            }
        }

        public void onPositive(Activity context) {

        }

        public void onNegative(Activity context) {

        }

        public void onNeutral(Activity context) {

        }

    }

}
