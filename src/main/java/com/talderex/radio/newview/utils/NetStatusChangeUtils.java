/*
 * Subscribes itself to the app event bus on init() and unsubscribes on destroy(); its main-thread
 * handler reads the event id only.
 */
package com.talderex.radio.newview.utils;

import com.talderex.radio.utils.FMBus;

public class NetStatusChangeUtils {
    public void init() {
        FMBus.getInstance().register(this);
    }

    public void onEventMainThread(FMBus.BusEvent event) {
        int eventId = event.eventId;
    }

    //结束时 调用 取消订阅
    public void destroy() {
        FMBus.getInstance().unregister(this);
    }
}
