/*
 * Mutable record of one carpool order and its sub-order: order and sub-order ids, start and end
 * addresses with detail text, coordinates and area codes, time window strings, passenger counts, a
 * status code, a proxy-order flag, pay way, amount and mileage. Values enter either all at once
 * through the 25-argument constructor or one at a time through setters after the no-argument
 * constructor. No method checks or converts anything; getters return exactly what was stored, and
 * toString prints every field. Counts and times arrive as mixed types: some are Strings and some
 * are ints, so callers must parse or compare each one according to its declared type.
 */
package com.quarilor.consumer_android.Entity;

public class FailureBean {

    /**
     * 下单ID
     */
    private String orderId;
    /**
     * 开始位置 上车地点
     */
    private String startAddr;
    /**
     * 结束位置
     */
    private String endAddr;
    /**
     * 开始时间
     */
    private String startTime;
    /**
     * 结束时间
     */
    private String endTime;
    /**
     * 最大坐车人数
     */
    private String maxpeopleNum;
    /**
     * 需要坐车人数
     */
    private String needpeoplenum;
    /**
     * 拼车状态
     */
    private int orderStatus;

    /**
     * isProxyOrder is an int flag; its accepted values are not checked here.
     */
    private int isProxyOrder;
    private String startDay;

    /**
     * The coordinates are primitive doubles, so any point that was never set reads as 0.0 for both
     * longitude and latitude rather than null; a reader cannot tell a missing point from one at
     * 0,0.
     */
    private double startLng;
    private double startLat;
    private double endLng;
    private double endLat;

    /**
     * Area codes are kept as Strings, so leading zeros and any non-numeric codes are kept exactly
     * as given.
     */
    private String startAdcode;
    private String endAdcode;
    private String subOrderId;
    /**
     * payWay is free text; no fixed set of payment codes is declared in this class.
     */
    private String payWay;
    /**
     * orderMoney is a double, while mileage on the next line is a String, so the two need
     * different handling when shown or summed.
     */
    private double orderMoney;
    private String mileage;

    public String getSubOrderId() {
        return subOrderId;
    }

    public void setSubOrderId(String subOrderId) {
        this.subOrderId = subOrderId;
    }


