/*
 * Serializable coupon record carrying display text, background image URLs, point cost, usability
 * codes and counts, and the id used when acting on the coupon. Each field is read and written
 * through a plain getter and setter pair, with no validation and no derived values. Callers must
 * interpret the int codes and the string amounts themselves. USE and UN_USE name the two
 * distinguish codes, and PointsMallBean list entries each wrap one instance of this class.
 */
package com.quarilor.consumer_android.Entity;

import java.io.Serializable;

/**
 * Java serialization can write every field, because String, String[], long and int are all
 * serializable.
 */
public class CouponBean implements Serializable {
    /**
     * 优惠券背景图片URL
     */
    private String couponBackgroundUrl;
    /**
     * 使用条件
     */
    private String conditionMoney;
    /**
     * 兑换所需积分或得到积分
     */
    private long needPoint;
    private String name;
    /**
     * The getter and setter pass the same array reference through, so a caller that edits the
     * array also changes what this object holds.
     */
    private String[] showContentList;
    /**
     * 可以使用或不可以使用的优惠券数量都会显示，是否可以使用使用isCanUse这个字段区分开
     */
    private int isCanUse;
    /**
     * 可以使用或不可以使用的优惠券，在使用和已使用下面，但是显示顺序固定在这两个第一个，操作按钮(使用或立即兑换)列表里面不显示
     * 后台传给前台状态（USE(1), UN_USE(2)）
     */
    private int distinguish;
    /**
     * USE is 1 and UN_USE is 2; as static constants they are not written out with an instance, and
     * an int in distinguish that is neither of these matches no constant.
     */
    public static final int USE = 1;
    public static final int UN_USE = 2;
    /**
     * 什么原因不能使用
     */
    private String noCanUseMsg;
    /**
     * 可使用数量
     */
    private int canUseNumber;
    /**
     * 不可使用数量
     */
    private int noCanUseNumber;
    /**
     * backgroundUrl is a separate field from couponBackgroundUrl; setting one never updates the
     * other.
     */
    private String statusStr;
    private String backgroundUrl;
    /**
     * 优惠券还是代金券那些
     */
    private String status;
    /**
     * 优惠金额，后面加上抵现或者立即使用
     */
    private String offsetMoney;
    // 代金券优惠单位：0：元 1：折
    private String offsetUnit;
    /**
     * 立即使用或立即兑换时候需要参数
     */
    private long couponUserId;
    /**
     * 面值
     */
    private String offsetNum;

    public String getCouponBackgroundUrl() {
        return couponBackgroundUrl;
    }

    public void setCouponBackgroundUrl(String couponBackgroundUrl) {
        this.couponBackgroundUrl = couponBackgroundUrl;
    }

    public String getConditionMoney() {
        return conditionMoney;
    }

    public void setConditionMoney(String conditionMoney) {
        this.conditionMoney = conditionMoney;
    }

    /**
     * needPoint is a primitive long, so a coupon whose value was never set reads as 0 rather than
     * null.
     */
    public long getNeedPoint() {
        return needPoint;
    }

    public void setNeedPoint(long needPoint) {
        this.needPoint = needPoint;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getShowContentList() {
        return showContentList;
    }

    public void setShowContentList(String[] showContentList) {
        this.showContentList = showContentList;
    }

    /**
     * isCanUse is an int code rather than a boolean, and nothing here limits which values it may
     * take.
     */
    public int getIsCanUse() {
        return isCanUse;
    }

    public void setIsCanUse(int isCanUse) {
        this.isCanUse = isCanUse;
    }

    public int getDistinguish() {
        return distinguish;
    }

    public void setDistinguish(int distinguish) {
        this.distinguish = distinguish;
    }

    public String getNoCanUseMsg() {
        return noCanUseMsg;
    }

    public void setNoCanUseMsg(String noCanUseMsg) {
        this.noCanUseMsg = noCanUseMsg;
    }

    public String getOffsetNum() {
        return offsetNum;
    }

    public void setOffsetNum(String offsetNum) {
        this.offsetNum = offsetNum;
    }

    /**
     * canUseNumber and noCanUseNumber are independent counts; setting one never adjusts the other,
     * and neither is checked against isCanUse.
     */
    public int getCanUseNumber() {
        return canUseNumber;
    }

    public void setCanUseNumber(int canUseNumber) {
        this.canUseNumber = canUseNumber;
    }

    public int getNoCanUseNumber() {
        return noCanUseNumber;
    }

    public void setNoCanUseNumber(int noCanUseNumber) {
        this.noCanUseNumber = noCanUseNumber;
    }

    public String getStatusStr() {
        return statusStr;
    }

    public void setStatusStr(String statusStr) {
        this.statusStr = statusStr;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The unit code is a String, so checks for the 0 and 1 codes must compare the strings "0" and
     * "1", not ints.
     */
    public String getOffsetUnit() {
        return offsetUnit;
    }

    public void setOffsetUnit(String offsetUnit) {
        this.offsetUnit = offsetUnit;
    }

    /**
     * This is a primitive long, so it reads 0 when no id was ever set.
     */
    public long getCouponUserId() {
        return couponUserId;
    }

    public void setCouponUserId(long couponUserId) {
        this.couponUserId = couponUserId;
    }

    public String getOffsetMoney() {
        return offsetMoney;
    }

    public void setOffsetMoney(String offsetMoney) {
        this.offsetMoney = offsetMoney;
    }
}
