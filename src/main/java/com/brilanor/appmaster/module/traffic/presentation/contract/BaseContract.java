package com.brilanor.appmaster.module.traffic.presentation.contract;

import android.content.Context;

import com.brilanor.appmaster.module.traffic.presentation.view.activity.NavigateFragmentListener;

/**
 * The lifecycle every traffic screen and its presenter share. A screen is shown and hidden in
 * place by TrafficFragment.
 */
public interface BaseContract {

    /**
     * Lifecycle callbacks the screen mirrors to its presenter, plus navigation, back handling and
     * context.
     */
    interface BaseView {
        void setNavigateFragmentListener(NavigateFragmentListener listener);

        void onCreate();

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroyView();

        void onDestroy();

        void onShown();

        void onHidden();

        /** True when the press was consumed. */
        boolean onBackPressed();

        boolean isDetached();

        /**
         * BaseSettingPresenter casts this to Activity, so it must return one.
         */
        Context getContext();
    }

    interface BasePresenter {
        void onCreate();

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onDestroyView();

        void onDestroy();

        /**
         * May come many times for one presenter; BaseSettingPresenter treats only the first as
         * onFirstShow.
         */
        void onShown();

        void onHidden();
    }
}
