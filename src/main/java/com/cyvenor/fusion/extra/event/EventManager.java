/*
 * Delivers each server event to MangoMiddleware's listener, one after another on the calling
 * thread.
 */
package com.cyvenor.fusion.extra.event;

import com.cyvenor.fusion.MangoMiddleware;

import java.util.List;

/**
 * Hands each event to the game's listener, in order.
 */
public class EventManager {

    private static class SingletonHolder {
        private static final EventManager INSTANCE = new EventManager();
    }

    private EventManager() {
    }

    public static EventManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void addEvents(List<GameEvent> events) {
        // Events go out in list order; a null list throws NullPointerException, and an empty list
        // sends nothing.
        for (GameEvent event : events) {
            MangoMiddleware.getInstance().notifyListener(event.getCode(), event.getMessage(), event.getData());
        }
    }
}
