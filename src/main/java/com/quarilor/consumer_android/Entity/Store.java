/*
 * Holds one shop's data: contact, images, status flags, delivery options, business hours, payment
 * accounts, location, rating and distance, plus a StoreShop list, a MyGood child list and a
 * checked flag. An instance is filled through the setters or through one of two all-field
 * constructors, which differ only in whether lng and lat are set. Parcelable support lets a Store
 * travel inside an Intent or Bundle. writeToParcel and the Parcel constructor must keep the same
 * field order, and only eleven fields cross the parcel, so every other field comes back null or
 * false.
 */
package com.quarilor.consumer_android.Entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Store implements Parcelable  {
    private String id;
    private String phone;

    private String shopImage;
    private String shopName;
    /**
     * The status and delivery flags are boxed Integers, so they stay null until set and are not
     * written to the parcel.
     */
    private Integer shopStatus;
    private Integer automaticOrder;
    private Integer dispatching;
    private Integer selfMention;
    private String shopAddress;
    private String shopIntro;
    private String wechatAccount;
    private String businessStartTime;

    /**
     * Nested shop entries; this list and childList appear in toString but are not parcelled, so a
     * Store rebuilt from a Parcel has both as null.
     */
    private ArrayList<StoreShop> list;

    private String shopId;
    private List<MyGood> childList;

    /**
     * Selection state set only through setChecked; not parcelled, so it reads false after a parcel
     * round trip.
     */
    private boolean isChecked;
    private Double lng;
    private Double lat;
    private String businessEndTime;
    private String alipayAccount;
    /**
     * The only number that crosses the parcel; it is written as a primitive double.
     */
    private Double giveMark;
    /**
     * Set through a constructor or setDistance; not parcelled.
     */
    private Double distance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getShopImage() {
        return shopImage;
    }

    public void setShopImage(String shopImage) {
        this.shopImage = shopImage;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public Integer getShopStatus() {
        return shopStatus;
    }

    public void setShopStatus(Integer shopStatus) {
        this.shopStatus = shopStatus;
    }

    public Integer getAutomaticOrder() {
        return automaticOrder;
    }

    public void setAutomaticOrder(Integer automaticOrder) {
        this.automaticOrder = automaticOrder;
    }

    public Integer getDispatching() {
        return dispatching;
    }

    public void setDispatching(Integer dispatching) {
        this.dispatching = dispatching;
    }

    public Integer getSelfMention() {
        return selfMention;
    }

    public void setSelfMention(Integer selfMention) {
        this.selfMention = selfMention;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public String getShopIntro() {
        return shopIntro;
    }

    public void setShopIntro(String shopIntro) {
        this.shopIntro = shopIntro;
    }

    public String getWechatAccount() {
        return wechatAccount;
    }

    public void setWechatAccount(String wechatAccount) {
        this.wechatAccount = wechatAccount;
    }


    public String getBusinessStartTime() {
        return businessStartTime;
    }

    public void setBusinessStartTime(String businessStartTime) {
        this.businessStartTime = businessStartTime;
    }

    public String getBusinessEndTime() {
        return businessEndTime;
    }

    public void setBusinessEndTime(String businessEndTime) {
        this.businessEndTime = businessEndTime;
    }

    public String getAlipayAccount() {
        return alipayAccount;
    }

    public void setAlipayAccount(String alipayAccount) {
        this.alipayAccount = alipayAccount;
    }

    public Double getGiveMark() {
        return giveMark;
    }

    public void setGiveMark(Double giveMark) {
        this.giveMark = giveMark;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static CREATOR field to unparcel a Store; createFromParcel
     * hands the Parcel to the protected constructor below.
     */
    public static final Creator<Store> CREATOR = new Creator<Store>() {
        @Override
        public Store createFromParcel(Parcel in) {
            return new Store(in);
        }

        @Override
        public Store[] newArray(int size) {
            // Gives an array of nulls of the requested size for the framework to fill.
            return new Store[size];
        }
    };

    /**
     * Returns the same shared CREATOR instance, not a new one.
     */
    public static Parcelable.Creator<Store> getCREATOR() {
        return CREATOR;
    }

    /**
     * Leaves every object field null and isChecked false; callers fill it through the setters.
     */
    public Store() {


    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    @Override
    public String toString() {
        // Prints every field, including lng, lat and the two nested lists, whose elements are
        // printed by their own toString.
        return "Store{" +
                "id='" + id + '\'' +
                ", phone='" + phone + '\'' +
                ", shopImage='" + shopImage + '\'' +
                ", shopName='" + shopName + '\'' +
                ", shopStatus=" + shopStatus +
                ", automaticOrder=" + automaticOrder +
                ", dispatching=" + dispatching +
                ", selfMention=" + selfMention +
                ", shopAddress='" + shopAddress + '\'' +
                ", shopIntro='" + shopIntro + '\'' +
                ", wechatAccount='" + wechatAccount + '\'' +
                ", businessStartTime='" + businessStartTime + '\'' +
                ", list=" + list +
                ", shopId='" + shopId + '\'' +
                ", childList=" + childList +
                ", isChecked=" + isChecked +
                ", lng=" + lng +
                ", lat=" + lat +
                ", businessEndTime='" + businessEndTime + '\'' +
                ", alipayAccount='" + alipayAccount + '\'' +
                ", giveMark=" + giveMark +
                ", distance=" + distance +
                '}';
    }

    public List<MyGood> getChildList() {
        return childList;
    }

    public void setChildList(List<MyGood> childList) {
        this.childList = childList;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Returns the stored list reference itself, so changes a caller makes to it show up in this
     * Store.
     */
    public ArrayList<StoreShop> getList() {
        return list;
    }

    public void setList(ArrayList<StoreShop> list) {
        this.list = list;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }



    

    /**
     * Sets every parcelled and numeric field plus lng and lat; list, shopId, childList and
     * isChecked are left at their defaults.
     */
    public Store(String id, String phone, String shopImage, String shopName, Integer shopStatus, Integer automaticOrder, Integer dispatching, Integer selfMention, String shopAddress, String shopIntro, String wechatAccount, String businessStartTime, Double lng, Double lat, String businessEndTime, String alipayAccount, Double giveMark, Double distance) {
        this.id = id;
        this.phone = phone;
        this.shopImage = shopImage;
        this.shopName = shopName;
        this.shopStatus = shopStatus;
        this.automaticOrder = automaticOrder;
        this.dispatching = dispatching;
        this.selfMention = selfMention;
        this.shopAddress = shopAddress;
        this.shopIntro = shopIntro;
        this.wechatAccount = wechatAccount;
        this.businessStartTime = businessStartTime;
        this.lng = lng;
        this.lat = lat;
        this.businessEndTime = businessEndTime;
        this.alipayAccount = alipayAccount;
        this.giveMark = giveMark;
        this.distance = distance;
    }

    /**
     * Same as the constructor above but without coordinates, so lng and lat stay null.
     */
    public Store(String id, String phone, String shopImage, String shopName, Integer shopStatus, Integer automaticOrder, Integer dispatching, Integer selfMention, String shopAddress, String shopIntro, String wechatAccount, String businessStartTime, String businessEndTime, String alipayAccount, Double giveMark, Double distance) {
        this.id = id;
        this.phone = phone;
        this.shopImage = shopImage;
        this.shopName = shopName;
        this.shopStatus = shopStatus;
        this.automaticOrder = automaticOrder;
        this.dispatching = dispatching;
        this.selfMention = selfMention;
        this.shopAddress = shopAddress;
        this.shopIntro = shopIntro;
        this.wechatAccount = wechatAccount;
        this.businessStartTime = businessStartTime;
        this.businessEndTime = businessEndTime;
        this.alipayAccount = alipayAccount;
        this.giveMark = giveMark;
        this.distance = distance;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * would put values into the wrong fields.
     */
    protected Store(Parcel in) {
        id = in.readString();
        phone = in.readString();
        shopImage = in.readString();
        shopName = in.readString();
        shopAddress = in.readString();
        shopIntro = in.readString();
        wechatAccount = in.readString();
        businessStartTime = in.readString();
        businessEndTime = in.readString();
        alipayAccount = in.readString();
        // readDouble gives a primitive that is boxed here, so giveMark is never null after
        // unparcelling: a null written as 0 comes back as 0.0.
        giveMark = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the eleven parcelled fields in the same order the Parcel constructor reads them;
        // the status flags, coordinates, ids, lists and distance are left out.
        dest.writeString(id);
        dest.writeString(phone);
        dest.writeString(shopImage);
        dest.writeString(shopName);
        dest.writeString(shopAddress);
        dest.writeString(shopIntro);
        dest.writeString(wechatAccount);
        dest.writeString(businessStartTime);
        dest.writeString(businessEndTime);
        dest.writeString(alipayAccount);
        // writeDouble takes a primitive, so a null giveMark is written as 0.
        dest.writeDouble(giveMark != null ? giveMark : 0d);
    }
}
