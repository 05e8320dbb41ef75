/*
 * Runnable handed to TaskScheduler by QuickOptimizePresenter; each run calls retryOptimize, which
 * reruns optimize, and destroy cancels it.
 */
package com.brilanor.appmaster.module.battery.presenter;

final class OptimizeRunnable implements Runnable {

  private final QuickOptimizePresenter presenter;

  private OptimizeRunnable(QuickOptimizePresenter presenter) {
    this.presenter = presenter;
  }

  public static Runnable create(QuickOptimizePresenter presenter) {
    return new OptimizeRunnable(presenter);
  }

  @Override
  public void run() {
    presenter.retryOptimize();
  }
}
