/*
 * Observer that passes each item to an overridable onResult and ignores completion. Errors are
 * logged as a warning and not rethrown, so a subclass that needs them must override onError.
 */
package com.brilanor.appmaster.base.activity;

import com.brilanor.appmaster.base.utils.Logger;

import io.reactivex.observers.DisposableObserver;

/**
 * Observer with empty hooks: items arrive in onResult.
 */
public class DefaultObserver<T> extends DisposableObserver<T> {

    public static <T> DefaultObserver<T> create() {
        return new DefaultObserver<>();
    }

    @Override
    public void onNext(T t) {
        onResult(t);
    }

    public void onResult(T t) {
    }

    @Override
    public void onError(Throwable e) {
        // Only the error's string form is logged; the stack trace is not.
        Logger.logWarn("DefaultObserver", String.valueOf(e));
    }

    @Override
    public void onComplete() {
    }
}
