/*
 * Coordinates the game's SDK calls with the platform plug-ins and the fusion server through one
 * singleton. initialize stores the activity and listener, asks the server for settings and then
 * starts the platform. The user plug-in performs the login, and its result returns through
 * onPlatformLoginCompleted. It is then verified on the server with the platform's sid, stored in
 * the shared session and followed by a chain of post-login handlers. The chains map, keyed by an
 * increasing handle, tracks running chains so each reports once. All results reach the game
 * through notifyListener, which calls the listener on the main thread.
 */
package com.cyvenor.fusion;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyvenor.fusion.common.HashMapParcelable;
import com.cyvenor.fusion.common.connector.IPlatformBridgeConnector;
import com.cyvenor.fusion.common.okhttp.OkHttpCallCanceler;
import com.cyvenor.fusion.common.okhttp.listener.DisposeDataHandle;
import com.cyvenor.fusion.network.NetworkClient;
import com.cyvenor.fusion.network.NetworkListener;
import com.cyvenor.fusion.network.callback.LoginCallback;
import com.cyvenor.fusion.network.callback.SettingsCallback;
import com.cyvenor.fusion.network.model.BaseParams;
import com.cyvenor.fusion.network.response.AccountInfo;
import com.cyvenor.fusion.network.response.AccountResponse;
import com.cyvenor.fusion.network.response.SettingsResponse;
import com.cyvenor.fusion.parameters.ExtraDataParameters;
import com.cyvenor.fusion.parameters.PaymentParameters;
import com.cyvenor.fusion.platform.AligamesPay;
import com.cyvenor.fusion.platform.AligamesUser;
import com.cyvenor.fusion.plugin.FusionPluginPay;
import com.cyvenor.fusion.plugin.FusionPluginUser;
import com.cyvenor.fusion.session.SessionInfo;
import com.cyvenor.fusion.universal.connector.PlatformBridgeConnector;
import com.cyvenor.fusion.user.chain.ChainContext;
import com.cyvenor.fusion.user.chain.ChainListener;
import com.cyvenor.fusion.user.chain.ChainUiCallback;
import com.cyvenor.fusion.user.chain.ConfigFetchHandler;
import com.cyvenor.fusion.user.chain.HandlerChain;
import com.cyvenor.fusion.user.chain.PopupScheduler;
import com.cyvenor.fusion.user.chain.RealNameHandler;
import com.cyvenor.fusion.user.chain.UserStateHandler;
import com.cyvenor.fusion.utils.PromptUtils;
import com.cyvenor.fusion.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * The game's entry to the fusion layer. It creates the platform connector and plug-ins, talks to
 * the fusion server, keeps the session, runs the post-login chain and hands every result to the
 * game's listener on the main thread.
 */
public class MangoMiddleware implements ChainUiCallback, ChainListener {

    private static final String TAG = MangoMiddleware.class.getSimpleName();

    /**
     * Keys for the map getUniqueId fills; KEY_MESSAGE reads a payment's message from its args.
     */
    private static final String KEY_USER_ID = "4d794d22aa2eae108c045d9fbcb1de0e";
    private static final String KEY_ACCOUNT_ID = "ce463db2bfd444962835972eb8a4838e";
    private static final String KEY_MESSAGE = "2082edd82242df3734b50bd782937904";

    private static class SingletonHolder {
        private static final MangoMiddleware INSTANCE = new MangoMiddleware();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Gives out chain and certification-query handles; the first one handed out is 1.
     */
    private final AtomicInteger handles = new AtomicInteger(0);
    /**
     * A chain stays here while it runs. onFinish, onError and onChainFinish each remove it, and
     * only the call that actually removes it reports, so the game hears one login result per
     * chain.
     */
    private final Map<Integer, HandlerChain> chains = new ConcurrentHashMap<Integer, HandlerChain>();
    /**
     * Weak, so the middleware does not keep a finished activity alive; getActivity can return
     * null.
     */
    private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
    private MangoParameters parameters = new MangoParameters();
    private IMangoListener listener;
    private IMangoExitListener exitListener;
    private final IPlatformBridgeConnector platformConnector = new PlatformBridgeConnector();
    private final FusionPluginUser userPlugin = new AligamesUser(null);
    private final FusionPluginPay payPlugin = new AligamesPay(null);
    /**
     * When true, init success waits for the platform's own callback instead of being reported as
     * soon as settings arrive.
     */
    private boolean waitForPlatformInitializationComplete = false;
    private String platformSdkVersionName = "";
    private String settingsExtension = "";

