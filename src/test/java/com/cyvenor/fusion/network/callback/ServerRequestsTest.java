/*
 * Checks the server round trips and the reply parsers. The first two tests run the whole flow
 * against the test server through GameHarness: a login, a platform login without a sid, a channel
 * pay naming another account, and a pay after logout. The rule tests skip the network. reply
 * builds a server JSON body, parse feeds it to a callback as an HTTP 200 response, and the
 * Recorder shows which listener method ran and with what.
 */
package com.cyvenor.fusion.network.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.cyvenor.fusion.GameHarness;
import com.cyvenor.fusion.MangoMiddleware;
import com.cyvenor.fusion.SdkContext;
import com.cyvenor.fusion.common.Cryptography;
import com.cyvenor.fusion.common.okhttp.listener.DisposeDataHandle;
import com.cyvenor.fusion.common.okhttp.response.CommonCallback;
import com.cyvenor.fusion.network.NetworkListener;
import com.cyvenor.fusion.network.response.AccountInfo;
import com.cyvenor.fusion.network.response.AccountResponse;
import com.cyvenor.fusion.network.response.DataResponse;
import com.cyvenor.fusion.network.response.SettingsResponse;
import com.cyvenor.fusion.platform.AligamesPay;
import com.cyvenor.fusion.parameters.PaymentParameters;
import com.cyvenor.fusion.user.activecode.PendingActiveCodeHolder;

