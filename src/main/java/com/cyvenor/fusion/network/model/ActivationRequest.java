/*
 * Activation request whose three fields go out, under their field names, as form fields through
 * BaseParams.toForm.
 */
package com.cyvenor.fusion.network.model;

public class ActivationRequest extends BaseParams {

    private String sdkUserId;
    private int activationType;
    private String token;

    public void setSdkUserId(String sdkUserId) {
        this.sdkUserId = sdkUserId;
    }

    /**
     * A primitive field is always sent, as "0" if never set; the two Strings are left out while
     * null.
     */
    public void setActivationType(int activationType) {
        this.activationType = activationType;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
