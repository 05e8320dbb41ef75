/*
 * Bridges clicks on the lock icon to the item view. The click goes to dispatchLockClick, which
 * calls the given listener with the whole item view rather than the icon that was tapped.
 */
package com.brilanor.appmaster.module.accele.view;

import android.view.View;

final class LockClickListener implements View.OnClickListener {
    private final View.OnClickListener listener;
    private final LockedLinearItemView view;

    private LockClickListener(LockedLinearItemView view, View.OnClickListener listener) {
        this.view = view;
        this.listener = listener;
    }

    public static View.OnClickListener create(LockedLinearItemView userView, View.OnClickListener listener) {
        return new LockClickListener(userView, listener);
    }

    @Override
    public void onClick(View view) {
        this.view.dispatchLockClick(listener, view);
    }
}
