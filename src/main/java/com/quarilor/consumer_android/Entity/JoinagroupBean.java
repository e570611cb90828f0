/*
 * Mutable record of one carpool listing: start and end addresses, distance, time, carpool type, a
 * number string, status and proxy-order codes, a contact phone and a people count. Values come in
 * through the ten-argument constructor or through setters after the no-argument constructor.
 * Getters return exactly what was stored, and toString prints every field.
 */
package com.quarilor.consumer_android.Entity;

/**
 * 加入拼车实体类
 */

public class JoinagroupBean {

    /**
     * 开始位置 上车地点
     */
    private String startaddress;
    /**
     * 结束位置
     */
    private String endaddress;
    /**
     * 距离
     */
    private String distance;
    /**
     * 时间
     */
    private String time;
    /**
     * 拼车类型
     */
    private String carpooltype;
    /**
     * 人数
     */
    private String number;

    /**
     * orderStatus and isProxyOrder are primitive ints, so they read 0 until they are set.
     */
    private int orderStatus;
    private int isProxyOrder;
    /**
     * contactPhone is stored and printed unchanged; no formatting or validation is done here.
     */
    private String contactPhone;
    /**
     * peopleNum is an int, while number is a String, so the two counts need different handling
     * when compared.
     */
    private int peopleNum;

    public JoinagroupBean() {
    }

    /**
     * The ten arguments must follow this order, with the four int and String extras after number,
     * which matches the field declaration order.
     */
    public JoinagroupBean(String startaddress, String endaddress,
                          String distance, String time, String carpooltype,
                          String number, int orderStatus, int isProxyOrder, String contactPhone, int peopleNum) {
        this.startaddress = startaddress;
        this.endaddress = endaddress;
        this.distance = distance;
        this.time = time;
        this.carpooltype = carpooltype;
        this.number = number;
        this.orderStatus = orderStatus;
        this.isProxyOrder = isProxyOrder;
        this.contactPhone = contactPhone;
        this.peopleNum = peopleNum;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }


    public String getStartaddress() {
        return startaddress;
    }

    public void setStartaddress(String startaddress) {
        this.startaddress = startaddress;
    }

    public String getEndaddress() {
        return endaddress;
    }

    public void setEndaddress(String endaddress) {
        this.endaddress = endaddress;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCarpooltype() {
        return carpooltype;
    }

    public void setCarpooltype(String carpooltype) {
        this.carpooltype = carpooltype;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getIsProxyOrder() {
        return isProxyOrder;
    }

    public void setIsProxyOrder(int isProxyOrder) {
        this.isProxyOrder = isProxyOrder;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public int getPeopleNum() {
        return peopleNum;
    }

    public void setPeopleNum(int peopleNum) {
        this.peopleNum = peopleNum;
    }

    /**
     * The output includes contactPhone exactly as stored, alongside every other field.
     */
    @Override
    public String toString() {
        return "JoinagroupBean{" +
                "startaddress='" + startaddress + '\'' +
                ", endaddress='" + endaddress + '\'' +
                ", distance='" + distance + '\'' +
                ", time='" + time + '\'' +
                ", carpooltype='" + carpooltype + '\'' +
                ", number='" + number + '\'' +
                ", orderStatus=" + orderStatus +
                ", isProxyOrder=" + isProxyOrder +
                ", contactPhone='" + contactPhone + '\'' +
                ", peopleNum=" + peopleNum +
                '}';
    }
}
