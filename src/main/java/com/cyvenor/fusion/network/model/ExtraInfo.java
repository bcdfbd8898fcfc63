/*
 * Carries a user's unique key, SDK user id, user name and nickname, plus an optional Bundle of
 * extras, on top of whatever BaseParams holds. Every accessor stores or returns the field
 * reference as given, with no checks.
 */
package com.cyvenor.fusion.network.model;

import android.os.Bundle;

public class ExtraInfo extends BaseParams {

    private String uniqueKey;

    private String sdkUserName;

    private String sdkUserId;

    private String sdkNickName;

    /**
     * Stays null until setExtras is called, so callers of getExtras must handle null.
     */
    private Bundle extras = null;

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public String getSdkUserId() {
        return sdkUserId;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getSdkUserName() {
        return sdkUserName;
    }

    public void setSdkUserId(String sdkUserId) {
        this.sdkUserId = sdkUserId;
    }

    public String getSdkNickName() {
        return sdkNickName;
    }

    public void setSdkUserName(String sdkUserName) {
        this.sdkUserName = sdkUserName;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setSdkNickName(String sdkNickName) {
        this.sdkNickName = sdkNickName;
    }

}
