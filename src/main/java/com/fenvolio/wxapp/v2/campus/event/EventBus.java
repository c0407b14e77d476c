/*
 * Delivers EventMessage objects to listeners grouped by an integer code. register appends a
 * listener to the list stored for a code, unregister removes it, and dispatch calls onEvent on
 * each listener stored for the message's value, in registration order, on the caller's thread. The
 * map is static, so every caller of getInstance shares the same registrations, and clear drops
 * them all.
 */
package com.fenvolio.wxapp.v2.campus.event;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EventBus {
    private static EventBus instance;
    /**
     * Each code maps to its own list; a code nobody registered for has no entry, and dispatch then
     * does nothing.
     */
    private static Map<Integer, ArrayList<EventListener>> listenerMap = new ConcurrentHashMap<Integer, ArrayList<EventListener>>();

    private EventBus() {
    }

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * 注册监听
     */
    public void register(int value, EventListener eventListener) {
        ArrayList<EventListener> listenerlist = listenerMap.get(value);
        if (listenerlist == null) {
            listenerlist = new ArrayList<EventListener>();
        }
        // Duplicates are kept, so a listener registered twice under one code is called twice per
        // dispatch and needs two unregister calls.
        listenerlist.add(eventListener);
        listenerMap.put(value, listenerlist);
    }


    /**
     * 解除监听
     */
    public void unregister(int value, EventListener eventListener) {
        ArrayList<EventListener> listenerlist = listenerMap.get(value);
        if (listenerlist != null) {
            // ArrayList.remove(Object) takes out only the first matching entry.
            if (listenerlist.indexOf(eventListener) >= 0) {
                listenerlist.remove(eventListener);
                listenerMap.put(value, listenerlist);
            }
        }
    }

    /**
     * 发送消息
     */
    public void dispatch(EventMessage eventMessage) {
        ArrayList<EventListener> listenerlist = listenerMap.get(eventMessage.getValue());
        if (listenerlist != null) {
            for (EventListener eventListener : listenerlist) {
                eventListener.onEvent(eventMessage);
            }
        }
    }

    public void clear() {
        listenerMap.clear();
    }
}
