/*
 * Exercises TaskScheduler's numbered queues. Queue 0 runs on the main looper, so Robolectric's
 * looper controls drive its order and delays. waitForQueue(2) blocks for tasks already queued on
 * queue 2, but returns at once when called from a task on that queue. Queue 1's RxJava scheduler
 * runs work on a thread named "root-queue". checkThread(0) passes on the test thread and throws
 * IllegalStateException from queue 2.
 */
package com.brilanor.appmaster.module.common.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;

@RunWith(RobolectricTestRunner.class)
public class TaskSchedulerTest {

    @Test
    public void mainQueueRunsInOrderAfterDelaysAndDropsCancelledTasks() {
        List<String> ran = new ArrayList<>();
        Runnable cancelled = () -> ran.add("cancelled");
        // Two delayed tasks at 100 ms and 50 ms and two immediate ones; the 50 ms task is
        // cancelled before it could run.
        TaskScheduler.schedule(0, () -> ran.add("late"), 100L);
        TaskScheduler.schedule(0, cancelled, 50L);
        TaskScheduler.schedule(0, () -> ran.add("first"));
        TaskScheduler.schedule(0, () -> ran.add("second"));
        TaskScheduler.cancel(0, cancelled);

        // idle runs only tasks due now, so the delayed one waits until the clock is advanced by
        // 100 ms.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("first", "second"), ran);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(Arrays.asList("first", "second", "late"), ran);
    }

    @Test
    public void waitForQueueBlocksUntilEarlierTasksRanButReturnsAtOnceOnItsOwnQueue()
            throws Exception {
        // Tasks add from queue 2's thread while the test thread reads, hence the synchronized
        // list.
        List<Integer> ran = Collections.synchronizedList(new ArrayList<>());
        for (int i = 0; i < 3; i++) {
            final int n = i;
            // Each task sleeps 20 ms, so waitForQueue has to actually wait for all three, which
            // finish in order 0, 1, 2.
            TaskScheduler.schedule(2, () -> {
                sleep();
                ran.add(n);
            });
        }
        TaskScheduler.waitForQueue(2);
        assertEquals(Arrays.asList(0, 1, 2), ran);

        CountDownLatch done = new CountDownLatch(1);
        // Starts true, so assertFalse only passes once the task has recorded that 3 was still
        // missing after its own waitForQueue.
        boolean[] laterRanFirst = {true};
        TaskScheduler.schedule(2, () -> {
            TaskScheduler.schedule(2, () -> ran.add(3));
            TaskScheduler.waitForQueue(2);
            laterRanFirst[0] = ran.contains(3);
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertFalse(laterRanFirst[0]);
    }

    @Test
    public void checkThreadAndSchedulersKeepToEachQueuesThread() throws Exception {
        TaskScheduler.checkThread(0);
        // The test thread is not queue 2's thread.
        assertFalse(TaskScheduler.isOnQueue(2));
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        TaskScheduler.schedule(2, () -> {
            try {
                TaskScheduler.checkThread(0);
            } catch (IllegalStateException e) {
                failure[0] = e;
            }
            done.countDown();
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(failure[0] instanceof IllegalStateException);

        // subscribeOn runs the callable on queue 1's scheduler, and blockingFirst waits for the
        // thread name.
        String thread = Flowable.fromCallable(() -> Thread.currentThread().getName())
                .subscribeOn(TaskScheduler.getScheduler(1)).blockingFirst();
        assertEquals("root-queue", thread);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
