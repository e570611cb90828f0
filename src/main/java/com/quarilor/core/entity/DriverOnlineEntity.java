/*
 * Holds the district, driver, company, car and user IDs plus a code, all as strings.
 */
package com.quarilor.core.entity;

public class DriverOnlineEntity {
    public String districtId;
    public String driverId;
    public String companyId;
    public String carId;
    public String code;
    public String userId;
}
