/*
 * An immutable event of code, message and data text.
 */
package com.cyvenor.fusion.extra.event;

/**
 * An event that the fusion server sends for the game in a reply's "extra".
 */
public class GameEvent {

    private final int code;
    private final String message;
    private final String data;

    public GameEvent(int code, String message, String data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getData() {
        return data;
    }
}
