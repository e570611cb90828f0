/*
 * Mutable record of one shop order, with money as a double and createTime as a long. Each field is
 * stored and returned as given, and nothing here computes or checks values. ztPredictTime has only
 * a setter, so this class offers no way to read it back.
 */
package com.quarilor.consumer_android.Entity;

/**
 * One shop order of the order lists.
 */
public class Order {
    private String id;
    private String orderNo;
    private String commodityName;
    /**
     * Kept as a String; this class defines no set of allowed statuses.
     */
    private String orderStatus;
    private String shopId;
    private String shopName;
    private String image;
    private String payType;
    private String ztPredictTime;
    /**
     * A double that is 0.0 when unset. Binary floating point cannot hold most decimal amounts
     * exactly: 0.1 + 0.2 gives 0.30000000000000004, so round any totals before showing them.
     */
    private double money;
    /**
     * A long that is 0 when never set; no unit conversion happens here.
     */
    private long createTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getCommodityName() {
        return commodityName;
    }

    public void setCommodityName(String commodityName) {
        this.commodityName = commodityName;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    /**
     * Setter only; no getter for this field exists in the class.
     */
    public void setZtPredictTime(String ztPredictTime) {
        this.ztPredictTime = ztPredictTime;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
