/*
 * Login reply combining the account identity with verification, age and level fields, plus
 * heartbeat settings. Every field is mutable and starts at the default shown, so an AccountInfo
 * built but never filled still reads as unverified, age -1, levels 1, heartbeat off with gap
 * 30000, and empty av and lv.
 */
package com.cyvenor.fusion.network.response;

/**
 * A login reply: the account plus its real-name and anti-addiction state. The defaults are the
 * ones LoginCallback uses when the reply leaves a field out.
 */
public class AccountInfo extends AccountResponse {

    private boolean verified = false;
    private int age = -1;
    private int realNameLevel = 1;
    private int behaviorLevel = 1;
    private boolean heartbeatEnabled = false;
    private int heartbeatGap = 30000;
    private String av = "";
    private String lv = "";

    public boolean isVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getRealNameLevel() {
        return realNameLevel;
    }

    public void setRealNameLevel(int realNameLevel) {
        this.realNameLevel = realNameLevel;
    }

    public int getBehaviorLevel() {
        return behaviorLevel;
    }

    public void setBehaviorLevel(int behaviorLevel) {
        this.behaviorLevel = behaviorLevel;
    }

    public boolean isHeartbeatEnabled() {
        return heartbeatEnabled;
    }

    public void setHeartbeatEnabled(boolean heartbeatEnabled) {
        this.heartbeatEnabled = heartbeatEnabled;
    }

    public int getHeartbeatGap() {
        return heartbeatGap;
    }

    public void setHeartbeatGap(int heartbeatGap) {
        this.heartbeatGap = heartbeatGap;
    }

    public String getAv() {
        return av;
    }

    public void setAv(String av) {
        this.av = av;
    }

    public String getLv() {
        return lv;
    }

    public void setLv(String lv) {
        this.lv = lv;
    }
}
