/*
 * Gathers what a checkout step carries: a StoreShop list, an item count, a price total, an
 * address, the Store, a contact phone, remarks and a zt predict time. It only stores values.
 * shopCount and shopPriceCount are not derived from list here, so they can disagree with it unless
 * the caller keeps them in step.
 */
package com.quarilor.consumer_android.Entity;

import java.util.ArrayList;

public class Settlement {

    private   ArrayList<StoreShop> list;

    private   int  shopCount;
    private   Double shopPriceCount;
    private   String  shopAddress;
    private  Store store;
    /**
     * Read and written through getPhone and setPhone. The seven-argument constructor does not take
     * it, so it stays null until setPhone is called.
     */
    private  String  orderPhone;
    private  String userRemarks;
    /**
     * Held as a String here, while OrderDetail stores its ztPredictTime as a Long.
     */
    private  String ztPredictTime;

    @Override
    public String toString() {
        return "Settlement{" +
                "list=" + list +
                ", shopCount=" + shopCount +
                ", shopPriceCount=" + shopPriceCount +
                ", shopAddress='" + shopAddress + '\'' +
                ", store=" + store +
                ", orderPhone='" + orderPhone + '\'' +
                ", userRemarks='" + userRemarks + '\'' +
                ", ztPredictTime='" + ztPredictTime + '\'' +
                '}';
    }

    public String getPhone() {
        return orderPhone;
    }

    public void setPhone(String orderPhone) {
        this.orderPhone = orderPhone;
    }

    public String getUserRemarks() {
        return userRemarks;
    }

    public void setUserRemarks(String userRemarks) {
        this.userRemarks = userRemarks;
    }

    public Settlement(ArrayList<StoreShop> list, int shopCount, Double shopPriceCount, String shopAddress, Store store, String userRemarks, String ztPredictTime) {
        this.list = list;
        this.shopCount = shopCount;
        this.shopPriceCount = shopPriceCount;
        this.shopAddress = shopAddress;
        this.store = store;
        this.userRemarks = userRemarks;
        this.ztPredictTime = ztPredictTime;
    }

    public String getZtPredictTime() {
        return ztPredictTime;
    }

    public void setZtPredictTime(String ztPredictTime) {
        this.ztPredictTime = ztPredictTime;
    }

    public ArrayList<StoreShop> getList() {
        return list;
    }

    public void setList(ArrayList<StoreShop> list) {
        this.list = list;
    }

    public int getShopCount() {
        return shopCount;
    }

    public void setShopCount(int shopCount) {
        this.shopCount = shopCount;
    }

    public Double getShopPriceCount() {
        return shopPriceCount;
    }

    public void setShopPriceCount(Double shopPriceCount) {
        this.shopPriceCount = shopPriceCount;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    public Store getStore() {
        return store;
    }

    public void setStore(Store store) {
        this.store = store;
    }

    public Settlement() {
    }
}
