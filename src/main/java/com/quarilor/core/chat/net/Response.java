package com.quarilor.core.chat.net;

/**
 * 聊天接口的返回结构，与 {@link com.quarilor.core.net.Response} 相同
 */
public class Response<T> extends com.quarilor.core.net.Response<T> {
}
