package com.quarilor.consumer_android.Utils;

/**
 * Checks for pay passwords that are too simple.
 */
public class PasswordVerification {

    /** All characters are the same, e.g. 111111. */
    public static boolean equalStr(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 1; i < s.length(); i++) {
            if (s.charAt(i) != s.charAt(0)) {
                return false;
            }
        }
        return true;
    }

    /** Digits counting up by one, e.g. 123456. */
    public static boolean isOrderNumeric_Increase(String s) {
        return isOrderNumeric(s, 1);
    }

    /** Digits counting down by one, e.g. 654321. */
    public static boolean isOrderNumeric_Decrease(String s) {
        return isOrderNumeric(s, -1);
    }

    private static boolean isOrderNumeric(String s, int step) {
        if (s == null || s.isEmpty() || !s.matches("[0-9]+")) {
            return false;
        }
        for (int i = 1; i < s.length(); i++) {
            if (s.charAt(i) - s.charAt(i - 1) != step) {
                return false;
            }
        }
        return true;
    }
}
