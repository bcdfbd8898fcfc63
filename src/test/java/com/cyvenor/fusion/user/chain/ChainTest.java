/*
 * Tests the login handler chain in two ways: whole logins through GameHarness driven by
 * FusionServer user settings, and hand-built HandlerChain runs whose handler and callback activity
 * is recorded as strings in calls. Recorder serves as both the chain's UI callback and its
 * listener; when asked for activation, it feeds the answer field straight back into
 * onConfigResult, so a test picks the config outcome by setting answer before calling run. The
 * activation-code window tests rely on the popup timer and on main-looper time, and tearDown
 * switches the popup scheduler off so that a pending window cannot spill into the next test.
 */
package com.cyvenor.fusion.user.chain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.uc.gamesdk.UCGameSdk;

import com.cyvenor.fusion.GameHarness;
import com.cyvenor.fusion.MangoMiddleware;
import com.cyvenor.fusion.SdkContext;
import com.cyvenor.fusion.activity.PromptActivity;
import com.cyvenor.fusion.common.DynamicResources;
import com.cyvenor.fusion.network.response.AccountInfo;
import com.cyvenor.fusion.session.SessionInfo;
import com.cyvenor.fusion.user.activecode.ActiveCodeController;
import com.cyvenor.fusion.user.activecode.ActiveCodePopupInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChainTest {

    private GameHarness game;
    /**
     * Ordered record of the current run's callbacks; run clears it first.
     */
    private final List<String> calls = new ArrayList<String>();
    private int answer;
    /**
     * Set by run and read by Recorder, which reports the config result back into it.
     */
    private HandlerChain chain;

    /**
     * Handler that only records "later", showing whether the chain got past the handlers before
     * it.
     */
    private final ChainHandler later = c -> calls.add("later");

    private class Recorder implements ChainUiCallback, ChainListener {
        public void onChainFinish(int requestCode) { calls.add("chainFinish " + requestCode); }
        public void showMessage(int chainIndex, String msg) {
            calls.add("message " + chainIndex + " " + msg);
            MangoMiddleware.getInstance().showMessage(chainIndex, msg);
        }
        public void requestActivation(Activity activity, String userId, int requestCode) {
            calls.add("activation " + userId + " " + requestCode);
            // Answers synchronously with the test's chosen code and the message "stopped", so the
            // chain's outcome is settled before requestActivation returns.
            chain.onConfigResult(answer, "stopped", null);
        }
        public void onUserInfo(String userId, String av, String lv) { calls.add("userInfo"); }
        public void onCertificateStatus(String userId, boolean status, int age) { calls.add("certificate"); }
        public void onNotice(int chainIndex, String notice) { calls.add("notice"); }
        public void onFinish(int index) { calls.add("finish " + index); }
        public void onError(int index, Exception e) { calls.add("error " + index + " " + e.getMessage()); }
    }

    @Before
    public void setUp() throws Exception {
        game = new GameHarness();
    }

    @After
    public void tearDown() {
        // PopupScheduler is a singleton, and disabling it and stopping its timer keeps a window
        // scheduled in one test from opening in a later one.
        PopupScheduler.getInstance().setPopupEnabled(false);
        PopupScheduler.getInstance().stopPopupTimer();
    }

    private Map<String, String> user(String account) {
        // The stub's next login sid becomes account.n, which FusionServer maps to user u_account,
        // so the returned map is the settings that login reads.
        UCGameSdk.defaultSdk().setAccount(account);
        return GameHarness.server.user("u_" + account);
    }

    private boolean toasted(String text) {
        // True when a custom-view toast whose tvToast view shows the text has been displayed.
        return ShadowToast.showedCustomToast(text, DynamicResources.id(game.activity, "tvToast"));
    }

    // a chain with request code 7 and chain index 3 over a session that needs a config fetch
    private List<String> run(ChainHandler... handlers) {
        calls.clear();
        Recorder recorder = new Recorder();
        chain = new HandlerChain(7, game.activity, 3, recorder, recorder);
        for (ChainHandler handler : handlers) {
            chain.addHandler(handler);
        }
        AccountInfo account = new AccountInfo();
        // Session for user u_x with realNameLevel 2, handed to the chain inside a ChainContext.
        account.setUkey("u_x");
        account.setRealNameLevel(2);
        SessionInfo session = new SessionInfo();
        session.update(account);
        chain.start(new ChainContext(session));
        return calls;
    }

    @Test
    public void loginRunsTheChainToTheEnd() {
        Map<String, String> settings = user("chain1");
        // These values go out in the login reply's realNameBo and antiAddictionConfigBo, while
        // certify keeps its default of true.
        settings.put("realName", "2");
        settings.put("verify", "false");
        settings.put("behavior", "2");
        String login = game.login();
        SessionInfo session = SdkContext.getSessionInfo();
        assertEquals("200001|登录成功|{\"userId\":\"u_chain1\",\"token\":\"" + session.getToken() + "\"}", login);
        assertTrue(session.isCertified());
        // The server records the activation on its own thread, so the test polls; FusionServer
        // files it under the form's sdkUserId, here expecting type 1.
        GameHarness.await(() -> !GameHarness.server.activations("u_chain1").isEmpty());
        assertEquals(Arrays.asList(1), GameHarness.server.activations("u_chain1"));
    }

    @Test
    public void realNameFailureStopsWithANotice() {
        Map<String, String> settings = user("chain2");
        settings.put("realName", "2");
        settings.put("verify", "false");
        // certify false makes the certification reply's status false.
        settings.put("certify", "false");
        game.initialize(true);
        MangoMiddleware.getInstance().login(game.activity);
        // The login must stop with 200003, toast the real-name message, never produce 200001 and
        // leave the session logged out.
        assertEquals("200003|login stopped|", game.await(200003));
        assertTrue(toasted("no real name"));
        assertNull(game.find(200001));
        assertFalse(SdkContext.getSessionInfo().isLoggedIn());
    }

    @Test
    public void configResult300004StopsWithAPrompt() {
        game.initialize(true);
        // 300004 is expected to stop the chain: the message step reports "stopped", later never
        // runs, and a PromptActivity carrying that message is started.
        answer = 300004;
        assertEquals(Arrays.asList("activation u_x 7", "message 3 stopped", "chainFinish 7"),
                run(new ConfigFetchHandler(), later));
        Intent prompt = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(PromptActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("stopped", prompt.getStringExtra("message"));
    }

    @Test
    public void chainBranches() {
        // With 300001 the chain goes on: RealNameHandler adds no entry for this session, later
        // runs, and then finish 3 and chainFinish 7 follow.
        answer = 300001;
        assertEquals(Arrays.asList("activation u_x 7", "later", "finish 3", "chainFinish 7"),
                run(new ConfigFetchHandler(), new RealNameHandler(), later));
        // A new RealNameHandler is not the instance that was added, and resuming from it must
        // report error 3 with invalid index.
        chain.resumeFrom(new RealNameHandler());
        assertEquals("error 3 invalid index", calls.get(4));
        // A throwing handler ends the run with only error 3 and the exception message, so neither
        // later nor chainFinish follows.
        assertEquals(Arrays.asList("error 3 boom"), run(c -> {
            throw new Exception("boom");
        }, later));
    }

    @Test
    public void activationWindowAfterTheDelay() throws Exception {
        Map<String, String> settings = user("chain5");
        // popup 1 adds the activeCodePopup block to the login reply's extra, and heartbeat 1 and
        // gap 1000 go into antiAddictionConfigBo.
        settings.put("popup", "1");
        settings.put("heartbeat", "1");
        settings.put("gap", "1000");
        game.login();
        // At 800 ms, short of the 1000 ms gap, no et_code field may exist yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertNull(game.view("et_code"));
        // Committing with nothing entered must toast the empty-code message.
        game.click("btn_commit");
        assertTrue(toasted("激活码不能为空，请输入激活码。"));

        ((EditText) game.view("et_code")).setText(" K-1 ");
        game.click("btn_commit");
        // FusionServer refuses every code with 激活码无效, so this toast carries the server's message;
        // the test polls because the server answers from its own threads.
        GameHarness.await(() -> toasted("激活码无效"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The server keeps the last decrypted extension, which must hold the session's user and
        // token and the code with its spaces trimmed.
        JSONObject extension = new JSONObject(GameHarness.server.lastActiveCodeExtension());
        assertEquals("u_chain5", extension.getString("ukey"));
        assertEquals(SdkContext.getSessionInfo().getToken(), extension.getString("token"));
        assertEquals("K-1", extension.getString("code"));
        // After a refusal the window stays open and the commit button is enabled again.
        assertTrue(game.view("et_code").isShown() && game.view("btn_commit").isEnabled());

        game.click("iv_close");
        GameHarness.await(() -> game.view("et_code") == null);
        // a refused flow starts the timer again, until the session ends
        game.click("iv_close");
        // Logging out ends the session, so two more seconds of looper time bring no new window.
        MangoMiddleware.getInstance().logout(game.activity);
        game.await(500001);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertNull(game.view("et_code"));
    }

    @Test
    public void closingTheWindowEndsWithMinusOne() {
        List<String> ends = new ArrayList<String>();
        // Opens the window directly with only an object name and collects how it ends.
        ActiveCodeController.getInstance().activate(game.activity, new ActiveCodePopupInfo().setObjectName("激活码"),
                (code, msg) -> ends.add(code + "|" + msg));
        game.click("iv_close");
        GameHarness.await(() -> !ends.isEmpty());
        // Closing reports -1 with a message and removes the field.
        assertEquals("[-1|proactively closed the invitation code window]", ends.toString());
        assertNull(game.view("et_code"));
    }
}
