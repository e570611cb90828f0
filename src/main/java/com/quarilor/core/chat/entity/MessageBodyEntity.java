/*
 * Empty base type that text, image and voice bodies extend, so they can be handled as one type.
 */
package com.quarilor.core.chat.entity;

public class MessageBodyEntity {
}
