package com.brilanor.appmaster.module.accele.presenter;

/**
 * Runs 500 ms after a removal and requests the next killed package name.
 */
final class ScanFinishTask implements Runnable {
    private final AcceleratePresenter.ScanSubscriber owner;

    private ScanFinishTask(AcceleratePresenter.ScanSubscriber owner) {
        this.owner = owner;
    }

    public static Runnable create(AcceleratePresenter.ScanSubscriber owner) {
        return new ScanFinishTask(owner);
    }

    @Override
    public void run() {
        owner.finish();
    }
}
