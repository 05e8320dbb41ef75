/*
 * Captures one running cleanable total when scheduled. When run, it passes that total to the
 * scanner's reportSize, which shows it on the view.
 */
package com.brilanor.appmaster.module.accele.presenter;

/**
 * 报告可清理内存
 */
final class ProgressTask implements Runnable {
    private final long size;
    private final AcceleratePresenter.ProcessScanner owner;

    private ProgressTask(AcceleratePresenter.ProcessScanner owner, long size) {
        this.owner = owner;
        this.size = size;
    }

    public static Runnable create(AcceleratePresenter.ProcessScanner owner, long size) {
        return new ProgressTask(owner, size);
    }

    @Override
    public void run() {
        owner.reportSize(size);
    }
}
