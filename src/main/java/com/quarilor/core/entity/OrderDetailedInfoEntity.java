package com.quarilor.core.entity;

/**
 * orderStatus is a String code, so compare it as text, not as a number.
 */
public class OrderDetailedInfoEntity {
    public String id;
    public String orderStatus;//订单状态  2已接单 8已到达 3已开始 4已完成
}
