/*
 * Voice-message body: the clip's server link, its local path and its length in seconds.
 */
package com.quarilor.core.chat.entity;

public class AudioBodyEntity extends MessageBodyEntity {

    public String audio_url;//	录音链接
    public String native_audio_url;//	录音地址（本地）
    public int audio_second;//	录音时长（秒）

}
