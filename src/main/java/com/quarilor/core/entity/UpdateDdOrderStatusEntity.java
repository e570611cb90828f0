/*
 * Carries a single string field, driverRobbedAddress, for an order status update.
 */
package com.quarilor.core.entity;

public class UpdateDdOrderStatusEntity {

    /**
     * 地址
     */
    public String driverRobbedAddress;
}
