package com.brilanor.appmaster.base.activity;

import com.brilanor.appmaster.module.common.event.TaskScheduler;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;

/**
 * An Observable job: built by the subclass, run on one TaskScheduler queue, delivered on another.
 * dispose() stops every running execution; the use case can be executed again.
 */
public abstract class ObserverUseCase<T, P> {
    private final int subscribeQueue;
    private final int observeQueue;
    private final CompositeDisposable disposables = new CompositeDisposable();

    protected ObserverUseCase(int subscribeQueue, int observeQueue) {
        this.subscribeQueue = subscribeQueue;
        this.observeQueue = observeQueue;
    }

    protected abstract Observable<T> buildObservable(P params);

    public void execute(DisposableObserver<T> observer, P params) {
        // The schedulers are looked up at each execute, so every run uses the queue's current
        // scheduler. Each subscription is kept for dispose.
        disposables.add(buildObservable(params)
                .subscribeOn(TaskScheduler.getScheduler(subscribeQueue))
                .observeOn(TaskScheduler.getScheduler(observeQueue))
                .subscribeWith(observer));
    }

    public void dispose() {
        // clear, unlike dispose, keeps the composite open, so later executes are still tracked.
        disposables.clear();
    }
}
