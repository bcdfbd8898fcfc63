/*
 * Verifies real-name certification with two values from the context's extras, pausing the chain
 * while CertificationManager.verify runs. A passing status reports the certificate and user info
 * to the UI and resumes with the next handler. A failing status shows a notice, and a verify error
 * or business exception shows a message. Each of these failures ends the chain through finishChain
 * without calling the ChainListener.
 */
package com.cyvenor.fusion.user.chain;

import android.os.Bundle;

import com.cyvenor.fusion.certification.CertificationManager;
import com.cyvenor.fusion.certification.CertificationVerifyCallback;
import com.cyvenor.fusion.common.HashMapParcelable;
import com.cyvenor.fusion.network.response.CertificationEntity;

public class RealNameHandler implements ChainHandler {
    private static final String TAG = RealNameHandler.class.getSimpleName();

    private void failWith(final HandlerChain chain, final String msg) {
        chain.showMessage(msg);
        chain.finishChain();
    }

    private void handleResult(final HandlerChain chain, final String userId, final CertificationEntity entity) {
        if (entity.getStatus()) {
            chain.notifyCertificate(userId, entity.getStatus(), entity.getAge());
            chain.notifyUserInfo(userId, entity.getAV(), entity.getLV());
            chain.resumeFrom(this);
        } else {
            chain.showNotice("no real name");
            chain.finishChain();
        }
    }

    private void verify(final HandlerChain chain, final String userId, final String certificationData) {
        CertificationManager.verify(userId, certificationData, new CertificationVerifyCallback() {
            @Override
            public void onFinish(CertificationEntity entity, Bundle customParams) {
                handleResult(chain, userId, entity);
            }

            @Override
            public void onError(int requestType, String errorMessage, Bundle customParams) {
                failWith(chain, "certification verify error " + errorMessage);
            }

            @Override
            public void onBusinessException(int exception, String response, Bundle customParams) {
                failWith(chain, "certification verify business exception");
            }
        });
    }

    @Override
    public boolean handle(HandlerChain chain) throws Exception {
        final HashMapParcelable config = chain.getContext().getExtras();
        // Extras are set only by ConfigFetchHandler's result, so without a config fetch this check
        // is skipped and the chain continues.
        if (config == null) {
            return true;
        }
        final String userId = config.get("4d794d22aa2eae108c045d9fbcb1de0e");
        final String certificationData = config.get("d590ac6819c7e8d43123ba8410219cd6");
        verify(chain, userId, certificationData);
        // Returning false is needed because verify completes asynchronously, and handleResult
        // later either resumes or ends the chain.
        return false;
    }
}
