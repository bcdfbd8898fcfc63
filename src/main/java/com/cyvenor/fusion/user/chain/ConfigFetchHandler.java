/*
 * Pauses the chain to fetch config when certification is pending and not yet complete, and
 * otherwise lets the chain continue. The result arrives through HandlerChain.onConfigResult. Code
 * 300004 shows the message and ends the chain. Any other code stores the map in the context and
 * resumes with the next handler.
 */
package com.cyvenor.fusion.user.chain;

import com.cyvenor.fusion.common.HashMapParcelable;

public class ConfigFetchHandler implements ChainHandler {
    private static final String TAG = ConfigFetchHandler.class.getSimpleName();

    public interface ConfigCallback {
        void onResult(int code, String msg, HashMapParcelable result);
    }

    private void handleResult(final HandlerChain chain, int code, String msg, final HashMapParcelable config) {
        // This path calls only finishChain, so the ChainListener gets neither onFinish nor
        // onError.
        if (code == 300004) {
            chain.showMessage(msg);
            chain.finishChain();
        } else {
            final ChainContext context = chain.getContext();
            context.setExtras(config);
            chain.resumeFrom(this);
        }
    }

    @Override
    public boolean handle(HandlerChain chain) throws Exception {
        final ChainContext context = chain.getContext();
        if (context.isCertificationPending() && !context.isCertified()) {
            chain.fetchConfig(context.getUserId(), new ConfigCallback() {
                @Override
                public void onResult(int code, String msg, HashMapParcelable config) {
                    handleResult(chain, code, msg, config);
                }
            });
            return false;
        }
        return true;
    }
}
