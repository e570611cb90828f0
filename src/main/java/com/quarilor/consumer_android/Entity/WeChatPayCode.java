package com.quarilor.consumer_android.Entity;

/**
 * The WeChat pay result posted by WXPayEntryActivity. It is a Code, so EventBus (event
 * inheritance on) also hands it to the screens that subscribe to Code.
 */
public class WeChatPayCode extends Code {
}
