/*
 * Spinner row whose popup menu has a day and a month entry. Each entry is wired through its own
 * listener class back to this row, reports its choice to itemClickListener as position 0 or 1, and
 * then closes the popup.
 */
package com.brilanor.appmaster.module.traffic.presentation.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.module.common.view.common.SpinnerLinearItemView;

public class TrafficDetailSpinnerLinearItemView extends SpinnerLinearItemView {

    public TrafficDetailSpinnerLinearItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The popup is dismissed even when no itemClickListener is set, so a tap always closes the
     * menu.
     */
    void onDaySelected(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, 0);
        }
        popup.dismiss();
    }

    void onMonthSelected(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, 1);
        }
        popup.dismiss();
    }

    @Override
    protected View getContentView() {
        // Each call inflates a fresh menu view and binds new listeners that hold this row.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.spinner_linearitemview_menu_layout, null);
        View menuDaySelector = view.findViewById(R.id.traffic_summary_day);
        menuDaySelector.setOnClickListener(TrafficDetailDayClickListener.create(this));
        View menuMonthSelector = view.findViewById(R.id.traffic_summary_month);
        menuMonthSelector.setOnClickListener(TrafficDetailMonthClickListener.create(this));
        return view;
    }
}
