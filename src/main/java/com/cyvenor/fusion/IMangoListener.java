/*
 * Single callback through which the SDK reports every operation's result code, message and data.
 */
package com.cyvenor.fusion;

/**
 * The game's listener. Each result comes with its code (for example 100001 / 100003 for init,
 * 200001 / 200003 for login), a message and JSON data text ("" when there is none).
 */
public interface IMangoListener {

    void onResult(int code, String message, String data);
}
