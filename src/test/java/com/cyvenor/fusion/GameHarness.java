/*
 * Plays the game's side in tests. It builds a Robolectric activity, points the middleware's
 * ServerUrl at a FusionServer started once per JVM, and records every listener result as
 * code|message|data. Tests drive the middleware through it and wait with await, which advances the
 * main looper's clock while real time passes, so both posted work and network replies make
 * progress. initialize and login chain the usual first steps.
 */
package com.cyvenor.fusion;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.cyvenor.fusion.common.DynamicResources;

import fusionserver.FusionServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/**
 * The game's side in tests: a plain activity, a listener that records every result, and the
 * fusion server stand-in that ServerUrl points at.
 */
public class GameHarness implements IMangoListener {

    /**
     * Static, so all tests in one JVM share one running server; nothing here stops it.
     */
    public static FusionServer server;

    /**
     * Copy-on-write, because results may arrive on other threads while a test iterates over them
     * in find.
     */
    public final List<String> results = new CopyOnWriteArrayList<String>();
    public final Activity activity;

    public GameHarness() throws Exception {
        if (server == null) {
            server = new FusionServer(MangoMiddleware.getInstance().getAppKey());
            server.start();
        }
        // Set on every construction, before any request this harness triggers.
        MangoMiddleware.getInstance().getMangoParameters().setProperty("ServerUrl", server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Override
    public void onResult(int code, String message, String data) {
        results.add(code + "|" + message + "|" + data);
    }

    /**
     * Runs the main looper, 100 ms of its clock at a time, until the condition holds (10 s at most).
     */
    public static void await(BooleanSupplier condition) {
        // The 10 s limit is wall-clock time, not looper time; each pass advances the looper by 100
        // ms.
        long end = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep gives background threads, such as network calls, time to
                // deliver their replies.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits for the first result with that code and returns it as "code|message|data".
     */
    public String await(final int code) {
        await(() -> find(code) != null);
        return find(code);
    }

    public String find(int code) {
        for (String result : results) {
            // The trailing bar stops a code from matching a longer one, for example 20000 against
            // "200001|...".
            if (result.startsWith(code + "|")) {
                return result;
            }
        }
        return null;
    }

    public View view(String id) {
        return activity.getWindow().getDecorView().findViewById(DynamicResources.id(activity, id));
    }

    /**
     * Clicks a button once it shows.
     */
    public void click(final String id) {
        // The view is looked up on each pass, because it exists only once the dialog shows.
        await(() -> view(id) != null && view(id).isShown());
        view(id).performClick();
    }

    /**
     * Clicks the agreement button to agree or decline, then waits for result 100001 or 100003.
     */
    public String initialize(boolean agree) {
        results.clear();
        MangoMiddleware.getInstance().initialize(activity, this);
        click(agree ? "btn_positive" : "btn_negative");
        await(() -> find(100001) != null || find(100003) != null);
        // Results were cleared first, so this is the first result recorded during this initialize.
        return results.get(0);
    }

    public String login() {
        initialize(true);
        MangoMiddleware.getInstance().login(activity);
        // Waits for 200001, the result these tests take as a successful login, and returns it.
        return await(200001);
    }
}