    private MangoMiddleware() {
    }

    public static MangoMiddleware getInstance() {
        return SingletonHolder.INSTANCE;
    }

    //
    // The game's calls
    //

    /**
     * Fetches the settings, then initializes the platform. The result reaches the listener as
     * 100001 (data: the settings' extension) or 100003.
     */
    public void initialize(final Activity activity, IMangoListener listener) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.listener = listener;
        userPlugin.init(activity);

        BaseParams request = newRequest();
        request.putExtra("platformVersion", platformSdkVersionName);
        int seqId = OkHttpCallCanceler.getInstance().getSequenceNumber();
        NetworkClient.send(NetworkClient.buildUrl("fusion/sdk/settings"), request, new SettingsCallback(seqId, null,
                new DisposeDataHandle(new ServerListener<SettingsResponse>() {
                    @Override
                    public void onFinish(int requestType, SettingsResponse response, Bundle customParams) {
                        // Saved first, because the deferred report in
                        // onPlatformInitializationSucceeded also sends this extension.
                        settingsExtension = response.getExtension();
                        platformConnector.initialize(activity);
                        // Read after platformConnector.initialize, so a flag the platform sets
                        // during that call takes effect and 100001 is then left to
                        // onPlatformInitializationSucceeded.
                        if (!waitForPlatformInitializationComplete) {
                            notifyListener(100001, "", settingsExtension);
                        }
                    }

                    @Override
                    void onFailed(String message) {
                        notifyListener(100003, message, "");
                    }
                })));
    }

    public void login(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
        userPlugin.login(activity);
    }

    public void switchLogin(Activity activity) {
        userPlugin.switchLogin(activity);
    }

    public void logout(Activity activity) {
        userPlugin.logout(activity);
    }

    public void submitExtraData(Activity activity, ExtraDataParameters extraData) {
        // Uses the session's user id, so it belongs after a verified login.
        userPlugin.submitExtraData(activity, SdkContext.getSessionInfo().getUserId(), extraData);
    }

    public void pay(Activity activity, PaymentParameters payment) {
        payPlugin.pay(activity, payment);
    }

    public void queryCertification(Activity activity) {
        // Each query gets a fresh handle; the answer arrives in
        // onPlatformQueryCertificationCompleted.
        userPlugin.queryCertification(activity, SdkContext.getSessionInfo().getUserId(), handles.incrementAndGet());
    }

    public void exit(Activity activity, IMangoExitListener listener) {
        // Only the latest exit listener is kept, and onExitResponse forwards to it.
        this.exitListener = listener;
        userPlugin.exit(activity);
    }

    //
    // Platform results
    //

    public void onPlatformInitializationSucceeded(String extras, String message) {
        // Reports only in waiting mode, where initialize skipped the report, so the game hears
        // 100001 once.
        if (waitForPlatformInitializationComplete) {
            notifyListener(100001, message, settingsExtension);
        }
    }

    public void onPlatformInitializationFailed(int code, String message) {
        notifyListener(100003, message, "");
    }

    /**
     * A platform login (200001 with {"sid"}) is verified on the fusion server, then the post-login
     * chain runs; the game hears 200001 only when the chain ends well.
     */
    public void onPlatformLoginCompleted(int code, String message, String extras) {
        if (code == 200001) {
            // Handle 0 marks a plain login, so finishVerify tells the platform nothing.
            verifyLogin(extras, 0);
        } else {
            notifyListener(200003, message, "");
        }
    }

    /**
     * A platform account switch is verified like a login; the platform hears the answer under its
     * handle.
     */
    public void onPlatformAccountSwitchCompleted(int code, String message, String extras, int handle) {
        verifyLogin(extras, handle);
    }

