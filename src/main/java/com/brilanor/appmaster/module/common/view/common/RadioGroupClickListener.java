/*
 * Forwards each click on an item view to the onItemClick of one CustomRadioGroup.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.view.View;

/**
 * Forwards item clicks to the owning radio group.
 */
final class RadioGroupClickListener implements View.OnClickListener {

    private final CustomRadioGroup group;

    /**
     * Private, so instances are obtained only through create.
     */
    private RadioGroupClickListener(CustomRadioGroup group) {
        this.group = group;
    }

    public static View.OnClickListener create(CustomRadioGroup group) {
        return new RadioGroupClickListener(group);
    }

    @Override
    public void onClick(View v) {
        group.onItemClick(v);
    }
}
