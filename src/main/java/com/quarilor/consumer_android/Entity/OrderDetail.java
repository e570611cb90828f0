/*
 * Carries the details of one order: Long timestamps for its accept, refuse, cancel,
 * timeout-cancel, zt predict, zt final confirm, create, give-mark and pay-success points. It also
 * holds the pay type, status, order number and user remarks as Strings. It is a mutable bean with
 * no logic. Every timestamp is a boxed Long, so any of them can be null, and callers must check
 * before unboxing or comparing with primitive arithmetic.
 */
package com.quarilor.consumer_android.Entity;

public class OrderDetail {
    /**
     * The class fixes neither the unit nor the epoch of these Long values; it only stores what it
     * is given and returns it unchanged.
     */
    private Long acceptOrderTime;
    private Long refuseOrderTime;
    private Long cancelOrderTime;
    private Long timeOutCancelTime;
    private Long ztPredictTime;
    private Long ztFinallyConfirmTime;
    private Long createTime;
    private Long giveMarkTime;
    /**
     * payType and orderStatus are free Strings with no enforced set of allowed values, so any
     * comparison must match the producer's exact spelling.
     */
    private String payType;
    private String orderStatus;
    private String orderNo;
    private String userRemarks;
    private Long paySuccessTime;

    /**
     * Assigns all thirteen fields in declaration order. Eight of the parameters are adjacent
     * Longs, so passing two timestamps in swapped positions still compiles and silently stores
     * them under the wrong names.
     */
    public OrderDetail(Long acceptOrderTime, Long refuseOrderTime, Long cancelOrderTime, Long timeOutCancelTime, Long ztPredictTime, Long ztFinallyConfirmTime, Long createTime, Long giveMarkTime, String payType, String orderStatus, String orderNo, String userRemarks, Long paySuccessTime) {
        this.acceptOrderTime = acceptOrderTime;
        this.refuseOrderTime = refuseOrderTime;
        this.cancelOrderTime = cancelOrderTime;
        this.timeOutCancelTime = timeOutCancelTime;
        this.ztPredictTime = ztPredictTime;
        this.ztFinallyConfirmTime = ztFinallyConfirmTime;
        this.createTime = createTime;
        this.giveMarkTime = giveMarkTime;
        this.payType = payType;
        this.orderStatus = orderStatus;
        this.orderNo = orderNo;
        this.userRemarks = userRemarks;
        this.paySuccessTime = paySuccessTime;
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public OrderDetail() {
    }

    public Long getAcceptOrderTime() {
        return acceptOrderTime;
    }

    public void setAcceptOrderTime(Long acceptOrderTime) {
        this.acceptOrderTime = acceptOrderTime;
    }

    public Long getRefuseOrderTime() {
        return refuseOrderTime;
    }

    public void setRefuseOrderTime(Long refuseOrderTime) {
        this.refuseOrderTime = refuseOrderTime;
    }

    public Long getCancelOrderTime() {
        return cancelOrderTime;
    }

    public void setCancelOrderTime(Long cancelOrderTime) {
        this.cancelOrderTime = cancelOrderTime;
    }

    public Long getTimeOutCancelTime() {
        return timeOutCancelTime;
    }

    public void setTimeOutCancelTime(Long timeOutCancelTime) {
        this.timeOutCancelTime = timeOutCancelTime;
    }

    public Long getZtPredictTime() {
        return ztPredictTime;
    }

    public void setZtPredictTime(Long ztPredictTime) {
        this.ztPredictTime = ztPredictTime;
    }

    public Long getZtFinallyConfirmTime() {
        return ztFinallyConfirmTime;
    }

    public void setZtFinallyConfirmTime(Long ztFinallyConfirmTime) {
        this.ztFinallyConfirmTime = ztFinallyConfirmTime;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getGiveMarkTime() {
        return giveMarkTime;
    }

    public void setGiveMarkTime(Long giveMarkTime) {
        this.giveMarkTime = giveMarkTime;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * Prints Long fields bare and String fields inside single quotes; a null field appears as the
     * text null.
     */
    @Override
    public String toString() {
        return "OrderDetail{" +
                "acceptOrderTime=" + acceptOrderTime +
                ", refuseOrderTime=" + refuseOrderTime +
                ", cancelOrderTime=" + cancelOrderTime +
                ", timeOutCancelTime=" + timeOutCancelTime +
                ", ztPredictTime=" + ztPredictTime +
                ", ztFinallyConfirmTime=" + ztFinallyConfirmTime +
                ", createTime=" + createTime +
                ", giveMarkTime=" + giveMarkTime +
                ", payType='" + payType + '\'' +
                ", orderStatus='" + orderStatus + '\'' +
                ", orderNo='" + orderNo + '\'' +
                ", userRemarks='" + userRemarks + '\'' +
                ", paySuccessTime=" + paySuccessTime +
                '}';
    }

    public Long getPaySuccessTime() {
        return paySuccessTime;
    }

    public void setPaySuccessTime(Long paySuccessTime) {
        this.paySuccessTime = paySuccessTime;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getUserRemarks() {
        return userRemarks;
    }

    public void setUserRemarks(String userRemarks) {
        this.userRemarks = userRemarks;
    }
}
