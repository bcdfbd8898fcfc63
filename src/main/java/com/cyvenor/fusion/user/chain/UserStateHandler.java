/*
 * Applies the session's popup settings and always lets the chain continue. A popup status of 2
 * sends an activation request of type 1. When the popup is enabled, the handler sets the delay and
 * starts PopupScheduler's timer. Otherwise it disables and stops the timer and sets its
 * millisecond delay to Long.MAX_VALUE.
 */
package com.cyvenor.fusion.user.chain;

import com.cyvenor.fusion.user.ActivationManager;

public class UserStateHandler implements ChainHandler {
    private static final String TAG = UserStateHandler.class.getSimpleName();

    @Override
    public boolean handle(HandlerChain chain) throws Exception {
        final ChainContext context = chain.getContext();
        if (context.isPopupRequired()) {
            ActivationManager.getInstance().activate(1);
        }
        if (context.isPopupEnabled()) {
            final int delay = context.getPopupDelay();
            PopupScheduler.getInstance().setPopupDelay(delay);
            PopupScheduler.getInstance().setPopupEnabled(true);
            PopupScheduler.getInstance().startPopupTimer();
        } else {
            PopupScheduler.getInstance().setPopupEnabled(false);
            PopupScheduler.getInstance().stopPopupTimer();
            PopupScheduler.getInstance().setPopupDelayMillis(Long.MAX_VALUE);
        }
        return true;
    }
}
