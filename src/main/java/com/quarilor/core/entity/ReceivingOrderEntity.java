/*
 * Carries just the string ID of an order being received.
 */
package com.quarilor.core.entity;

public class ReceivingOrderEntity {
    /**
     * id : 6D6B29E32C9843D58F13FE2FE6256BD6
     */

    public String id;
}
