/*
 * Holds one lucky-draw entry tied to an order: its identifiers, order type and time, expected and
 * actual draw times, draw result, and pickup address, deadline and time. The four is-prefixed
 * states are kept as ints and every time as a string. Objects are filled through the full
 * constructor, or through the no-arg constructor plus setters, and read back through getters.
 * Nothing is checked or derived along the way.
 */
package com.quarilor.consumer_android.Entity;

public class TobedrawnBean {

    private String luckyDrawId;
    /**
     * Stored as an int, so any value is accepted; the class does not limit this or the other
     * is-prefixed flags to zero and one.
     */
    private int isParticipate;//是否参与
    private String orderType;//订单类型
    private String orderTime;//订单时间
    /**
     * The expected and the actual draw time are separate strings; nothing here compares them or
     * fills one from the other.
     */
    private String expectLuckyDrawTime;//预计抽奖时间
    private int isDraw;//是否抽奖
    private String orderId;
    private String luckyDrawResult;//抽奖结果
    private String luckyDrawTime;//真实抽奖时间
    private int isAward;//是否中奖
    private String receiveAddress;//领取地址
    /**
     * The pickup deadline and the actual pickup time are independent strings; the class never
     * checks one against the other.
     */
    private String receiveEndTime;//领取截止时间
    private int isReceive; //是否领取
    private String receiveTime; //真实领取时间

    /**
     * Leaves every flag at zero and every string null until setters run.
     */
    public TobedrawnBean() {
    }

    /**
     * Copies each argument into the matching field without checks. orderId sits between isDraw and
     * luckyDrawResult in the parameter list, so positional arguments must follow this exact order.
     */
    public TobedrawnBean(String luckyDrawId, int isParticipate, String orderType, String orderTime, String expectLuckyDrawTime, int isDraw, String orderId, String luckyDrawResult, String luckyDrawTime, int isAward, String receiveAddress, String receiveEndTime, int isReceive, String receiveTime) {
        this.luckyDrawId = luckyDrawId;
        this.isParticipate = isParticipate;
        this.orderType = orderType;
        this.orderTime = orderTime;
        this.expectLuckyDrawTime = expectLuckyDrawTime;
        this.isDraw = isDraw;
        this.orderId = orderId;
        this.luckyDrawResult = luckyDrawResult;
        this.luckyDrawTime = luckyDrawTime;
        this.isAward = isAward;
        this.receiveAddress = receiveAddress;
        this.receiveEndTime = receiveEndTime;
        this.isReceive = isReceive;
        this.receiveTime = receiveTime;
    }

    public String getLuckyDrawId() {
        return luckyDrawId;
    }

    public void setLuckyDrawId(String luckyDrawId) {
        this.luckyDrawId = luckyDrawId;
    }

    public int getIsParticipate() {
        return isParticipate;
    }

    public void setIsParticipate(int isParticipate) {
        this.isParticipate = isParticipate;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public String getExpectLuckyDrawTime() {
        return expectLuckyDrawTime;
    }

    public void setExpectLuckyDrawTime(String expectLuckyDrawTime) {
        this.expectLuckyDrawTime = expectLuckyDrawTime;
    }

    public int getIsDraw() {
        return isDraw;
    }

    public void setIsDraw(int isDraw) {
        this.isDraw = isDraw;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getLuckyDrawResult() {
        return luckyDrawResult;
    }

    public void setLuckyDrawResult(String luckyDrawResult) {
        this.luckyDrawResult = luckyDrawResult;
    }

    public String getLuckyDrawTime() {
        return luckyDrawTime;
    }

    public void setLuckyDrawTime(String luckyDrawTime) {
        this.luckyDrawTime = luckyDrawTime;
    }

    public int getIsAward() {
        return isAward;
    }

    public void setIsAward(int isAward) {
        this.isAward = isAward;
    }

    public String getReceiveAddress() {
        return receiveAddress;
    }

    public void setReceiveAddress(String receiveAddress) {
        this.receiveAddress = receiveAddress;
    }

    public String getReceiveEndTime() {
        return receiveEndTime;
    }

    public void setReceiveEndTime(String receiveEndTime) {
        this.receiveEndTime = receiveEndTime;
    }

    public int getIsReceive() {
        return isReceive;
    }

    public void setIsReceive(int isReceive) {
        this.isReceive = isReceive;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }
}
