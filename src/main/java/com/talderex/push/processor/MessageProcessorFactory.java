/*
 * Gives PushService its MessageProcessor, which is always a new PushMessageProcessor bound to that
 * service.
 */
package com.talderex.push.processor;

import com.talderex.push.service.PushService;

public final class MessageProcessorFactory {
    private MessageProcessorFactory() {
    }

    public static MessageProcessor newProcessor(PushService service) {
        return new PushMessageProcessor(service);
    }
}
