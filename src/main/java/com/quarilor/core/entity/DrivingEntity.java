/*
 * Holds one driving order; the start coordinates are strings, while the end coordinates and
 * createTime are nullable boxed numbers.
 */
package com.quarilor.core.entity;

public class DrivingEntity {

    public String id;
    public String userPhone;
    public Long createTime;
    public String orderStartLat;
    public String orderStartLng;
    public Double orderEndLat;
    public Double orderEndLng;
    public String orderStartAddressName;
    public String orderEndAddressName;
    public String orderStatus;
}
