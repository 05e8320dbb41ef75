/*
 * Wraps the presenter's stopNet call in a Runnable so the presenter can post it with a delay and
 * later remove that same instance.
 */
package com.brilanor.appmaster.module.traffic.service;

final class StopNetRunnable implements Runnable {
    private final NetworkServicePresenter presenter;

    private StopNetRunnable(NetworkServicePresenter presenter) {
        this.presenter = presenter;
    }

    public static Runnable create(NetworkServicePresenter presenter) {
        return new StopNetRunnable(presenter);
    }

    @Override
    public void run() {
        presenter.stopNet();
    }
}
