/*
 * Drives the SDK end to end from a Robolectric test against a local fusion server. It points the
 * middleware's ServerUrl at the server and builds a game activity whose onCreate initializes the
 * SDK. Each step is then run, and the main looper is spun until the listener has recorded that
 * step's success or failure code. The static codes list is shared between the activity's listener
 * and waitFor. The static deadline bounds the whole run, so every loop throws after about a minute
 * without an answer, and the server is stopped in finally even then.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.cyvenor.fusion.IMangoListener;
import com.cyvenor.fusion.MangoMiddleware;
import com.cyvenor.fusion.common.DynamicResources;
import com.cyvenor.fusion.parameters.ExtraDataParameters;
import com.cyvenor.fusion.parameters.PaymentParameters;

import fusionserver.FusionServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The host game's part, run under Robolectric: the app starts from the manifest, a plain game
 * activity initializes the SDK, and the game logs in, submits its role, pays, logs out and exits.
 * Each answer its listeners receive is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    /**
     * Every code the listener has received, never cleared; each step waits on its own pair of
     * codes, so earlier codes never satisfy a later wait.
     */
    private static final List<Integer> codes = new ArrayList<Integer>();
    private static boolean exitAnswered = false;
    /**
     * Fixed once when the class loads, so the minute covers the whole test rather than each wait.
     */
    private static final long deadline = System.currentTimeMillis() + 60000L;

    /**
     * The activity is also the SDK's listener, so every result is printed and its code lands in
     * codes.
     */
    public static class GameActivity extends Activity implements IMangoListener {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            MangoMiddleware.getInstance().initialize(this, this);
        }

        @Override
        public void onResult(int code, String message, String data) {
            System.out.println("onResult: " + code + " | " + message + " | " + data);
            codes.add(code);
        }
    }

    @Test
    public void play() throws Exception {
        // The key comes from the middleware's parameters. The next line changes the same
        // Properties object the middleware reads, and it must run before the activity is built
        // because onCreate starts the settings request.
        FusionServer server = new FusionServer(MangoMiddleware.getInstance().getAppKey());
        server.start();
        MangoMiddleware.getInstance().getMangoParameters().setProperty("ServerUrl", server.url());
        try {
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();

            // The player agrees to the agreement.
            int agree = DynamicResources.id(game, "btn_positive");
            // The agreement button shows up only after queued work has run, so the looper is spun
            // until a view with that id is in the game's window.
            while (game.getWindow().getDecorView().findViewById(agree) == null) {
                runLooper();
            }
            game.getWindow().getDecorView().findViewById(agree).performClick();
            // Init answers 100001 or 100003; either one ends the wait, and the test does not check
            // which.
            waitFor(100001, 100003);

            MangoMiddleware.getInstance().login(game);
            waitFor(200001, 200003);

            ExtraDataParameters role = new ExtraDataParameters();
            role.setDataType(2);
            role.setRoleId("1001");
            role.setRoleName("Hero");
            role.setRoleLevel("1");
            role.setServerId("1");
            role.setServerName("S1");
            // The role is sent under the session's user id, so this step comes after the login
            // wait.
            MangoMiddleware.getInstance().submitExtraData(game, role);

            PaymentParameters payment = new PaymentParameters();
            payment.setCpOrderId("cp-0001");
            payment.setProductId("gem60");
            payment.setProductName("60 gems");
            payment.setPrice("6.00");
            MangoMiddleware.getInstance().pay(game, payment);
            waitFor(700001, 700003);

            MangoMiddleware.getInstance().logout(game);
            waitFor(500001, 500003);

            MangoMiddleware.getInstance().exit(game, exit -> {
                System.out.println("onExitResponse: " + exit);
                exitAnswered = true;
            });
            // Exit answers through IMangoExitListener rather than onResult, so this loop watches
            // the flag the lambda sets.
            while (!exitAnswered) {
                runLooper();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Returns as soon as either code has been seen at any point in the run.
     */
    private static void waitFor(int success, int failure) throws InterruptedException {
        while (!codes.contains(success) && !codes.contains(failure)) {
            runLooper();
        }
    }

    private static void runLooper() throws InterruptedException {
        if (System.currentTimeMillis() > deadline) {
            throw new IllegalStateException("no answer within a minute");
        }
        // Advances the Robolectric main looper's clock by 100 ms, running tasks posted or delayed
        // up to then, such as those from notifyListener. The short real sleep gives work on other
        // threads time to post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(10);
    }
}
