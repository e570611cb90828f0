/*
 * Holds a received order message; pres parses its JSON argument only when it is non-null and
 * non-empty, reads orderStatus and type as ints, and silently swallows any malformed-JSON or
 * missing-key exception.
 */
package com.quarilor.core.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class ReceiveMessageEntity {
    public int type;
    public int orderId;
    public int passivityDriverId;
    public int orderStatus;
    public String orderNo;
    public String fileTime;
    public String createTime;
    public String userPhone;
    public int jingDu;
    public int weiDu;
    public int driverAddress;
    public int driverPhone;
    public String url;


    public void pres(String json){
        try {
            if (!TextUtils.isEmpty(json)) {
                JSONObject object = new JSONObject(json);
                object.getInt("orderStatus");
                object.getInt("type");
            }
        } catch (Exception e) {

        }
    }
}
