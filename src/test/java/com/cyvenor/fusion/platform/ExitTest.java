/*
 * Runs the exit flow through the UCGameSdk default instance. It does an early login, a real login,
 * then two exit calls whose answers are collected, and finally checks that a login is ignored
 * after the confirmed exit.
 */
package com.cyvenor.fusion.platform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.uc.gamesdk.UCGameSdk;

import com.cyvenor.fusion.GameHarness;
import com.cyvenor.fusion.MangoMiddleware;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void exitCancelledThenConfirmed() throws Exception {
        GameHarness game = new GameHarness();
        // This class's only test: nothing has initialized yet, and a login answers without throwing.
        MangoMiddleware.getInstance().login(game.activity);
        game.login();
        final List<Boolean> answers = new CopyOnWriteArrayList<Boolean>();
        // Primes the SDK's next answer; with it, the first exit reports false and the second true.
        UCGameSdk.defaultSdk().setNextAnswer(16);
        MangoMiddleware.getInstance().exit(game.activity, answers::add);
        // Each exit is awaited on its own, so the answers keep their order.
        GameHarness.await(() -> answers.size() == 1);
        MangoMiddleware.getInstance().exit(game.activity, answers::add);
        GameHarness.await(() -> answers.size() == 2);
        assertEquals("[false, true]", answers.toString());

        // After the exit, logins are ignored.
        game.results.clear();
        MangoMiddleware.getInstance().login(game.activity);
        // A full second of looper time lets any posted login result arrive before the results are
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, game.results.size());
    }
}
