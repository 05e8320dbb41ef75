package com.brilanor.appmaster.module.traffic.presentation.autosave;

import android.app.Activity;
import android.content.Context;

import com.brilanor.appmaster.module.traffic.presentation.contract.BaseContract;

/**
 * Base of the traffic screens' presenters: it holds the screen's activity and turns each show of
 * the screen into onFragmentEnter (after onFirstShow the first time) and each hide into reset.
 */
public abstract class BaseSettingPresenter implements BaseContract.BasePresenter {
    protected Context context;
    protected Activity activity;
    private boolean shown;

    public BaseSettingPresenter(BaseContract.BaseView view) {
        this.context = view.getContext();
        // Throws ClassCastException unless the view's context is an Activity.
        this.activity = (Activity) context;
    }

    public void onFirstShow() {
    }

    public void onFragmentEnter() {
    }

    public void reset() {
    }

    @Override
    public void onShown() {
        // shown is never cleared, so onFirstShow runs once per presenter, always before the first
        // onFragmentEnter.
        if (!shown) {
            shown = true;
            onFirstShow();
        }
        onFragmentEnter();
    }

    @Override
    public void onHidden() {
        // Hiding only calls reset; a later show skips onFirstShow.
        reset();
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroyView() {
    }

    @Override
    public void onDestroy() {
    }
}
