/*
 * Extends Entity with a data string that starts empty, not null.
 */
package com.cyvenor.fusion.network.response;

public class DataResponse extends Entity {

    private String data = "";

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
