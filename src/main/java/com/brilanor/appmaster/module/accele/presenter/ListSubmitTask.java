/*
 * Carries the loaded app list to scheduler 0. When run, it hands the list to the presenter's
 * startScan, which begins the name ticker.
 */
package com.brilanor.appmaster.module.accele.presenter;

import java.util.List;

final class ListSubmitTask implements Runnable {
    private final AcceleratePresenter presenter;
    private final List items;

    private ListSubmitTask(AcceleratePresenter presenter, List items) {
        this.presenter = presenter;
        this.items = items;
    }

    public static Runnable create(AcceleratePresenter presenter, List items) {
        return new ListSubmitTask(presenter, items);
    }

    @Override
    public void run() {
        presenter.startScan(items);
    }
}
