/*
 * A Runnable that, each time it runs, calls requestNext on the KillSubscriber it was created for.
 * Instances come only from create.
 */
package com.brilanor.appmaster.module.accele.presenter;

final class NextKillTask implements Runnable {
    private final AcceleratePresenter.KillSubscriber owner;

    private NextKillTask(AcceleratePresenter.KillSubscriber owner) {
        this.owner = owner;
    }

    public static Runnable create(AcceleratePresenter.KillSubscriber owner) {
        return new NextKillTask(owner);
    }

    @Override
    public void run() {
        owner.requestNext();
    }
}
