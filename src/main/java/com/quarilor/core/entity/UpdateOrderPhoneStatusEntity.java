/*
 * Carries the driver contact phone, driverRobbedAddress with its WeiDu and JingDu strings, and the
 * driver ID.
 */
package com.quarilor.core.entity;

public class UpdateOrderPhoneStatusEntity {
    public String driverContactPhone;//电话
    public String driverRobbedAddress;// 地址
    public String driverRobbedWeiDu;
    public String driverRobbedJingDu;
    public String driverId;//司机id
}
