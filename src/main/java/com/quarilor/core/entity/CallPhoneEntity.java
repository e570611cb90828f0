/*
 * Carries the single driver contact phone number as a string.
 */
package com.quarilor.core.entity;

public class CallPhoneEntity {

    public String driverContactPhone;
}
