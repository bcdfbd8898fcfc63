/*
 * A HashMap of String to String whose append turns any value into text and can be chained.
 */
package com.cyvenor.fusion.common;

import java.util.HashMap;

/**
 * A String to String map; append stores any value as its text.
 */
public class HashMapParcelable extends HashMap<String, String> {

    public HashMapParcelable append(String key, Object value) {
        // A null value is stored as a null mapping rather than "null"; append("level", 5) stores
        // "5" and returns the same map.
        put(key, value == null ? null : String.valueOf(value));
        return this;
    }

}
