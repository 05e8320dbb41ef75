/*
 * Adapts a plain View click into LinearItemView.notifyItemClick, pairing the clicked view with the
 * item listener stored at creation; the private constructor leaves create as the only way to build
 * one.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.view.View;

final class ItemClickListener implements View.OnClickListener {
	private final LinearItemView itemView;
    private final LinearItemView.OnCustomViewClickListener item;

    private ItemClickListener(LinearItemView customItemView, LinearItemView.OnCustomViewClickListener item) {
        this.itemView = customItemView;
        this.item = item;
    }

    public static View.OnClickListener create(LinearItemView customItemView,
                                         LinearItemView.OnCustomViewClickListener item) {
        return new ItemClickListener(customItemView, item);
    }

    @Override
    public void onClick(View v) {
        itemView.notifyItemClick(
                item,
                v);
    }
}
