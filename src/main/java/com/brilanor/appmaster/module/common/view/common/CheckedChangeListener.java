/*
 * Adapts a CheckBox change event into a call on LinearItemView, so the item view receives the
 * checkbox, its click listener and the new state together; the private constructor leaves create
 * as the only way to build one.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.widget.CheckBox;
import android.widget.CompoundButton;

final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
	private final LinearItemView itemView;
    private final CheckBox checkBox;
    private final LinearItemView.OnCustomViewClickListener item;

    private CheckedChangeListener(LinearItemView itemView, CheckBox checkBox, LinearItemView.OnCustomViewClickListener item) {
        this.itemView = itemView;
        this.checkBox = checkBox;
        this.item = item;
    }

    public static CompoundButton.OnCheckedChangeListener create(LinearItemView itemView, CheckBox checkBox, LinearItemView.OnCustomViewClickListener item) {
        return new CheckedChangeListener(itemView, checkBox, item);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Hands the stored checkbox and item listener, plus the button and state from the event,
        // to the item view, which decides what happens next.
        itemView.notifyCheckedChanged(
                checkBox,
                item,
                buttonView,
                isChecked);
    }
}
