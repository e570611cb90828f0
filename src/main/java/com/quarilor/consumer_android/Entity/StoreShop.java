/*
 * Mutable goods line that callers fill field by field. id, shopId, shopName, createTime and weight
 * have setters only, so they are carried but never read back through this class. price,
 * discountPrice and isDiscount are boxed and stay null until set, while num, inventory and status
 * default to 0.
 */
package com.quarilor.consumer_android.Entity;

/**
 * One goods line of a shop cart or order, filled field by field from the JSON answers.
 */
public class StoreShop {
    private String id;
    private String shopId;
    private String shopName;
    private String name;
    private String image;
    private String unit;
    private String commodity;
    /**
     * Held as a String, so no date parsing happens here.
     */
    private String createTime;
    /**
     * Boxed Double: getPrice returns null if never set. Unboxing that null, as in double p =
     * shop.getPrice(), throws NullPointerException.
     */
    private Double price;
    private Double discountPrice;
    /**
     * Integer that is null until set; comparing it with == against an int literal unboxes it and
     * throws when it is null.
     */
    private Integer isDiscount;
    /**
     * Nothing keeps num at or below inventory, or either of them non-negative.
     */
    private int num;
    private int inventory;
    /**
     * 0 until set; this class gives no meaning to particular status values.
     */
    private int status;
    private double weight;

    public void setId(String id) {
        this.id = id;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCommodity() {
        return commodity;
    }

    public void setCommodity(String commodity) {
        this.commodity = commodity;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public Double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(Double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public Integer getIsDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(Integer isDiscount) {
        this.isDiscount = isDiscount;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getInventory() {
        return inventory;
    }

    public void setInventory(int inventory) {
        this.inventory = inventory;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
