package com.brilanor.appmaster.base.activity;

import com.brilanor.appmaster.base.utils.Logger;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * Subscriber with empty hooks: items arrive in onResult. By default it asks for every item at
 * start; with requestAll false it asks for what requestInitial requests and the subclass paces
 * the rest with request(n).
 */
public class DefaultSubscriber<T> extends DisposableSubscriber<T> {
    private final boolean requestAll;

    public DefaultSubscriber() {
        this(true);
    }

    public DefaultSubscriber(boolean requestAll) {
        this.requestAll = requestAll;
    }

    public static <T> DefaultSubscriber<T> create() {
        return new DefaultSubscriber<>();
    }

    @Override
    public void onStart() {
        if (requestAll) {
            // Long.MAX_VALUE is unbounded demand in Reactive Streams.
            request(Long.MAX_VALUE);
        } else {
            requestInitial();
        }
    }

    /**
     * Called once at start when requestAll is false. If left empty, nothing is requested and no
     * item ever arrives.
     */
    protected void requestInitial() {
    }

    @Override
    public void onNext(T t) {
        onResult(t);
    }

    public void onResult(T t) {
    }

    @Override
    public void onError(Throwable e) {
        Logger.logWarn("DefaultSubscriber", String.valueOf(e));
    }

    @Override
    public void onComplete() {
    }
}
