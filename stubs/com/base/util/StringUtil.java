// Replacement for the maker's base library (not served): string helpers.
package com.base.util;

public class StringUtil {
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
