/*
 * Text-message body: one public string holding the message content.
 */
package com.quarilor.core.chat.entity;

public class TextBodyEntity extends MessageBodyEntity {

    public String message;
}
