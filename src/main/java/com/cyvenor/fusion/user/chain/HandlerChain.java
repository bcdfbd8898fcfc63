/*
 * Runs its handlers in insertion order against one ChainContext. It stops when a handler returns
 * false and continues from resumeFrom once that handler's async work ends. Completion calls the
 * listener's onFinish and then the UI's onChainFinish with the request code. An exception goes to
 * onError instead and ends the run without onChainFinish. Handlers reach the UI only through the
 * package-private helpers here, and each does nothing when no UI callback was given.
 */
package com.cyvenor.fusion.user.chain;

import android.app.Activity;

import com.cyvenor.fusion.common.HashMapParcelable;

import java.util.LinkedList;

//处理责任链接口
public class HandlerChain {
    private LinkedList<ChainHandler> handlers;
    private int requestCode;
    private int chainIndex;
    private Activity activity;
    private ChainUiCallback uiCallback;
    /**
     * Only the latest callback from fetchConfig is kept, and onConfigResult drops results while
     * none is set.
     */
    private ConfigFetchHandler.ConfigCallback configCallback;
    private ChainListener listener;
    private ChainContext context;

    public HandlerChain(int requestCode, Activity activity, int chainIndex, ChainUiCallback uiCallback, ChainListener listener) {
        this.requestCode = requestCode;
        this.activity = activity;
        this.chainIndex = chainIndex;
        this.uiCallback = uiCallback;
        this.listener = listener;
        this.handlers = new LinkedList<>();
    }

    void finishChain() {
        if (uiCallback != null) {
            uiCallback.onChainFinish(requestCode);
        }
    }

    public void onConfigResult(final int code, final String msg, final HashMapParcelable result) {
        if (configCallback != null) {
            configCallback.onResult(code, msg, result);
        }
    }

    /**
     * With an empty handler list the chain finishes at once: onFinish is called, then finishChain.
     */
    public void start(ChainContext context) {
        this.context = context;
        for (ChainHandler handler : handlers) {
            try {
                if (!handler.handle(this)) {
                    return;
                }
            } catch (Exception exception) {
                if (listener != null) {
                    listener.onError(chainIndex, exception);
                }
                return;
            }
        }
        if (listener != null) {
            listener.onFinish(chainIndex);
        }
        finishChain();
    }

    public void addHandler(ChainHandler handler) {
        handlers.add(handler);
    }

    void showMessage(String msg) {
        if (uiCallback != null) {
            uiCallback.showMessage(chainIndex, msg);
        }
    }

    void fetchConfig(String userId, ConfigFetchHandler.ConfigCallback callback) {
        // Stored before asking the UI, so a result delivered synchronously from inside
        // requestActivation already finds it.
        configCallback = callback;
        if (uiCallback != null) {
            uiCallback.requestActivation(activity, userId, requestCode);
        }
    }

    void notifyUserInfo(String userId, String av, String lv) {
        if (uiCallback != null) {
            uiCallback.onUserInfo(userId, av, lv);
        }
    }

    void notifyCertificate(String userId, boolean pass, int age) {
        if (uiCallback != null) {
            uiCallback.onCertificateStatus(userId, pass, age);
        }
    }

    void showNotice(String msg) {
        if (uiCallback != null) {
            uiCallback.onNotice(chainIndex, msg);
        }
    }

    public ChainContext getContext() {
        return context;
    }

    public void resumeFrom(ChainHandler finishedHandler) {
        // indexOf uses equals, so the first matching position counts. A handler not in the list
        // reports "invalid index" to onError, and the chain neither continues nor finishes.
        // Example: with handlers [A, B, C], resumeFrom(A) runs B and then C.
        final int cur = handlers.indexOf(finishedHandler);
        if (cur > -1) {
            for (int i = cur + 1; i < handlers.size(); ++i) {
                final ChainHandler handler = handlers.get(i);
                try {
                    if (!handler.handle(this)) {
                        return;
                    }
                } catch (Exception exception) {
                    if (listener != null) {
                        listener.onError(chainIndex, exception);
                    }
                    return;
                }
            }
            if (listener != null) {
                listener.onFinish(chainIndex);
            }
            finishChain();
        } else {
            if (listener != null) {
                listener.onError(chainIndex, new Exception("invalid index"));
            }
        }
    }
}
