/*
 * Shows an agreement prompt with a title, a message with link callbacks and two buttons by
 * inflating a layout and adding it straight onto the activity's decor view, not by opening a
 * system dialog. The constructor builds the inner DialogView at once. DialogView inflates the
 * layout, looks up its views by resource name and attaches the result, so creating the object puts
 * it on screen. The setters write through to those views, and the button setters depend on the
 * button fields that DialogView fills in. dismiss detaches the inflated view again.
 */
package com.cyvenor.fusion.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvenor.fusion.utils.ResourceHelper;

public class AgreementWindowDialog extends AgreementWindowDialogSupport {

    private Activity activity;
    private DialogView dialogView;

    private CharSequence title;
    private CharSequence message;
    private AgreementTextView.LinkClickListener messageListener;
    private Button positiveButton;
    private Button negativeButton;


    /**
     * @param activity   activity，不能为null
     * @param cancelable 未使用
     */
    public AgreementWindowDialog(Activity activity, boolean cancelable) {
        // DialogView reads this activity as soon as it is built, so a null is rejected here with a
        // clear message rather than failing inside view lookup.
        if (activity == null) {
            throw new NullPointerException("AgreementWindowDialog activity is null.");
        }
        this.activity = activity;

        // Must come after the activity is assigned, because the inner class reads that field while
        // inflating and attaching the layout.
        dialogView = new DialogView();
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * Keeps the title in a field as well as pushing it to the view, and returns this so setTitle
     * and setMessage can be chained.
     */
    public AgreementWindowDialog setTitle(CharSequence title) {
        this.title = title;
        if (dialogView != null) {
            dialogView.setTitleText(title);
        }
        return this;
    }

    /**
     * The listener is handed to AgreementTextView together with the text, which attaches it to the
     * links in the message.
     */
    public AgreementWindowDialog setMessage(CharSequence message, AgreementTextView.LinkClickListener listener) {
        this.message = message;
        this.messageListener = listener;
        if (dialogView != null) {
            dialogView.setMessageText(message, listener);
        }
        return this;
    }

    /**
     * Forces the button visible and sets its text and handler; the field is only non-null after
     * DialogView's constructor has looked it up.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }

    @Override
    public void dismiss() {
        // Removing the view from the decor view is the whole teardown; this object keeps its
        // references and nothing is reported to a listener.
        dialogView.removeFromWindow();
    }

    private class DialogView {

        private final ViewGroup rootView;
        private final View contentView;

        private LinearLayout backgroundLayout;
        private TextView titleView;
        private AgreementTextView messageView;

        private DialogView() {
            // Using the decor view as the parent lets the overlay cover the whole window,
            // including any area outside the activity's content view.
            rootView = (ViewGroup) activity.getWindow().getDecorView();
            // The layout is found by name through ResourceHelper and inflated with no parent, so
            // it only becomes visible at the addView below.
            contentView = LayoutInflater.from(activity).inflate(ResourceHelper.getIdentifier(activity,
                    "R.layout.mango_fusion_plugin_agreement"), null);

            backgroundLayout = contentView.findViewById(ResourceHelper.getIdentifier(activity,
                    "R.id.material_background"));
            titleView = contentView.findViewById(ResourceHelper.getIdentifier(activity, "R.id.title"));
            messageView = contentView.findViewById(ResourceHelper.getIdentifier(activity, "R.id.message"));
            positiveButton = contentView.findViewById(ResourceHelper.getIdentifier(activity, "R.id.btn_positive"));
            negativeButton = contentView.findViewById(ResourceHelper.getIdentifier(activity, "R.id.btn_negative"));

            // The cast assumes the background sits in a RelativeLayout. In landscape it takes
            // 51.8% of the screen width; e.g. 2400 px gives (int)(2400 * 0.518) = 1243 px, while
            // portrait keeps the layout's own width.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) backgroundLayout.getLayoutParams();
            if (layoutParams != null) {
                Resources resources = getActivity().getResources();
                if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutParams.width = (int) (resources.getDisplayMetrics().widthPixels * 0.518);
                }
            }

            contentView.setBackgroundResource(ResourceHelper.getIdentifier(activity,
                    "R.drawable.mango_fusion_plugin_agreement_dialog_window"));

            // Makes the message view take touches and focus so its link callbacks can be reached.
            messageView.setClickable(true);
            messageView.setFocusable(true);

            if (title != null) {
                setTitleText(title);
            }
            if (message != null) {
                setMessageText(message, messageListener);
            }

            // Focus is requested before attaching so the overlay takes input. Any exception here
            // is only printed, which leaves the dialog unattached.
            try {
                contentView.setFocusable(true);
                contentView.setClickable(true);
                contentView.setFocusableInTouchMode(true);
                contentView.requestFocus();
                contentView.requestFocusFromTouch();

                rootView.addView(contentView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        public void removeFromWindow() {
            rootView.removeView(contentView);
        }

        public void setTitleText(CharSequence sequence) {
            titleView.setText(sequence);
        }

        public void setMessageText(CharSequence sequence, AgreementTextView.LinkClickListener listener) {
            messageView.setAgreementText(sequence, listener);
        }
    }
}
