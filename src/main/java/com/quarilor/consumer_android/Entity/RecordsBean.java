/*
 * Holds one trip order record as plain fields: addresses, times and day values as strings, seat
 * and people counts as ints, an order status code, two distances and three string lists. Values
 * come in through the full constructor, or through the no-arg constructor followed by setters.
 * They go out through the getters or toString. No method checks, converts or relates one field to
 * another, so the bean keeps exactly what the caller supplied.
 */
package com.quarilor.consumer_android.Entity;

import java.util.ArrayList;

public class RecordsBean {
    /**
     * Leaves every String and list field null and every int and double at zero, so a bean built
     * this way reports zero counts, zero distances and null lists until its setters run.
     */
    public RecordsBean() {
    }

    /**
     * Keeps the identity hash of Object, and equals is not overridden either. Two beans with
     * identical field values therefore still hash and compare as different objects, so a HashSet
     * keeps both.
     */
    @Override
    public int hashCode() {
        return super.hashCode();
    }

        private String userPhone;//用户电话

        private String mainOrderId;//主订单ID

        private String startAddr;//出发地

        private String endAddr;//目的地

        /**
         * Times and days are stored as raw strings; nothing here parses them, so whatever format
         * the caller supplies is kept and printed as is.
         */
        private String startTime;//出发时间

        private String endTime;//目的地时间

        private String startDay;//开始天数

        private String endDay;//结束天数

        /**
         * Nothing ties this count to needPeopleNum; either may be set above the other, and
         * negative values are accepted.
         */
        private int maxPeopleNum;//总容纳人数

        private int needPeopleNum;//订单总人数

        /**
         * A bare int code; the class gives no meaning to its values and accepts any number.
         */
        private int orderStatus;//订单状态

        private double distance;//距离

        private String startDateTime;//起始
        private String endDateTime;//终点

        /**
         * The three lists are held by reference. The constructor and setters store the caller's
         * list, and the getters return that same list, so adding to a returned list changes this
         * bean.
         */
        private ArrayList<String> subUserPhones;

        private ArrayList<String> userNames;

        private ArrayList<String> userHeadImgs;
        private double enddistance; //默认零


    /**
     * Assigns each argument to the field of the same name, in parameter order. Arguments are
     * stored unchecked, nulls included, so callers must keep the eighteen arguments in exactly
     * this order.
     */
    public RecordsBean(String userPhone, String mainOrderId, String startAddr, String endAddr, String startTime, String endTime, String startDay, String endDay, int maxPeopleNum, int needPeopleNum, int orderStatus, double distance, String startDateTime, String endDateTime, ArrayList<String> subUserPhones, ArrayList<String> userNames, ArrayList<String> userHeadImgs, double enddistance) {
        this.userPhone = userPhone;
        this.mainOrderId = mainOrderId;
        this.startAddr = startAddr;
        this.endAddr = endAddr;
        this.startTime = startTime;
        this.endTime = endTime;
        this.startDay = startDay;
        this.endDay = endDay;
        this.maxPeopleNum = maxPeopleNum;
        this.needPeopleNum = needPeopleNum;
        this.orderStatus = orderStatus;
        this.distance = distance;
        this.startDateTime = startDateTime;
        this.endDateTime = endDateTime;
        this.subUserPhones = subUserPhones;
        this.userNames = userNames;
        this.userHeadImgs = userHeadImgs;
        this.enddistance = enddistance;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getMainOrderId() {
        return mainOrderId;
    }

    public void setMainOrderId(String mainOrderId) {
        this.mainOrderId = mainOrderId;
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

    public String getStartDay() {
        return startDay;
    }

    public void setStartDay(String startDay) {
        this.startDay = startDay;
    }

    public String getEndDay() {
        return endDay;
    }

    public void setEndDay(String endDay) {
        this.endDay = endDay;
    }

    public int getMaxPeopleNum() {
        return maxPeopleNum;
    }

    public void setMaxPeopleNum(int maxPeopleNum) {
        this.maxPeopleNum = maxPeopleNum;
    }

    public int getNeedPeopleNum() {
        return needPeopleNum;
    }

    public void setNeedPeopleNum(int needPeopleNum) {
        this.needPeopleNum = needPeopleNum;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    public ArrayList<String> getSubUserPhones() {
        return subUserPhones;
    }

    public void setSubUserPhones(ArrayList<String> subUserPhones) {
        this.subUserPhones = subUserPhones;
    }

    public ArrayList<String> getUserNames() {
        return userNames;
    }

    public void setUserNames(ArrayList<String> userNames) {
        this.userNames = userNames;
    }

    public ArrayList<String> getUserHeadImgs() {
        return userHeadImgs;
    }

    public void setUserHeadImgs(ArrayList<String> userHeadImgs) {
        this.userHeadImgs = userHeadImgs;
    }

    public double getEnddistance() {
        return enddistance;
    }

    public void setEnddistance(double enddistance) {
        this.enddistance = enddistance;
    }

    @Override
    public String toString() {
        // Builds a debug string with string fields in single quotes and numbers unquoted. Null
        // fields print as null, and lists print in ArrayList form, e.g. subUserPhones=[a, b].
        return "recordsBean{" +
                "userPhone='" + userPhone + '\'' +
                ", mainOrderId='" + mainOrderId + '\'' +
                ", startAddr='" + startAddr + '\'' +
                ", endAddr='" + endAddr + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", startDay='" + startDay + '\'' +
                ", endDay='" + endDay + '\'' +
                ", maxPeopleNum=" + maxPeopleNum +
                ", needPeopleNum=" + needPeopleNum +
                ", orderStatus=" + orderStatus +
                ", distance=" + distance +
                ", startDateTime='" + startDateTime + '\'' +
                ", endDateTime='" + endDateTime + '\'' +
                ", subUserPhones=" + subUserPhones +
                ", userNames=" + userNames +
                ", userHeadImgs=" + userHeadImgs +
                ", enddistance=" + enddistance +
                '}';
    }
}
