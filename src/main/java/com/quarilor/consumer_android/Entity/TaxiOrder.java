/*
 * Mutable record of one taxi trip. Every field has a plain getter and setter except phone and
 * companyId, which can only be set. Most values, including money and the user's coordinates, are
 * kept as Strings exactly as given, while time and acceptOrderTime are longs. The class computes
 * and checks nothing, so parsing and formatting fall to callers.
 */
package com.quarilor.consumer_android.Entity;

/**
 * One taxi order of the user's trip list.
 */
public class TaxiOrder {
    private String orderId;
    private String orderNo;
    /**
     * Status is a String; this class fixes no set of allowed values.
     */
    private String orderStatus;
    private String payType;
    /**
     * A String, so any calculation needs Double.parseDouble or BigDecimal first. Shown as is, a
     * value like "12.50" keeps its trailing zero, which parsing to a double would drop.
     */
    private String money;
    private String address;
    private String detailAddress;
    private String plateNumber;
    private String driverName;
    private String driverPhone;
    /**
     * Coordinates are Strings. Double.parseDouble("30.5") gives 30.5, but a null value throws
     * NullPointerException and an empty one throws NumberFormatException.
     */
    private String userLat;
    private String userLng;
    /**
     * Both cancel fields stay null on an order that was never cancelled, unless a caller sets
     * them.
     */
    private String cancelOrderType;
    private String cancelOrderReason;
    /**
     * Setter only; no getter for phone exists in this class.
     */
    private String phone;
    /**
     * Longs that read 0 when unset, so here an unset acceptOrderTime cannot be told apart from a
     * real value of 0.
     */
    private long time;
    private long acceptOrderTime;
    /**
     * Setter only; this class never reads companyId.
     */
    private long companyId;
    /**
     * An int flag that is 0 when unset; callers decide which values mean the trip has been rated.
     */
    private int isAppraisal;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public String getUserLat() {
        return userLat;
    }

    public void setUserLat(String userLat) {
        this.userLat = userLat;
    }

    public String getUserLng() {
        return userLng;
    }

    public void setUserLng(String userLng) {
        this.userLng = userLng;
    }

    public String getCancelOrderType() {
        return cancelOrderType;
    }

    public void setCancelOrderType(String cancelOrderType) {
        this.cancelOrderType = cancelOrderType;
    }

    public String getCancelOrderReason() {
        return cancelOrderReason;
    }

    public void setCancelOrderReason(String cancelOrderReason) {
        this.cancelOrderReason = cancelOrderReason;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getAcceptOrderTime() {
        return acceptOrderTime;
    }

    public void setAcceptOrderTime(long acceptOrderTime) {
        this.acceptOrderTime = acceptOrderTime;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public int getIsAppraisal() {
        return isAppraisal;
    }

    public void setIsAppraisal(int isAppraisal) {
        this.isAppraisal = isAppraisal;
    }
}
