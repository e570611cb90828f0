/*
 * Mutable row model shared by title rows and goods rows of the right-hand list; itemType tells
 * them apart. Prices are doubles, num and inventory are plain ints, and nothing here relates or
 * checks them.
 */
package com.quarilor.consumer_android.Entity;

/**
 * One row of the store page's goods list: a category title row (itemType 1) or a goods row.
 * fakePosition is the index of the category in the left list.
 */
public class RightVo {
    private int id;
    /**
     * Only the value 1 is given a meaning in this class; every other value is treated as a goods
     * row.
     */
    private int itemType;
    private int fakePosition;
    private String title;
    private String image;
    private String unit;
    private String commodity;
    /**
     * Doubles that are 0.0 when unset and subject to floating-point rounding, so format them
     * before display rather than showing them raw.
     */
    private double price;
    private double discountPrice;
    /**
     * An int flag rather than a boolean; this class leaves it to callers to decide which value
     * means a discount applies.
     */
    private int isDiscount;
    /**
     * num and inventory are independent ints; nothing keeps num at or below inventory, or either
     * of them non-negative.
     */
    private int num;
    private int inventory;
    /**
     * Setter only; this class never reads weight.
     */
    private double weight;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getFakePosition() {
        return fakePosition;
    }

    public void setFakePosition(int fakePosition) {
        this.fakePosition = fakePosition;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getIsDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(int isDiscount) {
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

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
