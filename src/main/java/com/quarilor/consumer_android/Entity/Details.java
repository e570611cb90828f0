package com.quarilor.consumer_android.Entity;

/**
 * One line of a wallet record's details (Gson): a label and its value.
 */
public class Details {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
