/*
 * Wraps one flag recording whether the server binding is in place.
 */
package com.quarilor.core.chat.entity;

public class BindServerEntity {

    public boolean isBind;

    public BindServerEntity(boolean isBind) {
        this.isBind = isBind;
    }
}
