/*
 * Factories for two preset radio groups. One is a two-item enable/disable permission choice built
 * from inflated rows with a title and a description. The other is a CommonRadioGroup filled from a
 * string array with one label preselected. Both set the initial selection before attaching the
 * change listener and report the group's selected index to the caller's OnCheckedListener, doing
 * nothing when that listener is null.
 */
package com.brilanor.appmaster.module.common.view.common;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brilanor.appmaster.R;

public class RadioGroupDialogs {
    /**
     * Inflates one row without a parent and fills its title and description text views; rows
     * become group children in the order they are added.
     */
    private static View createRadioItem(Context ctx, String title, String desc) {
        View root = LayoutInflater.from(ctx).inflate(R.layout.permission_radiobutton_dialog_layout, null);
        TextView titleTv = (TextView) root.findViewById(R.id.title_tv);
        titleTv.setText(title);
        TextView descTv = (TextView) root.findViewById(R.id.desc_tv);
        descTv.setText(desc);
        return root;
    }

    /**
     * Item 0 is enable and item 1 is disable, so defaultValue is an index into that order; for
     * example, 1 preselects disable. No listener is set yet when it is selected, so the caller's
     * listener is not called for it.
     */
    public static CustomRadioGroup createPermissionRadioGroup(Context context, int defaultValue, CustomRadioGroup.OnCheckedListener l) {
        final CustomRadioGroup customRadioGroup = new CustomRadioGroup(context);
        customRadioGroup.addView(createRadioItem(context, context.getResources().getString(R.string.permission_enable),
                context.getResources().getString(R.string.permission_enable_promp_hint)));
        customRadioGroup.addView(createRadioItem(context, context.getResources().getString(R.string.permission_disable),
                context.getResources().getString(R.string.permission_disable_promp_hint)));
        customRadioGroup.setRadioButtonCheckedByIndex(defaultValue);
        // The checkedId passed by the group is ignored in favour of getSelectedIndex.
        customRadioGroup.setOnCheckedChangeListener((customRadioGroup1, checkedId) -> {
            if (l != null) {
                l.onCheckedChanged(customRadioGroup1.getSelectedIndex());
            }
        });
        return customRadioGroup;
    }

    /**
     * defaultValue is matched by label text through selectByLabel, not by index, and the group is
     * returned as its CustomRadioGroup supertype.
     */
    public static CustomRadioGroup createCommonRadioGroup(Context context, String[] data, String defaultValue, CustomRadioGroup.OnCheckedListener l) {
        final CommonRadioGroup customRadioGroup = new CommonRadioGroup(context);
        customRadioGroup.setData(data);
        customRadioGroup.selectByLabel(defaultValue);
        customRadioGroup.setOnCheckedChangeListener((customRadioGroup1, checkedId) -> {
            if (l != null) {
                l.onCheckedChanged(customRadioGroup1.getSelectedIndex());
            }
        });
        return customRadioGroup;
    }
}
