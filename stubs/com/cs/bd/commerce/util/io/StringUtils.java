// Stand-in for the closed com.cs.bd commerce SDK's StringUtils: null-safe case changes.
package com.cs.bd.commerce.util.io;

import java.util.Locale;

public class StringUtils {

    public static String toUpperCase(String s) {
        return s == null ? null : s.toUpperCase(Locale.US);
    }

    public static String toLowerCase(String s) {
        return s == null ? null : s.toLowerCase(Locale.US);
    }
}