    public double getStartLng() {
        return startLng;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    public double getStartLat() {
        return startLat;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public double getEndLng() {
        return endLng;
    }

    public void setEndLng(double endLng) {
        this.endLng = endLng;
    }

    public double getEndLat() {
        return endLat;
    }

    public void setEndLat(double endLat) {
        this.endLat = endLat;
    }

    public String getStartAdcode() {
        return startAdcode;
    }

    public void setStartAdcode(String startAdcode) {
        this.startAdcode = startAdcode;
    }


    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getStartAddr() {
        return startAddr;
    }

    public void setStartAddr(String startAddr) {
        this.startAddr = startAddr;
    }

    public String getEndAddr() {
        return endAddr;
    }

    public void setEndAddr(String endAddr) {
        this.endAddr = endAddr;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * maxpeopleNum and needpeoplenum are Strings, unlike departurepeopleNum, which is an int;
     * comparing them takes a parse step such as Integer.parseInt, and that throws
     * NumberFormatException on null or on non-numeric text.
     */
    public String getMaxpeopleNum() {
        return maxpeopleNum;
    }

    public void setMaxpeopleNum(String maxpeopleNum) {
        this.maxpeopleNum = maxpeopleNum;
    }

    public String getNeedpeoplenum() {
        return needpeoplenum;
    }

    public void setNeedpeoplenum(String needpeoplenum) {
        this.needpeoplenum = needpeoplenum;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public int getIsProxyOrder() {
        return isProxyOrder;
    }

    public void setIsProxyOrder(int isProxyOrder) {
        this.isProxyOrder = isProxyOrder;
    }
    public String getStartDay() {
        return startDay;
    }

    public void setStartDay(String startDay) {
        this.startDay = startDay;
    }


    public String getEndAdcode() {
        return endAdcode;
    }

    public void setEndAdcode(String endAdcode) {
        this.endAdcode = endAdcode;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public double getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(double orderMoney) {
        this.orderMoney = orderMoney;
    }

    public String getMileage() {
        return mileage;
    }

    public void setMileage(String mileage) {
        this.mileage = mileage;
    }

    /**
     * These detail strings are separate from startAddr and endAddr; setting one pair leaves the
     * other unchanged.
     */
    private String subStartAddressDetails;
    private String subEndAddressDetails;

    public String getSubStartAddressDetails() {
        return subStartAddressDetails;
    }

    public void setSubStartAddressDetails(String subStartAddressDetails) {
        this.subStartAddressDetails = subStartAddressDetails;
    }

    public String getSubEndAddressDetails() {
        return subEndAddressDetails;
    }

    public void setSubEndAddressDetails(String subEndAddressDetails) {
        this.subEndAddressDetails = subEndAddressDetails;
    }

    /**
     * The arguments must follow this exact order of 25 values, which differs from the field
     * declaration order: coordinates come after startDay, and the three departure values come
     * last.
     */
    public FailureBean(String orderId, String startAddr, String endAddr, String startTime, String endTime, String maxpeopleNum, String needpeoplenum, int orderStatus, int isProxyOrder, String startDay, double startLng, double startLat, double endLng, double endLat, String startAdcode, String endAdcode, String subOrderId, String payWay, double orderMoney, String mileage, String subStartAddressDetails, String subEndAddressDetails, String departureTimeStart, String departureTimeEnd, int departurepeopleNum) {
        this.orderId = orderId;
        this.startAddr = startAddr;
        this.endAddr = endAddr;
        this.startTime = startTime;
        this.endTime = endTime;
        this.maxpeopleNum = maxpeopleNum;
        this.needpeoplenum = needpeoplenum;
        this.orderStatus = orderStatus;
        this.isProxyOrder = isProxyOrder;
        this.startDay = startDay;
        this.startLng = startLng;
        this.startLat = startLat;
        this.endLng = endLng;
        this.endLat = endLat;
        this.startAdcode = startAdcode;
        this.endAdcode = endAdcode;
        this.subOrderId = subOrderId;
        this.payWay = payWay;
        this.orderMoney = orderMoney;
        this.mileage = mileage;
        this.subStartAddressDetails = subStartAddressDetails;
        this.subEndAddressDetails = subEndAddressDetails;
        this.departureTimeStart = departureTimeStart;
        this.departureTimeEnd = departureTimeEnd;
        this.departurepeopleNum = departurepeopleNum;
    }

    /**
     * Used when fields are filled one at a time; until they are set, objects are null, ints are 0
     * and doubles are 0.0.
     */
    public FailureBean() {
    }

    /**
     * The output lists all 25 fields in constructor order and quotes only the String ones.
     */
    @Override
    public String toString() {
        return "FailureBean{" +
                "orderId='" + orderId + '\'' +
                ", startAddr='" + startAddr + '\'' +
                ", endAddr='" + endAddr + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", maxpeopleNum='" + maxpeopleNum + '\'' +
                ", needpeoplenum='" + needpeoplenum + '\'' +
                ", orderStatus=" + orderStatus +
                ", isProxyOrder=" + isProxyOrder +
                ", startDay='" + startDay + '\'' +
                ", startLng=" + startLng +
                ", startLat=" + startLat +
                ", endLng=" + endLng +
                ", endLat=" + endLat +
                ", startAdcode='" + startAdcode + '\'' +
                ", endAdcode='" + endAdcode + '\'' +
                ", subOrderId='" + subOrderId + '\'' +
                ", payWay='" + payWay + '\'' +
                ", orderMoney=" + orderMoney +
                ", mileage='" + mileage + '\'' +
                ", subStartAddressDetails='" + subStartAddressDetails + '\'' +
                ", subEndAddressDetails='" + subEndAddressDetails + '\'' +
                ", departureTimeStart='" + departureTimeStart + '\'' +
                ", departureTimeEnd='" + departureTimeEnd + '\'' +
                ", departurepeopleNum=" + departurepeopleNum +
                '}';
    }

    public String getDepartureTimeStart() {
        return departureTimeStart;
    }

    public void setDepartureTimeStart(String departureTimeStart) {
        this.departureTimeStart = departureTimeStart;
    }

    public String getDepartureTimeEnd() {
        return departureTimeEnd;
    }

    public void setDepartureTimeEnd(String departureTimeEnd) {
        this.departureTimeEnd = departureTimeEnd;
    }

    /**
     * These fields are declared after the methods but are still filled by the 25-argument
     * constructor.
     */
    private String departureTimeStart;
    private String departureTimeEnd;

    public int getDeparturepeopleNum() {
        return departurepeopleNum;
    }

    public void setDeparturepeopleNum(int departurepeopleNum) {
        this.departurepeopleNum = departurepeopleNum;
    }

    /**
     * departurepeopleNum is a primitive int, so it reads 0 when it was never set.
     */
    private int departurepeopleNum;
}
