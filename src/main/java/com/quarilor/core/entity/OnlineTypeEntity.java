package com.quarilor.core.entity;

/**
 * Pairs a display name with a one-letter type code, as the sample shows.
 */
public class OnlineTypeEntity {
    /**
     * name : 代驾预约
     * type : A
     */

    public String name;
    public String type;
}
