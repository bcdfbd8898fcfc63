/*
 * Shows a prompt in its own activity. showPrompt or showSinglePrompt packs the texts, gravity and
 * button mode into the intent and parks the listener in a static field. onCreate moves the
 * listener into the instance and clears the static field. Only one listener can wait at a time, so
 * a second prompt started before the first activity is created replaces the first one's listener.
 * A click answers 0 for positive or 1 for negative, always with stage 0 and null data, and then
 * closes the activity.
 */
package com.cyvenor.fusion.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cyvenor.fusion.common.DynamicResources;

import java.util.Map;

/**
 * A prompt with one or two buttons. Texts travel in the intent; the listener waits in a static
 * field until the activity is created.
 */
public class PromptActivity extends Activity {

    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_MESSAGE = "message";
    private static final String EXTRA_GRAVITY = "gravity";
    private static final String EXTRA_POSITIVE = "positive";
    private static final String EXTRA_NEGATIVE = "negative";
    private static final String EXTRA_SINGLE = "single";

    /**
     * Hand-off slot between start and onCreate; static because the listener is not put into the
     * intent.
     */
    private static PromptListener pendingListener;

    private PromptListener listener;

    public interface PromptListener {

        void onResult(Activity context, int which, int stage, Map<String, String> data);

    }

    public static void showPrompt(Activity context, String title, String message, int gravity, String positive, String negative, PromptListener listener) {
        start(context, title, message, gravity, positive, negative, false, listener);
    }

    public static void showSinglePrompt(Activity context, String title, String message, int gravity, String positive, PromptListener listener) {
        start(context, title, message, gravity, positive, null, true, listener);
    }

    private static void start(Activity context, String title, String message, int gravity, String positive, String negative, boolean single, PromptListener listener) {
        // Set before startActivity, so the listener is ready whenever onCreate runs.
        pendingListener = listener;
        Intent intent = new Intent(context, PromptActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_GRAVITY, gravity);
        intent.putExtra(EXTRA_POSITIVE, positive);
        // Null for a single prompt, where it is never read.
        intent.putExtra(EXTRA_NEGATIVE, negative);
        intent.putExtra(EXTRA_SINGLE, single);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = pendingListener;
        // Cleared at once, so the class no longer holds the listener after this activity takes it.
        pendingListener = null;

        // The layout and view ids are looked up by name at runtime, so the layout must define
        // prompt_title, prompt_message, prompt_positive and prompt_negative.
        setContentView(DynamicResources.layout(this, "mango_fusion_prompt"));
        Intent intent = getIntent();

        ((TextView) findViewById(DynamicResources.id(this, "prompt_title"))).setText(intent.getStringExtra(EXTRA_TITLE));
        TextView messageView = findViewById(DynamicResources.id(this, "prompt_message"));
        messageView.setText(intent.getStringExtra(EXTRA_MESSAGE));
        // Falls back to the view's own gravity only when the extra is absent; start always puts
        // one.
        messageView.setGravity(intent.getIntExtra(EXTRA_GRAVITY, messageView.getGravity()));

        Button positiveButton = findViewById(DynamicResources.id(this, "prompt_positive"));
        positiveButton.setText(intent.getStringExtra(EXTRA_POSITIVE));
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(0);
            }
        });

        Button negativeButton = findViewById(DynamicResources.id(this, "prompt_negative"));
        // Single prompts hide the negative button and give it no click listener.
        if (intent.getBooleanExtra(EXTRA_SINGLE, false)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(intent.getStringExtra(EXTRA_NEGATIVE));
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answer(1);
                }
            });
        }
    }

    private void answer(int which) {
        // Taken once, so a second click before the activity closes answers nothing.
        PromptListener target = listener;
        listener = null;
        if (target != null) {
            target.onResult(this, which, 0, null);
        }
        // finish runs even when no listener is left.
        finish();
    }

}
