/*
 * Mutable record of one driver order: order id, status code, a Long time, start and end address
 * names, price text, car number, cancel type and an appraisal flag. Both constructors and every
 * accessor only store or return fields, with no checks and no derived values.
 */
package com.quarilor.consumer_android.Entity;

/**
 * 代驾封装实体类
 */

public class Designated {

    /**
     * 代驾ID
     */
    private Long dDOrderId;
    /**
     * 代驾状态(0:未开始 1:进行中  2:已结束  3:已取消)
     */
    private String orderStatus;
    /**
     * 时间
     */
    private Long time;
    /**
     * 开始位置
     */
    private String orderStartAddressName;
    /**
     * 结束位置
     */
    private String orderEndAddressName;
    /**
     * 价格
     */
    private String moeny;

    /**
     * Every field appears here, carNo included, although carNo is declared near the end of the
     * class.
     */
    @Override
    public String toString() {
        return "Designated{" +
                "dDOrderId=" + dDOrderId +
                ", orderStatus='" + orderStatus + '\'' +
                ", time=" + time +
                ", orderStartAddressName='" + orderStartAddressName + '\'' +
                ", orderEndAddressName='" + orderEndAddressName + '\'' +
                ", moeny='" + moeny + '\'' +
                ", carNo='" + carNo + '\'' +
                ", cancelOrderType='" + cancelOrderType + '\'' +
                ", isAppraisal=" + isAppraisal +
                '}';
    }

    /**
     * The accessor names keep the field's lowercase d, as getdDOrderId and setdDOrderId, so any
     * code that looks them up by name must use this spelling.
     */
    public Long getdDOrderId() {
        return dDOrderId;
    }

    public void setdDOrderId(Long dDOrderId) {
        this.dDOrderId = dDOrderId;
    }

    /**
     * orderStatus is a String, so its status codes must be compared as strings such as "1", not as
     * ints.
     */
    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    /**
     * time is a boxed Long, so it stays null until it is set, and unboxing it into a long before
     * then throws NullPointerException.
     */
    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public String getOrderStartAddressName() {
        return orderStartAddressName;
    }

    public void setOrderStartAddressName(String orderStartAddressName) {
        this.orderStartAddressName = orderStartAddressName;
    }

    public String getOrderEndAddressName() {
        return orderEndAddressName;
    }

    public void setOrderEndAddressName(String orderEndAddressName) {
        this.orderEndAddressName = orderEndAddressName;
    }

    /**
     * The price is kept as text under the field name moeny, with no parsing and no currency
     * handling here.
     */
    public String getMoeny() {
        return moeny;
    }

    public void setMoeny(String moeny) {
        this.moeny = moeny;
    }

    public Designated() {
    }


    public String getCancelOrderType() {
        return cancelOrderType;
    }

    public void setCancelOrderType(String cancelOrderType) {
        this.cancelOrderType = cancelOrderType;
    }

    /**
     * isAppraisal is a primitive int, so an object built with the no-argument constructor reads 0
     * here.
     */
    public int getIsAppraisal() {
        return isAppraisal;
    }

    public void setIsAppraisal(int isAppraisal) {
        this.isAppraisal = isAppraisal;
    }

    /**
     * These three fields sit below the methods, but they are ordinary instance fields like those
     * at the top of the class.
     */
    private String cancelOrderType;
    private int isAppraisal;
    private String carNo;

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    /**
     * The parameter order puts carNo before cancelOrderType and isAppraisal, which differs from
     * the field declaration order, so callers must pass values by this signature.
     */
    public Designated(Long dDOrderId, String orderStatus, Long time, String orderStartAddressName, String orderEndAddressName, String moeny, String carNo, String cancelOrderType, int isAppraisal) {
        this.dDOrderId = dDOrderId;
        this.orderStatus = orderStatus;
        this.time = time;
        this.orderStartAddressName = orderStartAddressName;
        this.orderEndAddressName = orderEndAddressName;
        this.moeny = moeny;
        this.carNo = carNo;
        this.cancelOrderType = cancelOrderType;
        this.isAppraisal = isAppraisal;
    }
}
