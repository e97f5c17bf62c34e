package com.melvevia.maximultiservices.Util;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's one event bus, EventBus's default instance.
 */
public class GlobalBus {
    public static EventBus getBus() {
        return EventBus.getDefault();
    }
}
