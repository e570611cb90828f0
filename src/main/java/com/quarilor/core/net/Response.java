package com.quarilor.core.net;

/**
 * 接口返回的统一结构 {code, msg|message, data}
 */
public class Response<T> {

    private int code;
    private String msg;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    /**
     * 后台的提示文字有的放在 msg，有的放在 message
     */
    public String getMsg() {
        return msg != null ? msg : message;
    }

    public T getData() {
        return data;
    }
}
