// Stand-in for the channel's game SDK (UC), a sign-in and billing service: a plain stand-in, not the
// vendor's code. Events go synchronously, on the caller's thread, to the registered receivers.
package cn.uc.gamesdk;

import android.app.Activity;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.open.OrderInfo;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class UCGameSdk
{
    private final static UCGameSdk INSTANCE = new UCGameSdk();

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<SDKEventReceiver>();
    private final List<SDKParams> roleData = new CopyOnWriteArrayList<SDKParams>();
    private final AtomicInteger sidCounter = new AtomicInteger(0);
    private final AtomicInteger orderCounter = new AtomicInteger(0);

    private volatile boolean inited = false;
    private volatile String account = "player1";
    // 0: no answer set; otherwise the event the next matching call answers with.
    private final AtomicInteger nextAnswer = new AtomicInteger(0);

    public static UCGameSdk defaultSdk()
    {
        return UCGameSdk.INSTANCE;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver)
    {
        if (receiver != null && !this.receivers.contains(receiver)) {
            this.receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver)
    {
        this.receivers.remove(receiver);
    }

    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException
    {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (this.takeAnswer(2)) {
            this.deliver(2, "init failed");
        } else {
            this.inited = true;
            this.deliver(1);
        }
    }

    public void login(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException
    {
        this.check(activity);
        if (this.takeAnswer(5)) {
            this.deliver(5, "login failed");
        } else {
            this.deliver(4, this.account + "." + this.sidCounter.incrementAndGet());
        }
    }

    public void logout(Activity activity, SDKParams params) throws AliLackActivityException, AliNotInitException
    {
        this.check(activity);
        this.deliver(this.takeAnswer(14) ? 14 : 13);
    }

    public void exit(Activity activity, SDKParams params) throws AliLackActivityException
    {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        this.deliver(this.takeAnswer(16) ? 16 : 15, "");
    }

    public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException
    {
        this.check(activity);
        OrderInfo orderInfo = new OrderInfo("UC" + this.orderCounter.incrementAndGet());
        this.deliver(this.takeAnswer(7) ? 7 : 8, orderInfo);
    }

    public void submitRoleData(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException
    {
        this.check(activity);
        this.roleData.add(params);
    }

    public void switchAccountCallback(Activity activity, SDKParams params)
    {
        // The switch result only closes the SDK's own account screen, which is not stood in for.
    }

    // Test controls: only a test's own call uses these.

    /**
     * The next call that can answer with event (2 init, 5 login, 7 pay, 14 logout, 16 exit) does so,
     * once.
     */
    public void setNextAnswer(int event)
    {
        this.nextAnswer.set(event);
    }

    /**
     * Delivers event with args to every registered receiver, standing in for what a player does in
     * the SDK's own screens (e.g. 23 with a sid).
     */
    public void deliver(int event, Object... args)
    {
        for (SDKEventReceiver receiver : this.receivers) {
            for (Class<?> type = receiver.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
                for (Method method : type.getDeclaredMethods()) {
                    Subscribe subscribe = method.getAnnotation(Subscribe.class);
                    if (subscribe == null || subscribe.event() != event) {
                        continue;
                    }
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver, Arrays.copyOf(args, method.getParameterTypes().length));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public void setAccount(String account)
    {
        this.account = account;
    }

    public List<SDKParams> getRoleData()
    {
        return this.roleData;
    }

    private void check(Activity activity) throws AliLackActivityException, AliNotInitException
    {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!this.inited) {
            throw new AliNotInitException();
        }
    }

    private boolean takeAnswer(int event)
    {
        return this.nextAnswer.compareAndSet(event, 0);
    }
}
