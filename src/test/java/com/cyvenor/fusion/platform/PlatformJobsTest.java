/*
 * Drives the platform layer under Robolectric: each test calls MangoMiddleware or the Aligames
 * plugins against the UCGameSdk stub and reads back the result strings that GameHarness collects,
 * shaped as code|message|data. The stub is one static instance shared by every test, so
 * setNextAnswer arms only the next matching call and the role-data list only grows. Tests that
 * work on a session begin with game.login, and the rest start from the fresh GameHarness that
 * setUp builds.
 */
package com.cyvenor.fusion.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.cyvenor.fusion.GameHarness;
import com.cyvenor.fusion.MangoMiddleware;
import com.cyvenor.fusion.common.ContextProvider;
import com.cyvenor.fusion.parameters.ExtraDataParameters;
import com.cyvenor.fusion.parameters.PaymentParameters;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {

    private final MangoMiddleware middleware = MangoMiddleware.getInstance();
    /**
     * defaultSdk returns the stub's single static instance, so its armed answer, account, role
     * list and receivers carry from one call to the next.
     */
    private final UCGameSdk sdk = UCGameSdk.defaultSdk();
    private GameHarness game;

    @Before
    public void setUp() throws Exception {
        game = new GameHarness();
    }

    @Test
    public void appStartAndInitWaitForTheAgreementAndThePlatform() {
        assertEquals("10001", middleware.getAppId());
        assertTrue(ContextProvider.getApplicationContext() instanceof AligamesApplication);

        // Declining with btn_negative is expected to end this first initialize with result code
        // 100001.
        middleware.initialize(game.activity, game);
        game.click("btn_negative");
        game.await(100001);

        // A second initialize shows a view with id message, and until it is answered the results
        // hold only the 100001 from above.
        middleware.initialize(game.activity, game);
        GameHarness.await(() -> game.view("message") != null);
        assertTrue(game.results.toString(), game.results.size() == 1);
        TextView message = (TextView) game.view("message");
        Spanned text = (Spanned) message.getText();
        // Clicking the first link span in the message must start an ACTION_VIEW intent for the
        // agreement page, read back through the activity's shadow.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(message);
        Intent browser = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/agreement", browser.getDataString());
        // Accepting then adds the second result.
        game.click("btn_positive");
        GameHarness.await(() -> game.results.size() == 2);
    }

    @Test
    public void initFailureReachesTheGame() {
        // Armed with event 2, the stub's initSdk delivers "init failed" instead of setting inited,
        // and that text must reach the game after code 100003.
        sdk.setNextAnswer(2);
        assertTrue(game.initialize(true).startsWith("100003|init failed"));
    }

    @Test
    public void loginFailsWhenUninitializedOfflineOrRefused() {
        middleware.initialize(game.activity, game);
        // Logging in before game.initialize(true) has run must fail with 200003 and uninitialized.
        middleware.login(game.activity);
        assertTrue(game.await(200003).startsWith("200003|uninitialized"));

        game.initialize(true);
        // Event 5 makes the stub's login deliver "login failed" instead of a sid, and the game
        // sees an empty data part.
        sdk.setNextAnswer(5);
        middleware.login(game.activity);
        assertEquals("200003|login failed|", game.await(200003));

        game.results.clear();
        ConnectivityManager connectivity = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, login must answer "network is unavailable".
        shadowOf(connectivity).setActiveNetworkInfo(null);
        middleware.login(game.activity);
        assertEquals("200003|network is unavailable|", game.await(200003));
    }

    @Test
    public void logoutAndSwitchLogin() {
        game.login();
        middleware.logout(game.activity);
        assertEquals("500001|logout|", game.await(500001));
        // After logout the middleware token no longer reports success.
        assertFalse(middleware.getMangoToken().isSuccess());

        game.login();
        // Arms event 14 for the next stub logout, which otherwise answers 13, and switchLogin is
        // expected to end with 500003.
        sdk.setNextAnswer(14);
        middleware.switchLogin(game.activity);
        game.await(500003);

        game.results.clear();
        // Sends event 23 with a sid directly to every registered receiver, and the game must see
        // 500001 with switch.
        sdk.deliver(23, "player1.99");
        assertEquals("500001|switch|", game.await(500001));
    }

    @Test
    public void roleDataLatchesTheFirstCreateTime() {
        game.login();
        middleware.logout(game.activity);
        game.await(500001);
        // The stub's list is shared and only grows, so the counts below are taken relative to
        // before.
        List<SDKParams> submitted = sdk.getRoleData();
        int before = submitted.size();

        // Type 3 with create time 0 is not passed on to the SDK.
        middleware.submitExtraData(game.activity, role(3, 0L));
        assertEquals(before, submitted.size());
        middleware.submitExtraData(game.activity, role(2, 1000L));
        middleware.submitExtraData(game.activity, role(5, 3000L));
        middleware.submitExtraData(game.activity, role(4, 2000L));
        // Of types 2, 5 and 4 exactly two reach the SDK, and both carry roleCTime 1000, the first
        // non-zero time, although the later calls pass 3000 and 2000.
        assertEquals(before + 2, submitted.size());
        assertEquals(1000L, submitted.get(before).get("roleCTime"));
        assertEquals(1000L, submitted.get(before + 1).get("roleCTime"));
        // The level string "7" arrives as a long.
        assertEquals(7L, submitted.get(before + 1).get("roleLevel"));
    }

    @Test
    public void certificationAnswersUnknown() {
        game.login();
        middleware.queryCertification(game.activity);
        String query = game.await(400001);
        // With no certification answer, the query returns 400001 with 未知 and a "-1" value in its
        // data.
        assertTrue(query, query.startsWith("400001|未知|") && query.contains("\"-1\""));

        // Calling the plugin's openCertificate directly also answers 300001 with 未知.
        new AligamesUser(game.activity).openCertificate(game.activity, "u_player1", 99);
        assertTrue(game.await(300001).startsWith("300001|未知|"));
    }

    @Test
    public void payIsUnpaidUnlessTheStandInCreatesTheOrder() {
        game.login();
        // Pay with default parameters must come back unpaid as 700003 yet carry a server order id,
        // which FusionServer builds as F plus a counter; when nothing is armed, the stub answers
        // pay with event 8.
        middleware.pay(game.activity, new PaymentParameters());
        String unpaid = game.await(700003);
        assertTrue(unpaid, unpaid.contains("\"F"));

        // Arms event 7 for exactly one stub pay call, since takeAnswer clears it with
        // compareAndSet.
        sdk.setNextAnswer(7);
        game.results.clear();
        AligamesPay pay = new AligamesPay(game.activity);
        String extension = "{\"accountId\":\"player1\"}";
        // F100 takes the armed event 7 and is expected to end as 700001.
        pay.pay(game.activity, "u_player1", "F100", "cp1", "gem", "1", "", extension, new PaymentParameters());
        pay.pay(game.activity, "u_player1", "F101", "cp2", "gem", "1", "", extension, new PaymentParameters());
        assertTrue(game.await(700001).contains("F100"));
        // Two seconds of main-looper time must add nothing, leaving F100's result as the only one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(game.results.toString(), 1, game.results.size());
    }

    @Test
    public void pluginsAnswerTheirQueries() {
        AligamesUser user = new AligamesUser(game.activity);
        AligamesPay pay = new AligamesPay(game.activity);
        assertTrue(user.isSupportMethod("login") && user.isSupportMethod("exit"));
        assertFalse(user.isSupportMethod("queryCertification") || user.isSupportMethod("pay"));
        assertTrue(pay.isSupportMethod("pay"));
        assertFalse(pay.isSupportMethod("login"));
        // getSignContent must return an empty string for default parameters.
        assertEquals("", pay.getSignContent(game.activity, new PaymentParameters()));
    }

    @Test
    public void accountSwitchIsVerifiedLikeALogin() throws Exception {
        game.login();
        game.results.clear();
        // handleAccountSwitchRequest is private, so it is reached by reflection.
        Method request = SdkBridge.class.getDeclaredMethod("handleAccountSwitchRequest", String.class);
        request.setAccessible(true);
        // For sid player2.5, FusionServer drops the part after the last dot, giving account
        // player2 and user u_player2, which both the result and the new token must carry.
        request.invoke(SdkBridge.getInstance(), "player2.5");
        assertTrue(game.await(200001).contains("u_player2"));
        assertEquals("u_player2", middleware.getMangoToken().getUserId());
    }

    /**
     * Builds role r1, hero, level "7" with the given data type and create time.
     */
    private static ExtraDataParameters role(int type, long createTime) {
        ExtraDataParameters role = new ExtraDataParameters();
        role.setDataType(type);
        role.setRoleId("r1");
        role.setRoleName("hero");
        role.setRoleLevel("7");
        role.setRoleCreateTime(createTime);
        return role;
    }
}
