/*
 * Immutable verification answer: status, age and the av and lv strings, fixed when it is built.
 */
package com.cyvenor.fusion.network.response;

/**
 * A real-name verification answer.
 */
public class CertificationEntity {

    private final boolean status;
    private final int age;
    private final String av;
    private final String lv;

    /**
     * Values are stored as given, with no check, so null av or lv stay null.
     */
    public CertificationEntity(boolean status, int age, String av, String lv) {
        this.status = status;
        this.age = age;
        this.av = av;
        this.lv = lv;
    }

    public boolean getStatus() {
        return status;
    }

    public int getAge() {
        return age;
    }

    public String getAV() {
        return av;
    }

    public String getLV() {
        return lv;
    }
}
