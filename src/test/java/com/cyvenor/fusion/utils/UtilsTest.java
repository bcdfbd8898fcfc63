/*
 * Tests the utils package under Robolectric, each test using a fresh plain Activity from setUp as
 * its context: the prompt activity reached through PromptUtils, toast de-duplication,
 * DeviceIdentifier callbacks, and small helpers for colors, drawables, preferences, thread checks
 * and Tracker. Where the code under test posts or delays work, main-looper time is advanced by
 * hand.
 */
package com.cyvenor.fusion.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cyvenor.fusion.GameHarness;
import com.cyvenor.fusion.activity.PromptActivity;
import com.cyvenor.fusion.common.DynamicResources;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Shows a one-button prompt when single is true and a two-button one otherwise, then returns
     * the PromptActivity built from the intent that PromptUtils started, because Robolectric
     * records started activities instead of launching them.
     */
    private Activity open(List<String> answers, boolean single) {
        PromptUtils.SimplePromptListener listener = new PromptUtils.SimplePromptListener() {
            @Override
            public void onPositive(Activity context) {
                answers.add("positive");
            }

            @Override
            public void onNegative(Activity context) {
                answers.add("negative");
            }
        };
        if (single) {
            PromptUtils.show(activity, "T", "M", "OK", listener);
        } else {
            PromptUtils.show(activity, "T", "M", Gravity.CENTER, "Yes", "No", listener);
        }
        return Robolectric.buildActivity(PromptActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private TextView view(Activity prompt, String id) {
        // Views are looked up by name through DynamicResources rather than through R ids.
        return prompt.findViewById(DynamicResources.id(prompt, id));
    }

    @Test
    public void promptShowsTextsAndAnswers() {
        List<String> answers = new ArrayList<String>();
        Activity prompt = open(answers, false);
        assertEquals("T", view(prompt, "prompt_title").getText().toString());
        assertEquals("M", view(prompt, "prompt_message").getText().toString());
        assertEquals(Gravity.CENTER, view(prompt, "prompt_message").getGravity());
        assertEquals("Yes", view(prompt, "prompt_positive").getText().toString());
        assertEquals("No", view(prompt, "prompt_negative").getText().toString());
        view(prompt, "prompt_negative").performClick();
        assertEquals("[negative]", answers.toString());
        // The negative button both reports its answer and finishes the prompt.
        assertTrue(prompt.isFinishing());

        Activity single = open(answers, true);
        assertEquals("OK", view(single, "prompt_positive").getText().toString());
        // A single-button prompt hides the negative button.
        assertEquals(View.GONE, view(single, "prompt_negative").getVisibility());
        view(single, "prompt_positive").performClick();
        view(single, "prompt_positive").performClick();
        // answers is shared by both prompts, and the second positive click adds nothing, so each
        // prompt answers only once.
        assertEquals("[negative, positive]", answers.toString());
    }

    @Test
    public void toastShowsTextAndDropsRepeat() throws Exception {
        ToastUtils.show("hello");
        ToastUtils.show("hello");
        ShadowLooper.idleMainLooper();
        // The same text twice in a row gives only one toast.
        assertEquals(1, ShadowToast.shownToastCount());
        View view = ShadowToast.getLatestToast().getView();
        // The toast is a custom view whose tvToast text shows the message.
        assertEquals("hello", ((TextView) view.findViewById(DynamicResources.id(activity, "tvToast"))).getText().toString());

        // after its display time the text shows again, also when sent from a thread without a Looper
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread thread = new Thread(() -> ToastUtils.show("hello"));
        thread.start();
        thread.join();
        // The toast count is 1 at the start, 2 from the thread at 2 s and 3 from the main-thread
        // call at 5 s, each sent after the previous one's display time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ToastUtils.show("hello");
        ShadowLooper.idleMainLooper();
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void deviceIdentifierCallsEachCallbackOnce() {
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        AtomicInteger third = new AtomicInteger();
        DeviceIdentifier identifier = DeviceIdentifier.getInstance();
        identifier.init(activity, first::incrementAndGet);
        assertEquals(0, first.get());
        GameHarness.await(() -> first.get() == 1);
        // The callback does not run during init itself, only later, and only once.
        ShadowLooper.idleMainLooper();
        assertEquals(1, first.get());
        identifier.init(activity, second::incrementAndGet);
        identifier.init(activity, third::incrementAndGet);
        ShadowLooper.idleMainLooper();
        // Later init calls each fire their own callback once, and the first callback does not run
        // again.
        assertEquals("111", "" + first + second + third);
        // No OAID is available here, so it reads empty, while the unique id is 32 characters long.
        assertEquals("", identifier.getOaid());
        assertEquals(32, identifier.getUniqueId(activity).length());
    }

    @Test
    public void smallUtilities() throws Exception {
        assertEquals(Color.RED, ColorParser.parseColorOrDefault("#ff0000", 7));
        // Unparseable and null strings both give the default.
        assertEquals(7, ColorParser.parseColorOrDefault("nope", 7));
        assertEquals(7, ColorParser.parseColorOrDefault(null, 7));

        GradientDrawable drawable = DrawableUtils.createRoundedBackground(activity, Color.RED, 10);
        int radius = DynamicResources.dip2px(activity, 10);
        // Eight radii, an x and a y for each corner, all equal to 10 dp converted to pixels.
        assertEquals(8, drawable.getCornerRadii().length);
        for (float r : drawable.getCornerRadii()) {
            assertEquals(radius, r, 0f);
        }
        assertEquals(Color.RED, drawable.getColor().getDefaultColor());
        View view = new View(activity);
        DrawableUtils.setBackground(view, drawable);
        // setBackground must set the very same drawable object.
        assertTrue(view.getBackground() == drawable);

        // An unset key reads false.
        assertFalse(PreferenceUtils.getBoolean(activity, "k"));
        PreferenceUtils.putBoolean(activity, "k", true);
        assertTrue(PreferenceUtils.getBoolean(activity, "k"));

        // ThreadChecker.check returns true on the test's main thread and false on a new thread.
        assertTrue(ThreadChecker.check());
        AtomicBoolean other = new AtomicBoolean(true);
        Thread thread = new Thread(() -> other.set(ThreadChecker.check()));
        thread.start();
        thread.join();
        assertFalse(other.get());

        // Tracker.process gives a 32-character lowercase hex digest for this input.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Tracker.process("abc"));
    }
}
