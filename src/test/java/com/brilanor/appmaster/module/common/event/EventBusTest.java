/*
 * Tests the EventBus singleton's channels. A post reaches its own channel's listeners and those on
 * channel 0, with channel 0 heard first. A listener may unsubscribe itself during delivery without
 * stopping the next one. Posting to channel 0 throws InvalidParameterException. Tests unsubscribe
 * in finally because the bus is shared.
 */
package com.brilanor.appmaster.module.common.event;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EventBusTest {

    @Test
    public void deliversToTheEventsChannelAndChannelZeroOnly() {
        EventBus bus = EventBus.getInstance();
        List<String> got = new ArrayList<>();
        // Each listener records its prefix then event, object and param, so "all:6a1" means
        // channel 6, object "a", param 1.
        EventBus.EventListener<String, Integer> all = (e, o, p) -> got.add("all:" + e + o + p);
        EventBus.EventListener<String, Integer> pkg = (e, o, p) -> got.add("pkg:" + e + o + p);
        EventBus.EventListener<String, Integer> screen = (e, o, p) -> got.add("screen");
        bus.subscribe(0, all);
        bus.subscribe(6, pkg);
        bus.subscribe(1, screen);
        try {
            bus.post(6, "a", 1);
            // The channel 1 listener hears nothing, and the channel 0 listener comes before the
            // channel 6 one.
            assertEquals(Arrays.asList("all:6a1", "pkg:6a1"), got);

            got.clear();
            bus.unsubscribe(6, pkg);
            bus.post(6, "b", 2);
            // After unsubscribing the channel 6 listener, only channel 0 still hears channel 6.
            assertEquals(Arrays.asList("all:6b2"), got);
        } finally {
            bus.unsubscribe(0, all);
            bus.unsubscribe(6, pkg);
            bus.unsubscribe(1, screen);
        }
    }

    @Test
    public void listenerMayUnsubscribeWhileBeingCalled() {
        EventBus bus = EventBus.getInstance();
        List<String> got = new ArrayList<>();
        EventBus.EventListener<Void, Integer> second = (e, o, p) -> got.add("second");
        EventBus.EventListener<Void, Integer> first = new EventBus.EventListener<Void, Integer>() {
            @Override
            public void onEvent(int event, Void object, Integer param) {
                got.add("first");
                // Removing itself mid-post still lets second hear this post, and first hears
                // nothing of the next, giving first, second, second.
                bus.unsubscribe(11, this);
            }
        };
        bus.subscribe(11, first);
        bus.subscribe(11, second);
        try {
            bus.post(11, null, 1);
            bus.post(11, null, 2);
            assertEquals(Arrays.asList("first", "second", "second"), got);
        } finally {
            bus.unsubscribe(11, second);
        }
    }

    @Test(expected = InvalidParameterException.class)
    public void channelZeroCannotBePosted() {
        EventBus.getInstance().post(0, null, null);
    }
}
