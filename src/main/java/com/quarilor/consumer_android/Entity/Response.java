package com.quarilor.consumer_android.Entity;

/**
 * Gson base of a response envelope. It has no data field: each subclass declares its own.
 */
public class Response {
    int code;

    public int getCode() {
        return code;
    }
}
