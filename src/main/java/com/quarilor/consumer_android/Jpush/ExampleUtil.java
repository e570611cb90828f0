package com.quarilor.consumer_android.Jpush;

/**
 * Helpers for push messages.
 */
public class ExampleUtil {

    /** Null, empty or only blanks. */
    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
