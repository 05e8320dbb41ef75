package com.brilanor.appmaster.base.activity;

import com.brilanor.appmaster.module.common.event.TaskScheduler;

import io.reactivex.Flowable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.CompositeDisposable;

/**
 * A Flowable job: built by the subclass, run on the subscribe scheduler, delivered on the observe
 * scheduler. dispose() stops every running execution; the use case can be executed again.
 */
public abstract class SubscriberUseCase<T, P> {
    private final Scheduler subscribeOn;
    private final Scheduler observeOn;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Queue numbers are resolved to schedulers once, here, not on each execute.
     */
    protected SubscriberUseCase(int subscribeQueue, int observeQueue) {
        this(TaskScheduler.getScheduler(subscribeQueue), TaskScheduler.getScheduler(observeQueue));
    }

    protected SubscriberUseCase(Scheduler subscribeOn, Scheduler observeOn) {
        this.subscribeOn = subscribeOn;
        this.observeOn = observeOn;
    }

    protected abstract Flowable<T> build(P params);

    public void execute(DefaultSubscriber<T> subscriber, P params) {
        // The subscriber's onStart runs on subscription and sets the demand. The subscription is
        // kept so that dispose can cancel it.
        disposables.add(build(params).subscribeOn(subscribeOn).observeOn(observeOn)
                .subscribeWith(subscriber));
    }

    public void dispose() {
        // clear, unlike dispose, leaves the composite usable for later executes.
        disposables.clear();
    }
}
