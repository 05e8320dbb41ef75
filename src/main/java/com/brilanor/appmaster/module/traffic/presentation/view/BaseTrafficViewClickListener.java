/*
 * Click listener that passes every click on the view it is attached to, with that view, to the
 * given BaseTrafficView's onBackClick.
 */
package com.brilanor.appmaster.module.traffic.presentation.view;

import android.view.View;

final class BaseTrafficViewClickListener implements View.OnClickListener {
    private final BaseTrafficView target;

    private BaseTrafficViewClickListener(BaseTrafficView target) {
        this.target = target;
    }

    public static View.OnClickListener of(BaseTrafficView target) {
        return new BaseTrafficViewClickListener(target);
    }

    @Override
    public void onClick(View view) {
        target.onBackClick(view);
    }
}
