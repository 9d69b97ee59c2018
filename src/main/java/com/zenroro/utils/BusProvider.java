package com.zenroro.utils;

import org.greenrobot.eventbus.EventBus;

/** The app's one event bus. */
public class BusProvider {
    private static final EventBus BUS = new EventBus();

    public static EventBus getInstance() {
        return BUS;
    }
}
