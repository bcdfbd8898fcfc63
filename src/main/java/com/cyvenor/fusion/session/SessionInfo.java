/*
 * Holds the logged-in account. update copies the fields from a verified AccountInfo and marks the
 * session as logged in, and clear logs it out. updateUserInfo and updateCertificate change a few
 * fields, but only for the current user. Every field access is synchronized on the instance. As
 * the MangoToken, success means logged in.
 */
package com.cyvenor.fusion.session;

import android.text.TextUtils;

import com.cyvenor.fusion.MangoToken;
import com.cyvenor.fusion.network.response.AccountInfo;

/**
 * The one login state: the account the fusion server verified, until logout.
 */
public class SessionInfo implements MangoToken {

    /**
     * Only update sets this to true, and only clear sets it to false.
     */
    private boolean loggedIn;
    private String userId;
    private String token;
    private String accountId;
    private int certStatus;
    private boolean certified;
    private int age;
    private int popupStatus;
    private boolean popupEnabled;
    private int popupDelay;
    private String av;
    private String lv;

    /**
     * Needs a non-null account. The field names differ between the two sides: getUkey becomes the
     * user id and getSdkUserId the account id, so in the tests u_player1 is the user id and
     * player1 the account id.
     */
    public synchronized void update(AccountInfo account) {
        userId = account.getUkey();
        token = account.getToken();
        accountId = account.getSdkUserId();
        certStatus = account.getRealNameLevel();
        certified = account.isVerified();
        age = account.getAge();
        popupStatus = account.getBehaviorLevel();
        popupEnabled = account.isHeartbeatEnabled();
        popupDelay = account.getHeartbeatGap();
        av = account.getAv();
        lv = account.getLv();
        loggedIn = true;
    }

    public synchronized void clear() {
        // Only the login flag and the three identity fields are reset; certification, age, popup,
        // av and lv keep their values until the next update overwrites them.
        loggedIn = false;
        userId = null;
        token = null;
        accountId = null;
    }

    public synchronized void updateUserInfo(String userId, String av, String lv) {
        // TextUtils.equals treats two nulls as equal, so after clear a call with a null user id
        // still changes av and lv.
        if (TextUtils.equals(userId, this.userId)) {
            this.av = av;
            this.lv = lv;
        }
    }

    public synchronized void updateCertificate(String userId, boolean certified, int age) {
        // Ignored unless userId is the current one, with the same null rule as updateUserInfo.
        if (TextUtils.equals(userId, this.userId)) {
            this.certified = certified;
            this.age = age;
        }
    }

    public synchronized boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Not synchronized itself; it takes the lock through isLoggedIn.
     */
    @Override
    public boolean isSuccess() {
        return isLoggedIn();
    }

    @Override
    public synchronized String getUserId() {
        return userId;
    }

    @Override
    public synchronized String getToken() {
        return token;
    }

    public synchronized String getAccountId() {
        return accountId;
    }

    public synchronized int getCertStatus() {
        return certStatus;
    }

    public synchronized boolean isCertified() {
        return certified;
    }

    public synchronized int getAge() {
        return age;
    }

    public synchronized int getPopupStatus() {
        return popupStatus;
    }

    public synchronized boolean isPopupEnabled() {
        return popupEnabled;
    }

    public synchronized int getPopupDelay() {
        return popupDelay;
    }

    public synchronized String getAv() {
        return av;
    }

    public synchronized String getLv() {
        return lv;
    }
}
