/*
 * Shows agreement text. A plain string is parsed as HTML, and every URL span is replaced by a
 * clickable span that passes the link's URL to a listener. setAgreementText sets the text and the
 * movement method together, so that call is what makes the links respond.
 */
package com.cyvenor.fusion.widget;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A TextView whose HTML links call a listener instead of opening themselves.
 */
public class AgreementTextView extends TextView {

    public interface LinkClickListener {

        void onLinkClick(String url);

    }

    public AgreementTextView(Context context) {
        super(context);
    }

    public AgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("deprecation")
    public void setAgreementText(CharSequence text, final LinkClickListener listener) {
        // Spanned text is used as given and not parsed again; null becomes an empty string.
        Spanned spanned = text instanceof Spanned ? (Spanned) text : Html.fromHtml(text == null ? "" : text.toString());
        SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
        // getSpans returns an array, so removing spans inside the loop does not disturb it. The
        // new span reuses the old start, end and flags, so it covers the same characters.
        for (final URLSpan span : builder.getSpans(0, builder.length(), URLSpan.class)) {
            int start = builder.getSpanStart(span);
            int end = builder.getSpanEnd(span);
            int flags = builder.getSpanFlags(span);
            builder.removeSpan(span);
            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // With no listener the link can still be tapped, but nothing happens.
                    if (listener != null) {
                        listener.onLinkClick(span.getURL());
                    }
                }
            }, start, end, flags);
        }
        setText(builder);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

}
