/*
 * Replaces a null or empty string with a fallback; whitespace-only text is kept as it is.
 */
package com.cyvenor.fusion.common;

public class StringUtils {

    public static String filterString(String value, String fallback) {
        return value == null || value.isEmpty() ? fallback : value;
    }

}
