/*
 * Carries driverRobbedAddress with the user longitude and latitude as primitive doubles, which
 * default to 0.
 */
package com.quarilor.core.entity;

public class UpdateOrderStatusEntity {

    public String driverRobbedAddress;
    public double userLng;
    public double userLat;
}
