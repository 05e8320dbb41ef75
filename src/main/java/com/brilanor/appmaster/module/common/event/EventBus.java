/*
 * Delivers integer-numbered events to listeners kept in twelve DeferredList channels, created once
 * in the lazily built single instance. post calls the listeners of channel 0 first, then those of
 * the event's own channel. Each walk is bracketed by beginIterate and endIterate, so a listener
 * may unsubscribe during delivery.
 */
package com.brilanor.appmaster.module.common.event;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;

public class EventBus {

    private static EventBus instance;

    private ArrayList<DeferredList<EventListener>> channels = new ArrayList<>(
            12);

    private EventBus() {
        for (int i = 0; i < 12; i++) {
            channels.add(new DeferredList<EventListener>());
        }
    }

    private <T, Param> void dispatch(DeferredList<EventListener> channel, int event, T obj,
            Param param) {
        channel.beginIterate();
        try {
            Iterator<EventListener> listeners = channel.iterator();
            for (; listeners.hasNext(); ) {
                EventListener listener = listeners.next();
                // Null slots are listeners removed while this walk is still in progress.
                if (listener != null) {
                    listener.onEvent(event, obj, param);
                }
            }
        } finally {
            // Running in finally keeps the depth counter balanced when a listener throws, so
            // deferred removals still get compacted.
            channel.endIterate();
        }
    }

    public static EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /**
     * 开始
     */
    public void start() {

    }

    /**
     * 订阅
     */
    public void subscribe(int event, EventListener listener) {
        // event must be 0 to 11, or ArrayList.get throws; duplicates are allowed, so a listener
        // added twice is called twice, and unsubscribe drops only its first occurrence.
        channels.get(event).add(listener);
    }

    /**
     * 向订阅者发送数据
     */
    public <T, Param> void post(int event, T obj, Param param) {
        if (event != 0) {
            // 0 号通道的订阅者接收所有事件
            DeferredList<EventListener> globalChannel = channels.get(0);
            if (!globalChannel.isEmpty()) {
                dispatch(globalChannel, event, obj, param);
            }
            DeferredList<EventListener> channel = channels.get(event);
            if (!channel.isEmpty()) {
                dispatch(channel, event, obj, param);
            }
        } else {
            // Posting 0 itself is rejected, as that channel only listens.
            throw new InvalidParameterException();
        }
    }

    /**
     * 取消订阅
     */
    public void unsubscribe(int event, EventListener listener) {
        channels.get(event).remove(listener);
    }

    public interface EventListener<T, Param> {

        /**
         * 消息监听
         */
        void onEvent(int event, T object, Param param);
    }
}