import java.util.function.Function;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

    private GameHarness game;

    @Before
    public void setUp() throws Exception {
        // A new harness for each test; the server is shared through the harness's static field.
        game = new GameHarness();
    }

    @Test
    public void loginIsVerifiedOnTheServerAndTheSessionTakesTheAccount() throws Exception {
        // The limit of 3 keeps any bars inside the data part, so index 2 is the whole JSON.
        JSONObject data = new JSONObject(game.login().split("\\|", 3)[2]);
        assertEquals("u_player1", data.getString("userId"));
        // The session must hold the same token that was reported to the game.
        assertEquals(data.getString("token"), SdkContext.getSessionInfo().getToken());
        assertEquals("player1", SdkContext.getSessionInfo().getAccountId());

        game.results.clear();
        // A platform login whose sid is empty is rejected with 200003 and "missing sid", and the
        // session ends logged out.
        MangoMiddleware.getInstance().onPlatformLoginCompleted(200001, "", "{\"sid\":\"\"}");
        assertEquals("200003|missing sid|", game.await(200003));
        assertFalse(SdkContext.getSessionInfo().isLoggedIn());
    }

    @Test
    public void payOrdersOnTheServerWithTheUsersAccountId() {
        game.login();
        PaymentParameters payment = new PaymentParameters();
        // An anonymous AligamesPay subclass reaches the protected channel pay from its instance
        // initializer. The extension names player2 while player1 is logged in.
        new AligamesPay(game.activity) {
            {
                pay(game.activity, "u_player1", "F9", "cp2", "", "", "", "{\"accountId\":\"player2\"}", payment);
            }
        };
        // Only the start is checked, since a data part follows the message.
        assertTrue(game.await(700003).startsWith("700003|incorrect payment parameters|"));

        MangoMiddleware.getInstance().logout(game.activity);
        // The logout result is awaited before the clear, so the next 700003 belongs to the second
        // pay.
        game.await(500001);
        game.results.clear();
        MangoMiddleware.getInstance().pay(game.activity, payment);
        // After logout the pay fails with "not logged in", and the data is the argument map as
        // JSON, under the same fixed key that fail in FusionPluginPay uses.
        assertEquals("700003|not logged in|{\"2082edd82242df3734b50bd782937904\":\"not logged in\"}", game.await(700003));
    }

    @Test
    public void loginReplyRules() throws Exception {
        // A login payload with only identity fields; age, real-name level, heartbeat and av are
        // left out so their defaults are tested.
        String data = "{\"ukey\":\"u1\",\"sdkUserId\":\"a1\",\"sdkUserName\":\"n\",\"sdkNickName\":\"n\",\"token\":\"t\","
                + "\"time\":\"1\",\"extension\":\"{}\"}";
        // extra carries one event for the game and one activation-code popup.
        String extra = "{\"events\":[{\"code\":900001,\"message\":\"hello\",\"data\":\"d\"}],"
                + "\"activeCodePopup\":{\"popupTitle\":\"T\"}}";
        // initialize runs first and the results are cleared, so the event from extra is the first
        // result.
        game.initialize(true);
        game.results.clear();
        Recorder<AccountResponse> login = parse(h -> new LoginCallback(1, null, h), reply(0, data, extra));
        AccountInfo account = (AccountInfo) login.response;
        assertEquals("u1", account.getUkey());
        // The missing fields default to age -1, real-name level 1, a heartbeat gap of 30000 and an
        // empty av.
        assertEquals(-1, account.getAge());
        assertEquals(1, account.getRealNameLevel());
        assertEquals(30000, account.getHeartbeatGap());
        assertEquals("", account.getAv());
        assertEquals("900001|hello|d", game.results.get(0));
        // The popup from extra waits in PendingActiveCodeHolder, and taking it here also empties
        // the holder.
        assertNotNull(PendingActiveCodeHolder.getInstance().takePending());

        // Without a token the parse ends in onError.
        assertEquals("error", parse(h -> new LoginCallback(1, null, h), reply(0, data.replace("\"token\":\"t\",", ""), null)).outcome);
        // A non-zero code, here 3, ends in a business exception.
        assertEquals("business", parse(h -> new LoginCallback(1, null, h), reply(3, data, null)).outcome);
        // Data sent as plain text, not passed through Cryptography.O00oo00oOOo0, is also refused
        // as a business exception.
        assertEquals("business", parse(h -> new LoginCallback(1, null, h), "{\"code\":0,\"data\":\"plain\"}").outcome);
    }

    @Test
    public void settingsReplyRules() throws Exception {
        // An object extension that already has areaId is kept as sent.
        Recorder<SettingsResponse> kept = parse(h -> new SettingsCallback(1, null, h), reply(0, "{\"extension\":\"{\\\"areaId\\\":\\\"7\\\"}\"}", null));
        assertEquals("{\"areaId\":\"7\"}", kept.response.getExtension());
        // Extension text that is not JSON is replaced by an object holding areaId "1".
        Recorder<SettingsResponse> dropped = parse(h -> new SettingsCallback(1, null, h), reply(0, "{\"extension\":\"oops\"}", null));
        assertEquals("{\"areaId\":\"1\"}", dropped.response.getExtension());
        // An object without areaId gets areaId "1" added after its own keys.
        Recorder<SettingsResponse> added = parse(h -> new SettingsCallback(1, null, h), reply(0, "{\"extension\":\"{\\\"x\\\":1}\"}", null));
        assertEquals("{\"x\":1,\"areaId\":\"1\"}", added.response.getExtension());
        // A reply with no msg at all is an error, while an empty msg is a business exception.
        assertEquals("error", parse(h -> new SettingsCallback(1, null, h), "{\"code\":0}").outcome);
        assertEquals("business", parse(h -> new SettingsCallback(1, null, h), "{\"code\":0,\"msg\":\"\"}").outcome);
    }

    @Test
    public void accountReplyRules() throws Exception {
        // A success reply with no data still finishes, with an empty data string.
        Recorder<DataResponse> empty = parse(h -> new AccountCallback(1, null, h), "{\"code\":0}");
        assertEquals("", empty.response.getData());
        Recorder<DataResponse> data = parse(h -> new AccountCallback(1, null, h), reply(0, "{}", null));
        assertEquals("{}", data.response.getData());
        // A refusal reaches only onBusinessException, so response stays null.
        Recorder<DataResponse> refused = parse(h -> new AccountCallback(1, null, h), "{\"code\":1,\"msg\":\"no\"}");
        assertEquals("business", refused.outcome);
        assertNull(refused.response);
    }

    private static String reply(int code, String data, String extra) throws Exception {
        // Every reply carries msg "ok", and the data string always goes through
        // Cryptography.O00oo00oOOo0, the form the parsers accept.
        JSONObject reply = new JSONObject().put("code", code).put("msg", "ok").put("data", Cryptography.O00oo00oOOo0(data));
        // extra, when given, is put in as a JSON object, not as a string.
        return (extra == null ? reply : reply.put("extra", new JSONObject(extra))).toString();
    }

    /**
     * Hands the reply to a callback as an HTTP 200 response and returns what its listener heard.
     */
    private static <T> Recorder<T> parse(Function<DisposeDataHandle, CommonCallback<? super T>> factory, String json) {
        Recorder<T> recorder = new Recorder<T>();
        // The request only satisfies Response.Builder, which requires one; nothing is sent.
        Response response = new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.get("application/json"), json)).build();
        // The Call argument is null because the callback is called directly here.
        factory.apply(new DisposeDataHandle(recorder)).onResponse(null, response);
        // Idling the main looper runs any listener call posted there before the recorder is read.
        shadowOf(Looper.getMainLooper()).idle();
        return recorder;
    }

    /**
     * Keeps the name of the last outcome and, for onFinish only, the response.
     */
    static class Recorder<T> implements NetworkListener<T> {
        String outcome;
        T response;

        @Override
        public void onFinish(int requestType, T response, Bundle customParams) {
            outcome = "finish";
            this.response = response;
        }

        @Override
        public void onError(int requestType, int errorCode, String errorMessage, Bundle customParams) {
            outcome = "error";
        }

        @Override
        public void onBusinessException(int requestType, int exception, String response, Bundle customParams) {
            outcome = "business";
        }
    }
}
