/*
 * Loads the agreement texts, builds the agreement window and reports the player's answer through
 * Callback. initialize must run before showDialog, because the texts are read from string
 * resources by name and stay null until then. Each button dismisses the window and calls the
 * callback once, with true or false. Links in the message go to the system browser through an
 * ACTION_VIEW intent. destroy drops the window and the activity, after which links do nothing.
 */
package com.cyvenor.fusion.privacy;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cyvenor.fusion.common.DynamicResources;
import com.cyvenor.fusion.widget.AgreementTextView;
import com.cyvenor.fusion.widget.AgreementWindowDialog;

/**
 * The privacy agreement shown before the platform SDK starts. Its links open in a browser.
 */
public class Agreement {

    private Activity activity;
    /**
     * The last window built by showDialog, kept only so destroy can dismiss it.
     */
    private AgreementWindowDialog dialog;

    private String title;
    private String message;
    private String agree;
    private String disagree;

    public interface Callback {

        void onResult(boolean confirmed);

    }

    public Agreement(Activity activity) {
        this.activity = activity;
    }

    public void initialize() {
        title = text("mango_fusion_agreement_title");
        message = text("mango_fusion_agreement_message");
        agree = text("mango_fusion_agreement_agree");
        disagree = text("mango_fusion_agreement_disagree");
    }

    public void showDialog(final Callback callback) {
        final AgreementWindowDialog window = new AgreementWindowDialog(activity, false);
        // Each call replaces this field, so destroy reaches only the newest window.
        dialog = window;
        window.setTitle(title);
        window.setMessage(message, new AgreementTextView.LinkClickListener() {
            @Override
            public void onLinkClick(String url) {
                openBrowser(url);
            }
        });
        window.setPositiveButton(agree, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is dismissed before the callback, so it is already gone when the
                // answer is handled.
                window.dismiss();
                callback.onResult(true);
            }
        });
        window.setNegativeButton(disagree, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
                callback.onResult(false);
            }
        });
    }

    public void destroy() {
        // Removing a view that is already detached does nothing, so this is safe after an answer.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        // With the activity cleared, later link clicks return early in openBrowser, and initialize
        // would throw a NullPointerException in text.
        activity = null;
    }

    private String text(String name) {
        // Looks the id up by name through DynamicResources, then reads the string for it.
        return activity.getString(DynamicResources.string(activity, name));
    }

    private void openBrowser(String url) {
        // Read once into a local, so the null check and the start use the same reference.
        Activity current = activity;
        if (current == null) {
            return;
        }
        try {
            current.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

}
