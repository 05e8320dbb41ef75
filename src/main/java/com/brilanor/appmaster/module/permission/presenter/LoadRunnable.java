/*
 * Runnable that asks one presenter to load permissions again when the scheduler runs it, holding
 * that presenter until then.
 */
package com.brilanor.appmaster.module.permission.presenter;

final class LoadRunnable implements Runnable{
    private final PermissionPresenterImpl presenter;

    private LoadRunnable(PermissionPresenterImpl presenter){
        this.presenter = presenter;
    }

    public static Runnable of(PermissionPresenterImpl presenter){
        return new LoadRunnable(presenter);
    }

    @Override
    public void run() {
        presenter.retryLoad();
    }

}
