/*
 * Carries one push message's id and content string from a push receiver to PushMessageDispatcher.
 */
package com.talderex.radio.push;

public class MyPushMessage {

    public String content;
    public String messageId;

    public MyPushMessage(String messageId, String content) {
        this.messageId = messageId;
        this.content = content;
    }
}
