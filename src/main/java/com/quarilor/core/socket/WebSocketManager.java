/*
 * Singleton wrapper around the WsGo WebSocket client, plus an app-level heartbeat. Callers chain
 * the setters, then call build to initialise WsGo with the stored URL and listener, and only then
 * connect, send or disconnect. The heartbeat is a self-rescheduling message on a WeakHandler that
 * sends an empty text frame every HEART_BEAT_RATE. It continues until removeHeartBeat or
 * destroyInstance clears the pending message.
 */
package com.quarilor.core.socket;

import android.os.Handler;
import android.os.Message;

import com.badoo.mobile.util.WeakHandler;
import com.gnepux.wsgo.EventListener;
import com.gnepux.wsgo.WsConfig;
import com.gnepux.wsgo.WsGo;
import com.gnepux.wsgo.jwebsocket.JWebSocket;
import com.quarilor.core.common.NetConfig;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * socket 管理类
 */
public class WebSocketManager {

    //socket 地址
    private String pushUrl = NetConfig.WS;
    //socket的监听器
    private EventListener eventListener;
    //socket 请求的header
    private HashMap<String, String> headers;

    //发送心跳包的时间
    private static final long HEART_BEAT_RATE = 10 * 1000;

    /**
     * Marks heartbeat messages so that removeMessages can cancel the pending beat.
     */
    private static final int WHAT_NUM = 2;


    /**
     * WeakHandler 消息传递分发的工具类
     */
    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each beat sends an empty string and then queues the next beat 10 seconds later, so
            // the loop keeps running until the queued message is removed.
            if (msg.what == WHAT_NUM) {
                //发送心跳包
                WebSocketManager.this.send("");
                //每隔一定的时间，对长连接进行一次心跳检测
                mHandler.sendEmptyMessageDelayed(WHAT_NUM, HEART_BEAT_RATE);
            }
            // Returning false follows the Handler.Callback contract: the handler's own
            // handleMessage still runs afterward.
            return false;
        }
    });

    /**
     * The holder class delays creating INSTANCE until getInstance first touches it, and JVM class
     * initialisation runs that creation once.
     */
    private static class SingletonHolder {
        private static final WebSocketManager INSTANCE = new WebSocketManager();
    }

    /**
     * 获取单例
     *
     * @return
     */
    public static WebSocketManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 设置连接的url
     *
     * @param url
     * @return
     */
    public WebSocketManager setUrl(String url) {
        // Only build reads pushUrl, so a new URL takes effect when build runs again.
        this.pushUrl = url;
        return this;
    }

    /**
     * 设置连接时 请求的头部信息
     *
     * @param headers
     * @return
     */
    public WebSocketManager setHttpHeaders(HashMap<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * 设置socket 相关的监听器
     *
     * @param eventListener
     * @return
     */
    public WebSocketManager setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
        return this;
    }

    /**
     * 构建socket 配置 链接信息，监听器
     * 没有调用connect()，不会有链接发生
     */
    public void build() {
        // Values are copied into the config here, so later setter calls change nothing until build
        // is called again. The fully qualified retry strategy name selects the library's class,
        // not this package's DefaultRetryStrategy.
        WsConfig config = new WsConfig.Builder()
                //是否调试，正式包请设置false
                .debugMode(true)
                //socket url
                .setUrl(pushUrl)
                //连接超时
                .setConnectTimeout(10 * 1000)
                //读取超时
                .setReadTimeout(10 * 1000)
                //写入超时
                .setWriteTimeout(10 * 1000)
                //设置心跳间隔
                .setPingInterval(1 * 1000)
                //设置WebSocket
                .setWebSocket(JWebSocket.create())
                //设置重连策略
                .setRetryStrategy(new com.gnepux.wsgo.retry.DefaultRetryStrategy())
                //设置事件监听器
                .setEventListener(eventListener)
                .build();

        // connect, send, disconnect and the other WsGo calls below all go through the instance set
        // up here, so build must come first.
        WsGo.init(config);
    }


    /**
     * 连接
     */
    public void connect() {
        WsGo.getInstance().connect();
    }

    /**
     * 释放资源
     */
    public void destroyInstance() {
        // Stopping the heartbeat first keeps queued beats from calling send after WsGo is
        // destroyed.
        removeHeartBeat();
        //释放资源
        WsGo.getInstance().destroyInstance();
    }

    /**
     * 发送消息
     *
     * @param message
     */
    public void send(String message) {
        //发送消息
        WsGo.getInstance().send(message);
    }

    /**
     * 改变发送心跳包的时间
     *
     * @param newInterval 间隔，单位秒
     */
    public void changePingInterval(long newInterval) {
        //改变时间间隔
        WsGo.getInstance().changePingInterval(newInterval, TimeUnit.SECONDS);
    }

    /**
     * 关闭连接
     */
    public void disconnect() {
        // Closes with status 1000, the WebSocket normal-closure code, and reason "close". The
        // heartbeat keeps running, so call removeHeartBeat as well if beats should stop.
        WsGo.getInstance().disconnect(1000, "close");
    }

    /**
     * 发送心跳
     */
    public void sendHeartBeat() {
        // Clearing any pending beat first stops repeated calls from starting parallel loops. The
        // first beat is sent at once, then every 10 seconds.
        removeHeartBeat();
        mHandler.sendEmptyMessage(WHAT_NUM);
    }

    /**
     * 移除心跳
     */
    public void removeHeartBeat() {
        mHandler.removeMessages(WHAT_NUM);
    }
}
