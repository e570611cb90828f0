/*
 * Pairs a message text with a count that starts at zero and an isClear flag that starts false.
 */
package com.quarilor.core.chat.entity;

public class MessageCount {

    public String message;
    public int count;
    public Boolean isClear =false;

    public MessageCount(String message) {
        this.message = message;
    }
}
