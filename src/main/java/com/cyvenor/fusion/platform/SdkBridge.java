/*
 * Connects the game middleware (MangoMiddleware) to UCGameSdk for initialization, login, logout,
 * role data, payment and exit, and reports each outcome to the middleware with a numeric result
 * code. Public entry points start SDK calls. SDK events arrive on the anonymous SDKEventReceiver,
 * which reposts each one through MangoMiddleware.postDelayed to a private handler that updates the
 * shared state. One AtomicInteger state steps through none, agreement, ready, logging-in and
 * logged-in, and isInitialized and isLoggedIn compare it with >=. Payments keep a PayContext per
 * deal in an insertion-ordered map under the instance lock, so order events can be matched to
 * their request. The init result reaches the middleware only once both requestInit and an SDK init
 * event have happened.
 */
package com.cyvenor.fusion.platform;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.open.ParamInfo;
import cn.gundam.sdk.shell.open.UCOrientation;
import cn.gundam.sdk.shell.param.SDKParams;
import cn.uc.gamesdk.UCGameSdk;

import com.cyvenor.fusion.MangoMiddleware;
import com.cyvenor.fusion.MangoParameters;
import com.cyvenor.fusion.common.HashMapParcelable;
import com.cyvenor.fusion.common.NetworkUtils;
import com.cyvenor.fusion.common.StringUtils;
import com.cyvenor.fusion.common.TypeConverter;
import com.cyvenor.fusion.parameters.ExtraDataParameters;
import com.cyvenor.fusion.parameters.PaymentParameters;
import com.cyvenor.fusion.privacy.Agreement;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkBridge
{
    private final static String TAG = SdkBridge.class.getSimpleName();

    /**
     * The states are ordered on purpose: isInitialized and isLoggedIn use >=, so STATE_LOGGING_IN
     * (3) counts as initialized but not logged in, and STATE_AGREEMENT (1) counts as neither.
     */
    private final static int STATE_NONE = 0;
    private final static int STATE_AGREEMENT = 1;
    private final static int STATE_READY = 2;
    private final static int STATE_LOGGING_IN = 3;
    private final static int STATE_LOGGED_IN = 4;

    /**
     * Values for orderState. onOrderCreated sets CREATED or FAILED, and onPayUserExit resets the
     * field to UNSET once a payment flow ends.
     */
    private final static int ORDER_UNSET = -1;
    private final static int ORDER_FAILED = 0;
    private final static int ORDER_CREATED = 1;

    /**
     * Values for initResult, which stays INIT_UNSET until onInitSucceeded or onInitFailed runs.
     */
    private final static int INIT_UNSET = -1;
    private final static int INIT_FAILED = 0;
    private final static int INIT_SUCCEEDED = 1;

    /**
     * The instance is created when Holder is first loaded. JVM class initialization makes that
     * creation lazy and single, even when the first calls come from several threads.
     */
    public static SdkBridge getInstance()
    {
        return Holder.INSTANCE;
    }

    public boolean isInitialized()
    {
        // True from STATE_READY upward, so it is also true while a login is in progress and after
        // login.
        return this.state.get() >= SdkBridge.STATE_READY;
    }

    public boolean isLoggedIn()
    {
        return this.state.get() >= SdkBridge.STATE_LOGGED_IN;
    }

    public void requestInit()
    {
        // Only the first call counts. If the SDK init event has already arrived, the result is
        // reported here. Otherwise onInitSucceeded or onInitFailed reports it later, so the two
        // may come in either order.
        if (this.initRequested.compareAndSet(false, true)) {
            this.tryNotifyInitResult();
        }
    }

    //
    // 初始化 SDK
    //
    public void initialize(final Activity activity, MangoParameters params)
    {
        Log.d(SdkBridge.TAG, "# >>> [JY] initialize");

        // readParameters must run before the agreement flow, because initSdk later reads gameId
        // and orientation. The values come from MangoMiddleware, not from params.
        this.readParameters(params);
        this.startAgreement(activity);
    }

    //
    // 登录接口
    //
    public void login(final Activity activity)
    {
        // After the SDK exit event, login returns without reporting any result to the middleware.
        if (this.exited.get()) {
            return;
        }

        // Kept weakly so a finished Activity can still be collected. onLoginSucceeded and the
        // account-switch code read it back and may get null.
        this.activityRef = new WeakReference<Activity>(activity);

        int currentState = this.state.get();
        // For example, a call made while the agreement dialog is showing reports code 200003 with
        // "uninitialized,state:1".
        if (currentState < SdkBridge.STATE_READY) {
            Log.e(SdkBridge.TAG, "# >>> [JY] uninitialized");

            MangoMiddleware.getInstance().onPlatformLoginCompleted(
                200003,
                "uninitialized,state:" + currentState, null
            );
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(activity)) {
            Log.e(SdkBridge.TAG, "# >>> [JY] network is unavailable");

            MangoMiddleware.getInstance().onPlatformLoginCompleted(
                200003,
                "network is unavailable", null
            );
            return;
        }

        // Any runtime exception from startLogin is turned into the same 200003 failure callback as
        // the checks above.
        try {
            this.startLogin(activity);
        } catch (Exception e) {
            MangoMiddleware.getInstance().onPlatformLoginCompleted(
                    200003,
                    e.getMessage(), null
            );
            e.printStackTrace();
        }
    }

    public void handleAccountSwitchResult(boolean authorized, int actualHandle)
    {
        // Runs at most once for each pending switch: the compare-and-set clears the flag, so a
        // repeated answer returns at once.
        if (!this.accountSwitchPending.compareAndSet(true, false)) {
            return;
        }

        // Takes the sid that handleAccountSwitchRequest stored under this handle. An unknown
        // handle gives null, and the method stops here.
        String sid = this.pendingSids.remove(actualHandle);
        if (TextUtils.isEmpty(sid)) {
            Log.e(SdkBridge.TAG, "# >>> [JY] sid is empty or null!");
            return;
        }

        if (!authorized) {
            // On refusal, the saved Activity is preferred, with the middleware's current Activity
            // as the fallback.
            this.finishAccountSwitch(
                    this.activityRef.get() != null ? this.activityRef.get() : MangoMiddleware.getInstance().getActivity(),
                    false, sid, ""
            );
            return;
        }

        final HashMap<String, String> ids = new HashMap<String, String>();
        // The user id and account id come from the middleware under fixed keys. When getUniqueId
        // returns false, nothing is recorded.
        boolean valid = MangoMiddleware.getInstance().getUniqueId(ids);
        if (valid) {
            String userId = ids.get("4d794d22aa2eae108c045d9fbcb1de0e");
            String accountId = ids.get("ce463db2bfd444962835972eb8a4838e");
            this.accountsByUserId.put(userId, new AccountEntry(sid, accountId));
        }
    }

    public void onAccountSwitchCallback(final Activity activity, String userId, boolean success)
    {
        Log.i(SdkBridge.TAG, "# >>> [JY] [Compat] account switch callback, userId=" + userId + ", success=" + success);

    }

    /**
     * Any exception from role-data handling is caught and printed, so it never reaches the caller.
     */
    public void submitExtraData(final Activity activity, String userId, final ExtraDataParameters extraParams)
    {
        try {
            this.handleExtraData(activity, userId, extraParams);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    protected void pay(
            final Activity activity,
            final String id, final String dealSeq, final String packetId,
            String packetName, String packetPrice, String ext1, String ext2,
            final PaymentParameters params
    ) {

        // While a payment is in flight, another call returns at once without any result callback.
        // The flag is cleared by the startPayment timer, by order events or by the failure path
        // below.
        if (!this.paying.compareAndSet(false, true)) {
            return;
        }

        String message = null;
        // Checks run in order and the first failing one gives the message. For example, an
        // initialized but not logged-in bridge reports "not logged in".
        if (!this.isInitialized()) {
            message = "uninitialized";
        } else if (!this.isLoggedIn()) {
            message = "not logged in";
        } else if (!NetworkUtils.isNetworkAvailable(activity)) {
            message = "network is unavailable";
        } else {
            // buildSdkParams returns null when the account id is missing, when it does not match
            // the accountId in ext2, or when ext2 cannot be parsed as a JSON object.
            final SDKParams data = this.buildSdkParams(dealSeq, packetId, packetName, packetPrice,ext1, ext2, params);
            if (data == null) {
                message = "incorrect payment parameters";
            } else {
                try {
                    this.startPayment(activity, id, dealSeq, params, data);
                    // On success, paying stays true here; the result arrives later through the
                    // order events.
                    return;
                } catch (Exception e) {
                    message = StringUtils.filterString(e.getMessage(), "");
                }
            }
        }

        // Removes this deal's context. If none is stored under dealSeq, every cached context is
        // dropped instead.
        PayContext payContext = this.removePayContext(dealSeq);
        if (payContext == null) {
            this.clearPayContexts();
        }

        // Cleared before reporting so that the caller can retry from inside the failure callback.
        this.paying.set(false);
        this.notifyPaymentResult(
                700003,
                id, dealSeq, params,
                message
        );
    }

    //
    // 注销账号登录
    //
    public void logout(final Activity activity)
    {
        // loggedIn allows only one logout per login. onLogoutFailed can set it back so a later
        // logout can try again.
        if (this.loggedIn.compareAndSet(true, false)) {
            this.callSdkLogout(activity);
        } else {
            Log.w(SdkBridge.TAG, "# >>> [JY] can't logout, not logged in");
        }
    }

    //
    // 查询认证信息
    //
    public void queryCertification(final Activity activity, String id, int handle)
    {
        this.sendCertificationQuery(activity, id, handle);
    }

    //
    // 查询实名信息
    //
    public void queryCertificate(final Activity activity, String id, int handle)
    {
        this.sendCertificateResult(activity, id, handle);
    }

    //
    // 退出应用程序
    //
    public void exit(final Activity activity)
    {
        this.exitSdk(activity);
    }

    /**
     * An SDK account-switch request is handled as a plain logout with the message "switch". The
     * sid is not used.
     */
    private void accountSwitchInternal(String sid)
    {
        this.onLogoutSucceeded("switch");
    }

    @Deprecated
    private void handleAccountSwitchRequest(String sid)
    {
        Log.i(SdkBridge.TAG, "# >>> [JY] account switch request sid: " + sid);
        // Marks the account as logged in under the new sid, then gives the middleware a fresh
        // handle. handleAccountSwitchResult later uses that handle to find the sid.
        if (this.exited.get()) {
            Log.w(SdkBridge.TAG, "# >>> [JY] already exit, skip account switch");
        } else if (TextUtils.isEmpty(sid)) {
            this.finishAccountSwitch(
                    this.activityRef.get() != null ? this.activityRef.get() : MangoMiddleware.getInstance().getActivity(),
                    false, sid, ""
            );
        } else {
            this.loggedIn.set(true);
            this.state.set(SdkBridge.STATE_LOGGED_IN);
            this.resetRoleState();

            final LoginResponse loginResponse = new LoginResponse();
            loginResponse.sid = sid;
            String extras = this.buildLoginJson(loginResponse);

            int actualHandle = SdkBridge.nextHandle();

            // The sid is stored and the pending flag set before the middleware is called, so an
            // answer given synchronously can still find them.
            this.pendingSids.put(actualHandle, sid);
            this.accountSwitchPending.set(true);

            MangoMiddleware.getInstance().onPlatformAccountSwitchCompleted(
                    250001,
                    "切换成功", extras, actualHandle
            );
        }
    }

    private void resetRoleState()
    {
        // Clearing the flag lets the next positive role create time be recorded again. It runs on
        // logout, on account switch and on exit.
        this.roleCreateTime = 0L;
        this.roleCreateTimeSet.set(false);
    }

    public void onInitSucceeded()
    {
        // Both flags are set before tryNotifyInitResult reads them. If requestInit has not been
        // called yet, nothing is reported here.
        this.initCallbackReceived.set(true);
        this.initResult.set(SdkBridge.INIT_SUCCEEDED);
        this.state.set(SdkBridge.STATE_READY);

        this.initMessage = "";

        this.tryNotifyInitResult();
    }

    public void onInitFailed(String message)
    {
        this.initCallbackReceived.set(true);
        this.initResult.set(SdkBridge.INIT_FAILED);
        // Dropping to STATE_NONE makes later login and pay calls report "uninitialized".
        this.state.set(SdkBridge.STATE_NONE);

        this.initMessage = message;

        this.tryNotifyInitResult();
    }

    private void onLoginSucceeded(final String sid)
    {
        final LoginResponse loginResponse = new LoginResponse();
        loginResponse.sid = sid;

        // The Activity may be null by now; notifyLoginSucceeded does not read it.
        this.notifyLoginSucceeded(this.activityRef.get(), loginResponse);
    }

    private void onLoginFailed(final String message)
    {
        // During a login the state is STATE_LOGGING_IN (3), which counts as initialized, so a
        // failed login returns to STATE_READY rather than to none.
        if (this.isInitialized()) {
            this.state.set(SdkBridge.STATE_READY);
        } else {
            this.state.set(SdkBridge.STATE_NONE);
        }

        MangoMiddleware.getInstance().onPlatformLoginCompleted(
                200003,
                message, null
        );
    }

    private void onLogoutSucceeded(String message)
    {
        // Same fallback as a failed login: back to STATE_READY if initialized, otherwise
        // STATE_NONE.
        if (this.isInitialized()) {
            this.state.set(SdkBridge.STATE_READY);
        } else {
            this.state.set(SdkBridge.STATE_NONE);
        }

        Log.i(SdkBridge.TAG, "# >>> [JY] logout successful");
        this.resetRoleState();

        // After exit, the state is still reset, but the middleware gets no logout callback.
        if (this.exited.get()) {
            Log.w(SdkBridge.TAG, "# >>> [JY] already exit, skip logout");
        } else {
            MangoMiddleware.getInstance().onPlatformLogoutCompleted(
                    500001,
                    message
            );
        }
    }

    private void onLogoutFailed(String message)
    {
        Log.w(SdkBridge.TAG, "# >>> [JY] logout failed");
        // The state is still logged in, so a later logout may try again.
        this.loggedIn.set(this.isLoggedIn());

        if (this.exited.get()) {
            Log.w(SdkBridge.TAG, "# >>> already exit, skip logout");
        } else {
            MangoMiddleware.getInstance().onPlatformLogoutCompleted(
                    500003, message
            );
        }
    }

    private void onOrderCreated(final OrderInfo orderInfo)
    {
        if (orderInfo != null) {
            // CREATED tells onPayUserExit that success has already been reported, so closing the
            // pay screen afterwards reports nothing.
            this.orderState.set(SdkBridge.ORDER_CREATED);

            final String orderId = orderInfo.getOrderId();

            // Contexts are keyed by the caller's dealSeq. When the SDK order id is not found, the
            // oldest cached context is used and the rest are dropped.
            PayContext payContext = this.removePayContext(orderId);
            if (payContext == null) {
                payContext = this.pollPayContext();
                this.clearPayContexts();
            }

            if (payContext != null) {
                // The success callback carries the caller's own id and dealSeq from the context,
                // not the SDK order id. paying is left for the startPayment timer to clear.
                this.notifyPaymentResult(
                        700001,
                        payContext.uniqueId, payContext.orderId, payContext.payment,
                        ""
                );
            }
        } else {
            // A null order is treated as a failure. The oldest context is reported with 700003 and
            // the cache is emptied.
            this.orderState.set(SdkBridge.ORDER_FAILED);
            this.paying.set(false);

            PayContext payContext = this.pollPayContext();
            this.clearPayContexts();

            if (payContext != null) {
                this.notifyPaymentResult(
                        700003,
                        payContext.uniqueId, payContext.orderId, payContext.payment,
                        "ucsdk pay failed."
                );
            }
        }
    }

    private void onPayUserExit(OrderInfo orderInfo)
    {
        this.paying.set(false);

        int orderState = this.orderState.get();
        // A failure is reported only if no order was created. After a FAILED order the cache is
        // already empty, so this finds nothing and no second failure is sent.
        if (orderState == SdkBridge.ORDER_UNSET || orderState == SdkBridge.ORDER_FAILED) {
            String orderId = "";
            if (orderInfo != null) {
                orderId = orderInfo.getOrderId();
            }

            PayContext payContext = this.removePayContext(orderId);
            if (payContext == null) {
                payContext = this.pollPayContext();
                this.clearPayContexts();
            }

            if (payContext != null) {
                this.notifyPaymentResult(
                        700003,
                        payContext.uniqueId, payContext.orderId, payContext.payment,
                        ""
                );
            }
        }

        // Always leaves an empty cache and ORDER_UNSET, ready for the next payment.
        this.clearPayContexts();
        this.orderState.set(SdkBridge.ORDER_UNSET);
    }

    //
    // 自用方法
    //

    private SdkBridge()
    {

    }

    private void startAgreement(final Activity activity)
    {
        // Repeated initialize calls during the agreement step are ignored. The dialog opens after
        // a 100 ms delay posted through the middleware.
        if (this.state.get() != SdkBridge.STATE_AGREEMENT) {
            this.state.set(SdkBridge.STATE_AGREEMENT);

            MangoMiddleware.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SdkBridge.this.showAgreement(activity);
                }
            }, 100L);
        }
    }

    private void showAgreement(final Activity activity)
    {
        final Agreement agreement = new Agreement(activity);
        agreement.initialize();

        // Whatever the confirmed value, the callback destroys the dialog and then registers and
        // starts the SDK 100 ms later.
        agreement.showDialog(new Agreement.Callback()
        {
            @Override
            public void onResult(boolean confirmed)
            {
                agreement.destroy();

                MangoMiddleware.getInstance().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        SdkBridge.this.registerAndInitSdk(activity);
                    }
                }, 100L);
            }
        });
    }

    private void registerAndInitSdk(final Activity activity)
    {
        // SDK 初始化流程:
        // (1)注册SDK事件监听器
        // (2)初始化SDK

        UCGameSdk.defaultSdk().registerSDKEventReceiver(this.receiver);
        // The receiver is registered before initSdk, so the init success or failure event has a
        // listener when it fires.
        this.initSdk(activity);
    }

    private void initSdk(final Activity activity)
    {
        final ParamInfo gameParamInfo = new ParamInfo();
        // gameId is 0 when the UCGameId parameter is missing or unparseable. Orientation defaults
        // to landscape.
        gameParamInfo.setGameId(this.gameId);
        gameParamInfo.setOrientation(this.orientation);

        final SDKParams params = new SDKParams();
        params.put("gameParams", gameParamInfo);
        params.put("game_had_request_permission", false);

        try {
            UCGameSdk.defaultSdk().initSdk(activity, params);
        } catch (AliLackActivityException e) {
            // The state drops back to STATE_NONE, and the failure is the init result.
            this.state.set(SdkBridge.STATE_NONE);
            e.printStackTrace();
            // This goes through the normal failure path, so it is reported only when requestInit
            // has been called.
            this.onInitFailed("activity exception");
        }
    }

    private void startLogin(final Activity activity)
    {
        // The state is set before calling the SDK. A failure thrown by loginSdk goes through
        // onLoginFailed, which moves the state back to STATE_READY.
        this.state.set(SdkBridge.STATE_LOGGING_IN);

        Log.i(SdkBridge.TAG, "# >>> [JY] login");
        this.loginSdk(activity);
    }

    private boolean updateRoleCreateTime(long createTime)
    {
        boolean updated = false;
        // The first positive time wins, and later values are ignored until resetRoleState. For
        // example, 100 followed by 200 keeps 100, and 0 or a negative value is never recorded.
        if (createTime > 0L && this.roleCreateTimeSet.compareAndSet(false, true)) {
            this.roleCreateTime = createTime;
            updated = true;
        }
        return updated;
    }

    @Deprecated
    private void finishAccountSwitch(final Activity activity, boolean switchSuccess, final String sid, final String accountId)
    {
        // On failure the state falls back as it does for a failed login, and the middleware gets
        // code 500001 with the message "account switch failed".
        if (!switchSuccess) {
            if (this.isInitialized()) {
                this.state.set(SdkBridge.STATE_READY);
            } else {
                this.state.set(SdkBridge.STATE_NONE);
            }

            MangoMiddleware.getInstance().onPlatformLogoutCompleted(
                    500001,
                    "切换账号失败"
            );
        }

        // Whether the switch succeeded or not, the SDK is told the outcome; on failure the account
        // id sent is empty. Any exception is printed and goes no further.
        try {
            final SDKParams params = new SDKParams();
            params.put("success", switchSuccess);
            params.put("sid", sid);
            params.put("account_id", switchSuccess ? accountId : "");

            try {
                Log.i(SdkBridge.TAG, "# >>> [JY] account switch callback, success=" + params.get("success", switchSuccess) + ", sid=" + params.get("sid", sid) + ", accountId=" + params.get("account_id", accountId));
            } catch(Exception e) {
                e.printStackTrace();
            }

            UCGameSdk.defaultSdk().switchAccountCallback(activity, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleExtraData(final Activity activity, String userId, final ExtraDataParameters extraParams)
    {
        // 更新 roleCreateTime
        long paramValue = extraParams.getRoleCreateTime();

        Log.i(SdkBridge.TAG, "# >>> [JY] extra <" + extraParams.getDataType() + "> roleCreateTime: " + paramValue);

        // The time is recorded before the data type is checked, so even skipped types such as 5
        // can set roleCreateTime.
        if (this.updateRoleCreateTime(paramValue)) {
            Log.i(SdkBridge.TAG, "# >>> [JY] extra <" + extraParams.getDataType() + "> set roleCreateTime:" + this.roleCreateTime);
        }

        if (extraParams.getDataType() != 5) {
            // 只处理角色信息，其它未做处理

            if (extraParams.getDataType() == 2) {
                Log.i(SdkBridge.TAG, "# >>> [JY] TYPE_CREATE_ROLE roleCreateTime: " + this.roleCreateTime);
            } else if (extraParams.getDataType() == 3) {
                Log.i(SdkBridge.TAG, "# >>> [JY] TYPE_ENTER_GAME roleCreateTime: " + this.roleCreateTime);
            }

            // Only types 2, 3 and 4 go on to the SDK. The log calls below only warn about null or
            // empty values.
            if (extraParams.getDataType() == 2 || extraParams.getDataType() == 3 ||
                    extraParams.getDataType() == 4) {
                // 输出日志信息
                this.logExtraParam("roleId", extraParams.getRoleId());
                this.logExtraParam("roleName", extraParams.getRoleName());
                this.logExtraParam("roleLevel", extraParams.getRoleLevel());
                this.logExtraParam("zoneId", extraParams.getServerId());
                this.logExtraParam("zoneName", extraParams.getServerName());
                this.logExtraParam("roleCreateTime", "" + extraParams.getRoleCreateTime());
                this.logExtraParam("roleLevelUpTime", "" + extraParams.getRoleLevelUpTime());

                try {
                    // A missing or unparseable level becomes 1, and a null or empty name becomes
                    // "RoleName".
                    long roleLevel = TypeConverter.toLong(extraParams.getRoleLevel(), 1L);
                    String roleName = StringUtils.filterString(extraParams.getRoleName(), "RoleName");

                    long roleCreateTime = this.roleCreateTime;
                    // A type 2 record may be sent with no recorded create time. For other types
                    // the record is discarded until one has been recorded. For example, type 3
                    // with no recorded time returns here.
                    if(extraParams.getDataType () == 2) {
                        // 创建角色时允许 roleCreateTime 尚未设置
                    } else if(roleCreateTime <= 0L) {
                        // 其它类型要求 roleCreateTime 已设置
                        Log.w(SdkBridge.TAG, "# >>> [JY] illegal data, discarded");
                        return ;
                    }

                    if(roleCreateTime <= 0L) {
                        // Falls back to the current time in epoch seconds, which can only happen
                        // for type 2 at this point.
                        roleCreateTime = (System.currentTimeMillis() / 1000L);
                    }

                    // 提交角色等级信息
                    final RoleInfo info = new RoleInfo();
                    info.roleId = extraParams.getRoleId();
                    info.roleName = roleName;
                    info.roleLevel = roleLevel;
                    info.zoneId = extraParams.getServerId();
                    info.zoneName = extraParams.getServerName();
                    info.roleCreateTime = roleCreateTime;
                    this.submitRoleInfo(activity, info);
                } catch (Exception e) {
                }
            }
        }
    }

    private void startPayment(final Activity activity, final String id, final String dealSeq, final PaymentParameters payment, final SDKParams data)
    {
        // Leftover contexts from earlier deals are dropped so that onOrderCreated's fallback can
        // only pick this deal.
        Log.i(SdkBridge.TAG, "# >>> [JY] cache: " + this.payContextCount());

        boolean clean = this.clearPayContexts();
        if(clean) {
            Log.i(SdkBridge.TAG, "# >>> [JY] clean cache");
        }

        // After 1200 ms paying is cleared even if no SDK event has arrived, which allows a new
        // payment to start from then on.
        MangoMiddleware.getInstance().postDelayed(new Runnable()
        {
            @Override
            public void run() {
                SdkBridge.this.paying.compareAndSet(true, false);
            }
        }, 1200L);

        // The context is stored before the SDK call so that order events raised during or after
        // pay can find it.
        PayContext payContext = new PayContext(id, dealSeq, payment);
        this.putPayContext(dealSeq, payContext);

        try {
            this.payWithSdk(activity, id, dealSeq, payment, data);
        } catch (AliLackActivityException e) {

            // When the SDK rejects the call, the context is removed and paying is cleared at once,
            // then 700003 is reported with a message naming the cause.
            this.removePayContext(dealSeq);
            this.paying.set(false);

            this.notifyPaymentResult(
                    700003,
                    id, dealSeq, payment,
                    "activity exception"
            );

            e.printStackTrace();
        } catch (AliNotInitException e) {

            this.removePayContext(dealSeq);
            this.paying.set(false);

            this.notifyPaymentResult(
                    700003,
                    id, dealSeq, payment,
                    "sdk is not inited"
            );

            e.printStackTrace();
        }
    }

    private void callSdkLogout(final Activity activity)
    {
        Log.i(SdkBridge.TAG, "# >>> [JY] call sdk logout");
        this.logoutSdk(activity);
    }

    private void sendCertificationQuery(final Activity activity, final String id, final int handle)
    {

        // No SDK query is made. The result is fixed: message "unknown" and -1 for both values
        // under fixed keys, sent with code 400001.
        String message = "未知";
        int certification = -1;
        int operating = -1;
        final HashMapParcelable args = new HashMapParcelable();
        args.append("4d794d22aa2eae108c045d9fbcb1de0e", id);
        args.append("5731e529e05d65c3d92511e63b2f49cb", certification);
        args.append("25110edfd814c6b303b7173a3c756ad7", operating);

        MangoMiddleware.getInstance().onPlatformQueryCertificationCompleted(
                400001,
                message, handle, args
        );
    }

    private void sendCertificateResult(final Activity activity, final String id, final int handle)
    {

        // Builds the same fixed "unknown" result as sendCertificationQuery, but delivers it
        // through the certificate callback with code 300001.
        String message = "未知";
        int certification = -1;
        int operating = -1;

        final HashMapParcelable args = new HashMapParcelable();
        args.append("4d794d22aa2eae108c045d9fbcb1de0e", id);
        args.append("5731e529e05d65c3d92511e63b2f49cb", certification);
        args.append("25110edfd814c6b303b7173a3c756ad7", operating);

        MangoMiddleware.getInstance().onPlatformCertificateCompleted(
                300001,
                message, handle, args
        );
    }

    private void exitSdk(final Activity activity)
    {
        this.exitUcSdk(activity);
    }

    private void loginSdk(final Activity activity)
    {
        // SDK exceptions become onLoginFailed. Otherwise the outcome arrives later as a login
        // success or failure event.
        try {
            UCGameSdk.defaultSdk().login(activity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            this.onLoginFailed("activity exception");
        } catch (AliNotInitException e) {
            e.printStackTrace();
            this.onLoginFailed("sdk is not inited");
        }
    }

    /**
     * Only activity and data reach the SDK; the other arguments are not read here. Both SDK
     * exceptions go back to startPayment.
     */
    void payWithSdk(final Activity activity, final String id, final String dealSeq, final PaymentParameters params, final SDKParams data)
            throws AliNotInitException, AliLackActivityException
    {
        UCGameSdk.defaultSdk().pay(activity, data);
    }

    void logoutSdk(final Activity activity)
    {
        // SDK exceptions go to onLogoutFailed, which can restore loggedIn. A normal outcome
        // arrives as a logout event.
        try {
            UCGameSdk.defaultSdk().logout(activity, null);
        } catch (AliLackActivityException e) {
            e.printStackTrace();
            this.onLogoutFailed("activity exception");
        } catch (AliNotInitException e) {
            e.printStackTrace();
            this.onLogoutFailed("sdk is not inited");
        }
    }

    void submitRoleInfo(final Activity activity, final RoleInfo info)
    {
        // Maps RoleInfo onto the SDK's parameter keys, with the create time under "roleCTime".
        final SDKParams sdkParams = new SDKParams();
        sdkParams.put("roleId", info.roleId);
        sdkParams.put("roleName", info.roleName);
        sdkParams.put("roleLevel", info.roleLevel);
        sdkParams.put("roleCTime", info.roleCreateTime);
        sdkParams.put("zoneId", info.zoneId);
        sdkParams.put("zoneName", info.zoneName);

        Log.i(SdkBridge.TAG, "# >>> [JY] role: " + info.roleId + "|" + info.roleName + "|" + info.roleLevel + "|" + info.roleCreateTime + "|" + info.zoneId + "|" + info.zoneName);

        // SDK exceptions are only printed; the caller gets no failure signal.
        try {
            UCGameSdk.defaultSdk().submitRoleData(activity, sdkParams);
        } catch (AliNotInitException e) {
            e.printStackTrace();
        } catch (AliLackActivityException e) {
            e.printStackTrace();
        }
    }

    private void exitUcSdk(final Activity activity)
    {
        try {
            Log.i(SdkBridge.TAG, "# >>> [JY] ucSdkExit");
            // The decision arrives later as an exit or exit-cancelled event.
            UCGameSdk.defaultSdk().exit(activity, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void readParameters(MangoParameters parameters)
    {
        // Values come from the middleware's own parameter store, not from the argument.
        this.gameId = TypeConverter.toInteger(
                MangoMiddleware.getInstance().getMangoParameter("UCGameId"), 0);

        String value = MangoMiddleware.getInstance().getMangoParameter("UCOrientation");
        // Only a case-insensitive "PORTRAIT" selects portrait. Any other value, including null,
        // gives landscape.
        if ("PORTRAIT".equalsIgnoreCase(value)) {
            this.orientation = UCOrientation.PORTRAIT;
        } else {
            this.orientation = UCOrientation.LANDSCAPE;
        }
    }

    private SDKParams buildSdkParams(
            final String dealSeq, final String packetId, String packetName, final String packetPrice,
            String ext1, String ext2, final PaymentParameters params
    ) {
        final HashMap<String, String> ids = new HashMap<String, String>();
        boolean valid = MangoMiddleware.getInstance().getUniqueId(ids);

        final String accountId;
        if (valid) {
            // The current account id comes from the middleware under a fixed key. Without it, no
            // payment parameters are built.
            accountId = ids.get("ce463db2bfd444962835972eb8a4838e");
        } else {
            accountId = null;
        }

        SDKParams sdkParams = null;

        if (TextUtils.isEmpty(accountId)) {
            Log.e(SdkBridge.TAG, "# >>> [JY] ACCOUNT_ID parameter error (code: 1)!");
        } else {
            sdkParams = new SDKParams();
            try {
                // ext2 must be a JSON object; any parse failure is caught below and returns null.
                final JSONObject object = new JSONObject(ext2);
                if (object.has("accountId")) {
                    String returnedAccountId = object.getString("accountId");
                    // The comparison ignores case. For example, ext2 {"accountId":"A1"} passes for
                    // "a1" but fails for "B2", which gives null and the "incorrect payment
                    // parameters" message.
                    if (accountId != null && !accountId.equalsIgnoreCase(returnedAccountId)) {
                        Log.e(SdkBridge.TAG, "# >>> [JY] 当前 ACCOUNT_ID 和服务端返回的 ACCOUNT_ID 不匹配");
                        return null;
                    }
                }

                // Every key in ext2 is copied as a string. packetId, packetName, packetPrice and
                // ext1 are not used.
                Iterator<String> iter = object.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    if (object.has(key)) {
                        sdkParams.put(key, object.getString(key));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                sdkParams = null;
            }
        }

        return sdkParams;
    }

    private void tryNotifyInitResult()
    {
        // Called from requestInit and from both init handlers; whichever of them runs last sends
        // the report.
        if (this.initRequested.get() && this.initCallbackReceived.get()) {
            // Anything other than INIT_SUCCEEDED, including INIT_UNSET, is reported as a failure
            // with code -1.
            if (this.initResult.get() == SdkBridge.INIT_SUCCEEDED) {
                MangoMiddleware.getInstance().onPlatformInitializationSucceeded("", this.initMessage);
            } else {
                MangoMiddleware.getInstance().onPlatformInitializationFailed(-1, this.initMessage);
            }
        }
    }

    private String buildLoginJson(final LoginResponse data)
    {
        String extras;

        JSONObject object = new JSONObject();
        try {
            object.put("sid", data.sid);
            // For example, sid "abc" gives {"sid":"abc"}. If put fails, the result is an empty
            // string.
            extras = object.toString();
        } catch (JSONException e) {
            extras = "";
            e.printStackTrace();
        }

        return extras;
    }

    private void notifyLoginSucceeded(final Activity activity, final LoginResponse loginResponse)
    {
        // loggedIn is set together with the state so that logout's compare-and-set can succeed.
        // The success code is 200001.
        this.loggedIn.set(true);
        this.state.set(SdkBridge.STATE_LOGGED_IN);

        String extras = this.buildLoginJson(loginResponse);
        MangoMiddleware.getInstance().onPlatformLoginCompleted(
                200001,
                "登录成功", extras
        );
    }

    private void notifyPaymentResult(final int code, final String id, final String dealSeq, final PaymentParameters params, final String message)
    {

        // Packs the caller's id, the dealSeq and the message under fixed keys. The payment
        // parameters are passed through unchanged.
        final HashMapParcelable args = new HashMapParcelable();
        args.append("4d794d22aa2eae108c045d9fbcb1de0e", id);
        args.append("202a44b67fc5f29b716240e7768c061b", dealSeq);
        args.append("2082edd82242df3734b50bd782937904", message);

        MangoMiddleware.getInstance().onPlatformPaymentCompleted(code, params, args);
    }

    private void logExtraParam(String key, String data)
    {
        // Only null and empty values produce a warning; non-empty values are not logged.
        if (data == null) {
            Log.w(SdkBridge.TAG, "# >>> [P] extra parameter [" + key + "] -> null");
        } else if (TextUtils.isEmpty(data)) {
            Log.w(SdkBridge.TAG, "# >>> [P] extra parameter [" + key + "] -> ''");
        }
    }

    // 缓存支付上下文

    private static class PayContext
    {
        /**
         * orderId holds the dealSeq that is also the map key, so pollPayContext can remove an
         * entry by it.
         */
        private String uniqueId;
        private String orderId;
        private PaymentParameters payment;

        public PayContext(String uniqueId, String dealSeq, PaymentParameters payment)
        {
            this.uniqueId = uniqueId;
            this.orderId = dealSeq;
            this.payment = payment;
        }
    }

    private PayContext putPayContext(String dealSeq, PayContext payContext)
    {
        synchronized (this) {
            // Every access to payContexts goes through these helpers under the instance lock,
            // because LinkedHashMap is not thread-safe.
            return this.payContexts != null ? this.payContexts.put(dealSeq, payContext) : null;
        }
    }

    private PayContext removePayContext(String dealSeq)
    {
        synchronized (this) {
            return this.payContexts != null ? this.payContexts.remove(dealSeq) : null;
        }
    }

    private PayContext pollPayContext()
    {
        // Returns the first non-null context in insertion order, which is the oldest one, and
        // removes it. It returns null when the cache is empty.
        synchronized (this) {
            PayContext payContext = null;
            if (this.payContexts != null && this.payContexts.size() > 0) {
                for (Map.Entry<String, PayContext> entry : this.payContexts.entrySet()) {
                    payContext = entry.getValue();
                    if (payContext != null) {
                        break;
                    }
                }

                if (payContext != null) {
                    this.payContexts.remove(payContext.orderId);
                }
            }
            return payContext;
        }
    }

    private int payContextCount()
    {
        synchronized (this) {
            int count = 0;
            if (this.payContexts != null) {
                count = this.payContexts.size();
            }
            return count;
        }
    }

    private boolean clearPayContexts()
    {
        // Returns true only if entries were actually removed; startPayment uses this to decide
        // whether to log.
        synchronized (this) {
            boolean clean = false;
            if (this.payContexts != null && this.payContexts.size() > 0) {
                this.payContexts.clear();
                clean = true;
            }
            return clean;
        }
    }

    /**
     * Values for a single submitRoleData call, filled in by handleExtraData after the defaults and
     * the create-time rule are applied.
     */
    private static class RoleInfo
    {
        String roleId;
        String roleName;
        long roleLevel;
        String zoneId;
        String zoneName;
        long roleCreateTime;

    }

    private static class Holder
    {
        private final static SdkBridge INSTANCE = new SdkBridge();
    }

    private static class LoginResponse
    {
        protected String sid;
    }

    /**
     * sid and account id recorded by handleAccountSwitchResult, keyed by user id in
     * accountsByUserId.
     */
    private static class AccountEntry
    {
        AccountEntry(String sid, String accountId)
        {
            this.sid = sid;
            this.accountId = accountId;
        }

        protected String sid;
        protected String accountId;
    }

    //
    // 初始化 SDK 应传递的参数
    //
    private UCOrientation orientation = UCOrientation.LANDSCAPE;
    private int gameId;

    /**
     * Set by requestInit; tryNotifyInitResult reports nothing until it is true.
     */
    private AtomicBoolean initRequested = new AtomicBoolean(false);

    /**
     * Set by either init handler, and by initSdk's exception path through onInitFailed.
     */
    private AtomicBoolean initCallbackReceived = new AtomicBoolean(false);

    //
    // 记录登录所用 Activity
    //
    private WeakReference<Activity> activityRef = new WeakReference<Activity>(null);

    /**
     * Separate from state; it gates logout so that only one logout call is made per login.
     */
    private AtomicBoolean loggedIn = new AtomicBoolean(false);
    // 指示是否提交充值
    private AtomicBoolean paying = new AtomicBoolean(false);
    // 指示是否退出应用程序, 退出的时候, 需要注销 Listener
    private AtomicBoolean exited = new AtomicBoolean(false);

    /**
     * A plain long, written only after roleCreateTimeSet is won by compare-and-set; 0 means no
     * time has been recorded.
     */
    private long roleCreateTime = 0;
    private AtomicBoolean roleCreateTimeSet = new AtomicBoolean(false);
    @Deprecated
    private AtomicBoolean accountSwitchPending = new AtomicBoolean(false);
    @Deprecated
    private Map<Integer, String> pendingSids = new ConcurrentHashMap<Integer, String>();
    private Map<String, AccountEntry> accountsByUserId = new ConcurrentHashMap<String, AccountEntry>();
    /**
     * Empty after success and the SDK's message after failure; it is passed to the middleware in
     * both cases.
     */
    private String initMessage;


    private AtomicInteger initResult = new AtomicInteger(SdkBridge.INIT_UNSET);

    private AtomicInteger orderState = new AtomicInteger(SdkBridge.ORDER_UNSET);
    /**
     * Insertion order matters: pollPayContext takes the oldest entry.
     */
    LinkedHashMap<String, PayContext> payContexts = new LinkedHashMap<String, PayContext>();

    SDKEventReceiver receiver = new SDKEventReceiver()
    {
        @Subscribe(event = 1)
        private void onInitSucc()
        {

            MangoMiddleware.getInstance().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    SdkBridge.this.onInitSucceeded();
                }
            }, 0L);
        }

        @Subscribe(event = 2)
        private void onInitFailed(final String message)
        {

            MangoMiddleware.getInstance().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    SdkBridge.this.onInitFailed(message);
                }
            }, 0L);
        }

        @Subscribe(event = 4)
        private void onLoginSucc(final String sid)
        {

            // Logged inside the SDK callback, before the repost.
            Log.i(SdkBridge.TAG, "# >>> [JY] login successful");

            MangoMiddleware.getInstance().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    SdkBridge.this.onLoginSucceeded(sid);
                }
            }, 0L);
        }

        @Subscribe(event = 5)
        private void onLoginFailed(final String message)
        {

            Log.i(SdkBridge.TAG, "# >>> [JY] login failed: " + message);

            MangoMiddleware.getInstance().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    SdkBridge.this.onLoginFailed(message);
                }
            }, 0L);
        }

        @Subscribe(event = 7)
        private void onCreateOrderSucc(final OrderInfo orderInfo)
        {

            MangoMiddleware.getInstance().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    SdkBridge.this.onOrderCreated(orderInfo);
                }
            }, 0L);
        }

        @Subscribe(event = 8)
        private void onPayUserExit(final OrderInfo orderInfo)
        {
            MangoMiddleware.getInstance().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    SdkBridge.this.onPayUserExit(orderInfo);
                }
            }, 0L);
        }

        @Subscribe(event = 13)
        private void onLogoutSucc()
        {

            MangoMiddleware.getInstance().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    SdkBridge.this.onLogoutSucceeded("logout");
                }
            }, 0L);
        }

        @Subscribe(event = 14)
        private void onLogoutFailed()
        {

            MangoMiddleware.getInstance().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    SdkBridge.this.onLogoutFailed("");
                }
            }, 0L);
        }

        @Subscribe(event = 15)
        private void onExit(String message)
        {

            MangoMiddleware.getInstance().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // exited is set first so that logout and login callbacks are suppressed from
                    // now on. The receiver is then unregistered, so the SDK sends no further
                    // events.
                    SdkBridge.this.exited.set(true);
                    SdkBridge.this.resetRoleState();
                    UCGameSdk.defaultSdk().unregisterSDKEventReceiver(SdkBridge.this.receiver);

                    MangoMiddleware.getInstance().onExitResponse(true);
                }
            }, 0L);
        }

        @Subscribe(event = 16)
        private void onExitCanceled(String message)
        {

            MangoMiddleware.getInstance().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Cancelling clears exited, so logout callbacks and login calls work again.
                    SdkBridge.this.exited.set(false);

                    MangoMiddleware.getInstance().onExitResponse(false);
                }
            }, 0L);
        }

        @Subscribe(event = 23)
        private void onAccountSwitchRequest(final String sid)
        {

            MangoMiddleware.getInstance().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    // Exceptions from the switch handling are swallowed so they do not escape the
                    // posted task.
                    try {
                        SdkBridge.this.accountSwitchInternal(sid);
                    } catch (Exception e) {
                    }
                }
            }, 0L);

        }
    };

    /**
     * Starts at STATE_NONE; only onInitSucceeded raises it to STATE_READY.
     */
    private AtomicInteger state = new AtomicInteger(SdkBridge.STATE_NONE);

    private static AtomicInteger handleCounter = new AtomicInteger(0);
    private static int nextHandle()
    {
        // Handles count up from 1. When the counter reaches Integer.MAX_VALUE it is reset to 1
        // instead of overflowing to a negative value. For example, 5 gives 6, and MAX_VALUE gives
        // 1.
        return SdkBridge.handleCounter.compareAndSet(Integer.MAX_VALUE, 1) ? SdkBridge.handleCounter.get() :
                SdkBridge.handleCounter.incrementAndGet();
    }
}
