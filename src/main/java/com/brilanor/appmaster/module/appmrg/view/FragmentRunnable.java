package com.brilanor.appmaster.module.appmrg.view;

/**
 * Holds a strong reference to the fragment until the scheduled task runs, then calls resumePresenter on
 * it.
 */
final class FragmentRunnable implements Runnable {
    private final AppManagerFragment fragment;

    private FragmentRunnable(AppManagerFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(AppManagerFragment fragment) {
        return new FragmentRunnable(fragment);
    }

    @Override
    public void run() {
        fragment.resumePresenter();
    }
}
