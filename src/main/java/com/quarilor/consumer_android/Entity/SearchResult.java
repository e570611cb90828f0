/*
 * Describes one shop as a search hit: image, name, a Double mark, business start and end times as
 * Strings, an int status, a list of StoreShop entries, coordinates and a distance. It is a mutable
 * bean with no computation. The list is stored and returned by reference, so a change made through
 * getList, or through the caller's original list, shows up in both places.
 */
package com.quarilor.consumer_android.Entity;

import java.util.ArrayList;

public class SearchResult {
    private  String image;
    private  String shopName;
    private  Double giveMark;
    private  String businessStartTime;
    private  String businessEndTime;
    /**
     * An int, so it reads 0 when the no-argument constructor is used and nothing sets it.
     */
    private  int shopStatus;

    /**
     * Holds the caller's own list object. The constructor and setList keep the reference without
     * copying it, and it may be null.
     */
    private  ArrayList<StoreShop> list;


    /**
     * lat, lng and distance are boxed and may be null; nothing in this class computes distance
     * from the coordinates.
     */
    private   Double  lat;
    private   Double  lng;
    private   Double  distance;

    @Override
    public String toString() {
        return "SearchResult{" +
                "image='" + image + '\'' +
                ", shopName='" + shopName + '\'' +
                ", giveMark=" + giveMark +
                ", businessStartTime='" + businessStartTime + '\'' +
                ", businessEndTime='" + businessEndTime + '\'' +
                ", shopStatus=" + shopStatus +
                ", list=" + list +
                ", lat=" + lat +
                ", lng=" + lng +
                ", distance=" + distance +
                '}';
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    /**
     * Assigns all ten fields in declaration order, keeping list by reference.
     */
    public SearchResult(String image, String shopName, Double giveMark, String businessStartTime, String businessEndTime, int shopStatus, ArrayList<StoreShop> list, Double lat, Double lng, Double distance) {
        this.image = image;
        this.shopName = shopName;
        this.giveMark = giveMark;
        this.businessStartTime = businessStartTime;
        this.businessEndTime = businessEndTime;
        this.shopStatus = shopStatus;
        this.list = list;
        this.lat = lat;
        this.lng = lng;
        this.distance = distance;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public Double getGiveMark() {
        return giveMark;
    }

    public void setGiveMark(Double giveMark) {
        this.giveMark = giveMark;
    }

    public String getBusinessStartTime() {
        return businessStartTime;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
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

    public int getShopStatus() {
        return shopStatus;
    }

    public void setShopStatus(int shopStatus) {
        this.shopStatus = shopStatus;
    }

    public ArrayList<StoreShop> getList() {
        return list;
    }

    public void setList(ArrayList<StoreShop> list) {
        this.list = list;
    }

    public SearchResult() {
    }
}
