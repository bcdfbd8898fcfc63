/*
 * Account identity of a login reply, held in seven String fields that stay null until their
 * setters run.
 */
package com.cyvenor.fusion.network.response;

/**
 * The account identity of a login reply.
 */
public class AccountResponse extends Entity {

    private String ukey;
    private String sdkUserId;
    private String sdkUserName;
    private String sdkNickName;
    private String token;
    private String time;
    private String extension;

    public String getUkey() {
        return ukey;
    }

    public void setUkey(String ukey) {
        this.ukey = ukey;
    }

    public String getSdkUserId() {
        return sdkUserId;
    }

    public void setSdkUserId(String sdkUserId) {
        this.sdkUserId = sdkUserId;
    }

    public void setSdkUserName(String sdkUserName) {
        this.sdkUserName = sdkUserName;
    }

    public void setSdkNickName(String sdkNickName) {
        this.sdkNickName = sdkNickName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
