/*
 * Mutable recharge option holding an amount string, an offer amount string, an int selection flag,
 * an int gift type and a String id, each stored and returned unchanged.
 */
package com.quarilor.consumer_android.Entity;

/**
 * 充值实体类
 */

public class RechargeBean {

    /**
     * 充值金额
     */
    private String rechargeMoney;
    /**
     * 优惠金额
     */
    private String offerMoney;

    /**
     * 是否被选中
     */
    private int selected;
    /**
     * 赠送类型, 0无赠送 1 充值赠送
     */
    private int giftType;
    /**
     * The id is a String, so comparisons between options must use equals rather than ==.
     */
    private String id;

    public RechargeBean() {
    }

    /**
     * The arguments run in field order, with id last.
     */
    public RechargeBean(String rechargeMoney, String offerMoney, int selected, int giftType, String id) {
        this.rechargeMoney = rechargeMoney;
        this.offerMoney = offerMoney;
        this.selected = selected;
        this.giftType = giftType;
        this.id = id;
    }

    public String getRechargeMoney() {
        return rechargeMoney;
    }

    public void setRechargeMoney(String rechargeMoney) {
        this.rechargeMoney = rechargeMoney;
    }

    public String getOfferMoney() {
        return offerMoney;
    }

    public void setOfferMoney(String offerMoney) {
        this.offerMoney = offerMoney;
    }

    /**
     * The accessors are spelled getselected and setselected in lowercase, and selected is an int
     * rather than a boolean, so callers must test it against an int value.
     */
    public int getselected() {
        return selected;
    }

    public void setselected(int selected) {
        this.selected = selected;
    }

    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
