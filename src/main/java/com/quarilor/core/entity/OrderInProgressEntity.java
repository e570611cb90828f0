/*
 * Holds an in-progress order with its audio URL, user position and phone; it is Serializable, so
 * any field added here must be serializable too.
 */
package com.quarilor.core.entity;

import java.io.Serializable;

public class OrderInProgressEntity implements Serializable {
    public String audioUrl;//音频地址
    public String id;//订单ID
    public String initiativeDriverName;
    public String orderNo;
    public String transferOfOrder;
    public String orderStatus;//2待找人 3已找人
    public int orderType;//1是分单
    public double userLat;
    public double userLng;
    public String userPhone;
    public String fileTime;
    public String createTime;
}
