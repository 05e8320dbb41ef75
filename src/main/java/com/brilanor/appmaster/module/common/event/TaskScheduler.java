package com.brilanor.appmaster.module.common.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The app's three task queues: 0 is the main thread, 1 the worker that talks to the root shell,
 * 2 the serial worker that loads and writes the models' data. Each queue runs its tasks one at a
 * time in the order they were scheduled.
 */
public class TaskScheduler {
    private static final String[] NAMES = {"main", "root-queue", "data-queue"};
    private static final Handler[] handlers = new Handler[3];
    private static final Scheduler[] schedulers = new Scheduler[3];

    /**
     * Synchronized so that concurrent callers never start two threads for one queue.
     */
    private static synchronized Handler handler(int queue) {
        Handler handler = handlers[queue];
        if (queue == 0) {
            // Queue 0 always posts to the main looper, whatever was cached.
            if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
                handler = handlers[0] = new Handler(Looper.getMainLooper());
            }
        } else if (handler == null || !handler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread(NAMES[queue]);
            thread.start();
            // getLooper blocks until the new thread has prepared its looper.
            handler = handlers[queue] = new Handler(thread.getLooper());
        }
        return handler;
    }

    public static void schedule(int queue, Runnable task) {
        handler(queue).post(task);
    }

    public static void schedule(int queue, Runnable task, long delayMillis) {
        handler(queue).postDelayed(task, delayMillis);
    }

    /**
     * Drops the task if it has not started yet.
     */
    public static void cancel(int queue, Runnable task) {
        // Matches by Runnable identity, so pass the same instance that was scheduled. A task
        // already running isn't stopped.
        handler(queue).removeCallbacks(task);
    }

    /**
     * True when the caller runs on the queue's thread.
     */
    public static boolean isOnQueue(int queue) {
        return Looper.myLooper() == handler(queue).getLooper();
    }

    public static void checkThread(int queue) {
        if (!isOnQueue(queue)) {
            throw new IllegalStateException("not on task queue " + queue + ": "
                    + Thread.currentThread().getName());
        }
    }

    /**
     * Blocks until the tasks scheduled on the queue so far have run. On the queue's own thread
     * they are the ones before the current task, so it returns at once.
     */
    public static void waitForQueue(int queue) {
        // Waiting on the queue's own thread would deadlock, since the latch task could never run.
        if (isOnQueue(queue)) {
            return;
        }
        CountDownLatch latch = new CountDownLatch(1);
        handler(queue).post(latch::countDown);
        try {
            latch.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the method returns without the wait completed.
            Thread.currentThread().interrupt();
        }
    }

    public static synchronized Scheduler getScheduler(int queue) {
        if (schedulers[queue] == null) {
            // One scheduler per queue is cached. Each task looks up the handler again, so a
            // replaced worker thread is used.
            schedulers[queue] = Schedulers.from(task -> handler(queue).post(task));
        }
        return schedulers[queue];
    }
}
