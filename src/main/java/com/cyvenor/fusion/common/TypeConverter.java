/*
 * Parses trimmed text into numbers, returning the fallback on null, malformed or out-of-range
 * input.
 */
package com.cyvenor.fusion.common;

public class TypeConverter {

    public static long toLong(String value, long fallback) {
        try {
            // " 42 " gives 42, while "1.5", null or a value beyond the long range gives the
            // fallback.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    public static int toInteger(String value, int fallback) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return fallback;
        }
    }

}