    public void onPlatformLogoutCompleted(int code, String message) {
        if (code == 500001) {
            // Session and queued popups are cleared only on success; any code is still passed to
            // the game unchanged.
            SdkContext.getSessionInfo().clear();
            PopupScheduler.getInstance().clear();
        }
        notifyListener(code, message, "");
    }

    public void onPlatformPaymentCompleted(int code, PaymentParameters params, HashMapParcelable args) {
        // The whole args map becomes the JSON data, and its KEY_MESSAGE entry becomes the message.
        notifyListener(code, args.get(KEY_MESSAGE), new JSONObject(args).toString());
    }

    public void onPlatformQueryCertificationCompleted(int code, String message, int handle, HashMapParcelable args) {
        notifyListener(code, message, new JSONObject(args).toString());
    }

    /**
     * The answer to a chain's requestActivation goes to the chain with that handle.
     */
    public void onPlatformCertificateCompleted(int code, String message, int handle, HashMapParcelable args) {
        // A handle with no running chain is passed straight to the game.
        HandlerChain chain = chains.get(handle);
        if (chain != null) {
            chain.onConfigResult(code, message, args);
        } else {
            notifyListener(code, message, new JSONObject(args).toString());
        }
    }

    public void onExitResponse(boolean exit) {
        if (exitListener != null) {
            exitListener.onExitResponse(exit);
        }
    }

    //
    // Post-login chain
    //

    @Override
    public void onFinish(int chainIndex) {
        // remove returns null when the chain has already reported, so a late call is dropped; for
        // example, onFinish(3) reports 200001, then onChainFinish(3) finds nothing and stays
        // silent.
        if (chains.remove(chainIndex) != null) {
            SessionInfo session = SdkContext.getSessionInfo();
            JSONObject data = new JSONObject();
            try {
                data.put("userId", session.getUserId());
                data.put("token", session.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            notifyListener(200001, "登录成功", data.toString());
        }
    }

    @Override
    public void onError(int chainIndex, Exception exception) {
        if (chains.remove(chainIndex) != null) {
            failLogin(exception.getMessage());
        }
    }

    /**
     * Also called after onFinish; a chain still registered here was stopped by a handler.
     */
    @Override
    public void onChainFinish(int requestCode) {
        // A chain that reached neither onFinish nor onError fails the login here.
        if (chains.remove(requestCode) != null) {
            failLogin("login stopped");
        }
    }

    @Override
    public void showMessage(int chainIndex, String msg) {
        // Shown over the current activity, which may be null once it is gone.
        PromptUtils.show(getActivity(), "提示", msg, "确定", new PromptUtils.SimplePromptListener());
    }

    @Override
    public void requestActivation(Activity activity, String userId, int loginRequestCode) {
        userPlugin.openCertificate(activity, userId, loginRequestCode);
    }

    @Override
    public void onUserInfo(String userId, String av, String lv) {
        SdkContext.getSessionInfo().updateUserInfo(userId, av, lv);
    }

    @Override
    public void onCertificateStatus(String userId, boolean status, int age) {
        SdkContext.getSessionInfo().updateCertificate(userId, status, age);
    }

    @Override
    public void onNotice(int chainIndex, String notice) {
        ToastUtils.show(notice);
    }

    //
    // Called by the platform and the fusion parts
    //

    public void setWaitForPlatformInitializationComplete(boolean wait) {
        this.waitForPlatformInitializationComplete = wait;
    }

    public void setPlatformSdkVersionName(String versionName) {
        this.platformSdkVersionName = versionName;
    }

    void setMangoParameters(MangoParameters parameters) {
        this.parameters = parameters;
    }

    public MangoParameters getMangoParameters() {
        return parameters;
    }

    public String getMangoParameter(String key) {
        return parameters.getProperty(key);
    }

    public String getAppId() {
        return getMangoParameter("AppId");
    }

    public String getAppKey() {
        return getMangoParameter("AppKey");
    }

    public String getChannelId() {
        return getMangoParameter("ChannelId");
    }

    public Activity getActivity() {
        return activityRef.get();
    }

    /**
     * The session itself serves as the token.
     */
    public MangoToken getMangoToken() {
        return SdkContext.getSessionInfo();
    }

    /**
     * Fills the user id and account id of the session; false when nobody is logged in.
     */
    public boolean getUniqueId(Map<String, String> ids) {
        SessionInfo session = SdkContext.getSessionInfo();
        if (!session.isLoggedIn()) {
            return false;
        }
        ids.put(KEY_USER_ID, session.getUserId());
        ids.put(KEY_ACCOUNT_ID, session.getAccountId());
        return true;
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before notifyListener returns; from any
        // other thread it is posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Hands a result to the game's listener on the main thread.
     */
    public void notifyListener(final int code, final String message, final String data) {
        Log.i(TAG, "# >>> [F] result " + code + " " + message);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the runnable runs, so a result reported before
                // initialize sets it is dropped.
                if (listener != null) {
                    listener.onResult(code, message, data);
                }
            }
        });
    }

