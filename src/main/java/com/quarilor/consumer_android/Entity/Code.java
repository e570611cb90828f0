package com.quarilor.consumer_android.Entity;

/**
 * EventBus event with a payment result code: "0" paid, "-2" cancelled.
 */
public class Code {
    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
