/*
 * Queued when the process listing completes. Running it calls the scanner's finish, which stops
 * the ticker and shows the collected items.
 */
package com.brilanor.appmaster.module.accele.presenter;

final class ScanEndTask implements Runnable {
    private final AcceleratePresenter.ProcessScanner owner;

    private ScanEndTask(AcceleratePresenter.ProcessScanner owner) {
        this.owner = owner;
    }

    public static Runnable create(AcceleratePresenter.ProcessScanner owner) {
        return new ScanEndTask(owner);
    }

    @Override
    public void run() {
        owner.finish();
    }
}
