/*
 * Defines the UI hooks that HandlerChain calls, and each is skipped when no callback was supplied.
 * The answer to requestActivation reaches ConfigFetchHandler only through
 * HandlerChain.onConfigResult.
 */
package com.cyvenor.fusion.user.chain;

import android.app.Activity;

public interface ChainUiCallback {
    void onChainFinish(int requestCode);

    void showMessage(int chainIndex, String msg);

    void requestActivation(Activity activity, String userId, int loginRequestCode);

    void onUserInfo(final String userId, final String av, final String lv);
    void onCertificateStatus(final String userId, final boolean status, final int age);
    void onNotice(final int chainIndex, final String notice);
}
