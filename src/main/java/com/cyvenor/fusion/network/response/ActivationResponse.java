/*
 * A successful activation reply; NetworkClient fills its message through setMsg.
 */
package com.cyvenor.fusion.network.response;

public class ActivationResponse extends Entity {
}
