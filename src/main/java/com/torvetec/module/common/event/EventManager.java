/*
 * Wraps the default EventBus in a lazily created singleton that keeps its own set of subscribers
 * registered through it. register refuses null and already-tracked objects before handing them to
 * EventBus, and unregisterAll uses the set to release every tracked subscriber. post and
 * postSticky drop null events with an error log.
 */
package com.torvetec.module.common.event;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import com.torvetec.module.framework.util.log.HttpLogger;

import org.greenrobot.eventbus.EventBus;

/**
 * 事件管理器
 */

public class EventManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile EventManager instance;

    private Set<Object> subscribers;
    private EventBus eventBus;

    private EventManager() {
        subscribers = new HashSet<>();
        eventBus = EventBus.getDefault();
    }

    public static EventManager getInstance() {
        if (instance == null) {
            // 线程同步
            synchronized (EventManager.class) {
                if (instance == null) {
                    instance = new EventManager();
                }
            }
        }
        return instance;
    }

    public void register(Object subscriber) {
        if (subscriber == null) {
            HttpLogger.warn("EventManager", "Register fail: subscriber is null.");
            return;
        }

        // EventBus throws if the same object is registered twice, so this check turns that case
        // into a warning.
        if (subscribers.contains(subscriber)) {
            HttpLogger.warn("EventManager", "Register fail: subscriber already registered.");
            return;
        }

        eventBus.register(subscriber);
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        if (subscriber == null) {
            HttpLogger.warn("EventManager", "Unregister fail: subscriber is null.");
            return;
        }
        // The object is passed to EventBus even when it was never tracked here.
        eventBus.unregister(subscriber);
        subscribers.remove(subscriber);
    }

    public void post(Object event) {
        if (event == null) {
            HttpLogger.error("EventManager", "Send event fail: event is null.");
            return;
        }
        eventBus.post(event);
    }

    public void postSticky(Object event) {
        if (event == null) {
            HttpLogger.error("EventManager", "Send event fail: event is null.");
            return;
        }
        // EventBus keeps the latest sticky event per event type and delivers it to sticky
        // subscribers registered later.
        eventBus.postSticky(event);
    }

    public void unregisterAll() {
        // Removing through the iterator empties the set during the loop without a
        // ConcurrentModificationException. Objects registered with EventBus directly, not through
        // register, stay registered.
        Iterator<Object> iterator = subscribers.iterator();
        while(iterator.hasNext()){
            Object subscriber = iterator.next();
            eventBus.unregister(subscriber);
            iterator.remove();
        }
    }
}
