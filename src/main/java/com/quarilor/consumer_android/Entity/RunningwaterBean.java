/*
 * Read-only Gson target for one wallet record: deserialization fills every field, and the class
 * exposes each one through a getter with no setters. Amounts arrive and are returned as Strings,
 * so any formatting or arithmetic is left to the caller.
 */
package com.quarilor.consumer_android.Entity;

import java.util.List;

/**
 * One wallet record (Gson).
 */
public class RunningwaterBean {
    private String listTitle;
    private String listMoney;
    private String payTime;
    private String recordType;
    private String orderMoney;
    private String discountMoney;
    private String payMoney;
    /**
     * Each element is one label and value line; the list is null if the JSON omits it.
     */
    private List<Details> customMap;

    public String getListTitle() {
        return listTitle;
    }

    public String getListMoney() {
        return listMoney;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getRecordType() {
        return recordType;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public String getDiscountMoney() {
        return discountMoney;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public List<Details> getCustomMap() {
        return customMap;
    }
}