    private BaseParams newRequest() {
        BaseParams request = new BaseParams();
        request.setAppId(getAppId());
        request.setAppKey(getAppKey());
        request.setChannelId(getChannelId());
        return request;
    }

    /**
     * switchHandle is 0 for a login, else the platform's account-switch handle.
     */
    private void verifyLogin(String extras, final int switchHandle) {
        BaseParams request = newRequest();
        try {
            // extras must be JSON with a string sid. Anything else fails both the switch and the
            // login without sending a request.
            request.putExtra("sid", new JSONObject(extras).getString("sid"));
        } catch (Exception e) {
            finishVerify(switchHandle, false);
            failLogin("no sid");
            return;
        }
        int seqId = OkHttpCallCanceler.getInstance().getSequenceNumber();
        NetworkClient.send(NetworkClient.buildUrl("fusion/sdk/user/login"), request, new LoginCallback(seqId, null,
                new DisposeDataHandle(new ServerListener<AccountResponse>() {
                    @Override
                    public void onFinish(int requestType, AccountResponse response, Bundle customParams) {
                        // The session is updated before the chain starts, because the chain's
                        // context is built from it.
                        SdkContext.getSessionInfo().update((AccountInfo) response);
                        finishVerify(switchHandle, true);
                        startChain();
                    }

                    @Override
                    void onFailed(String message) {
                        finishVerify(switchHandle, false);
                        failLogin(message);
                    }
                })));
    }

    private void finishVerify(int switchHandle, boolean success) {
        // 0 means a plain login; only account switches report back to the platform.
        if (switchHandle == 0) {
            return;
        }
        platformConnector.authorizeMonitor(success, switchHandle);
        try {
            // The user plug-in's compat hook, where it has one.
            userPlugin.getClass().getMethod("accountSwitchCallback", Activity.class, String.class, boolean.class)
                    .invoke(userPlugin, getActivity(), SdkContext.getSessionInfo().getUserId(), success);
        } catch (NoSuchMethodException e) {
            // not every plug-in has it
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startChain() {
        // One value serves as chain index, request code and map key, so callbacks carrying either
        // one find the chain. The handlers run in the order added: config fetch, real name, user
        // state.
        int requestCode = handles.incrementAndGet();
        HandlerChain chain = new HandlerChain(requestCode, getActivity(), requestCode, this, this);
        chain.addHandler(new ConfigFetchHandler());
        chain.addHandler(new RealNameHandler());
        chain.addHandler(new UserStateHandler());
        // Put into the map before start, so a chain that finishes within start is still found and
        // reported.
        chains.put(requestCode, chain);
        chain.start(new ChainContext(SdkContext.getSessionInfo()));
    }

    private void failLogin(String message) {
        // Every login failure drops the session, so no half-verified user stays logged in.
        SdkContext.getSessionInfo().clear();
        notifyListener(200003, message, "");
    }

    /**
     * A fusion server request's listener: errors and refusals both end in onFailed.
     */
    private abstract static class ServerListener<T> implements NetworkListener<T> {

        abstract void onFailed(String message);

        @Override
        public void onError(int requestType, int errorCode, String errorMessage, Bundle customParams) {
            // Transport errors become "code message" text; error 500 with "busy" gives "500 busy".
            onFailed(errorCode + " " + errorMessage);
        }

        @Override
        public void onBusinessException(int requestType, int exception, String response, Bundle customParams) {
            onFailed(NetworkClient.replyMessage(response));
        }
    }
}
