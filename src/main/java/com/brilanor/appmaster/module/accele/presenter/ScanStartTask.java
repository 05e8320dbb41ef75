/*
 * Scheduled on scheduler 2 by start(). Running it makes the presenter read the installed apps and
 * queue the ticker's start.
 */
package com.brilanor.appmaster.module.accele.presenter;

final class ScanStartTask implements Runnable {
    private final AcceleratePresenter presenter;

    private ScanStartTask(AcceleratePresenter presenter) {
        this.presenter = presenter;
    }

    public static Runnable create(AcceleratePresenter presenter) {
        return new ScanStartTask(presenter);
    }

    @Override
    public void run() {
        presenter.loadApps();
    }
}
