/*
 * Searches an array linearly for a string, matching a null item to a null value; a null array
 * contains nothing.
 */
package com.cyvenor.fusion.utils;

public class Arrays {

    public static boolean contain(String[] array, String value) {
        if (array != null) {
            for (String item : array) {
                if (item == null ? value == null : item.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

}
