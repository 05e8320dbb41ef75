/*
 * Posted by refresh with a 300 ms delay on thread 0; run calls reload, which repeats the refresh
 * attempt.
 */
package com.brilanor.appmaster.module.autostart.presenter;

final class RefreshTask implements Runnable {
    private final AutostartPresenterImpl presenter;

    private RefreshTask(AutostartPresenterImpl presenter) {
        this.presenter = presenter;
    }

    public static Runnable create(AutostartPresenterImpl presenter) {
        return new RefreshTask(presenter);
    }

    @Override
    public void run() {
        presenter.reload();
    }
}
