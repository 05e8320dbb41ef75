/*
 * Shows uninstall progress as a heading, a bar and a "processed of total" message. Its child views
 * are looked up in onFinishInflate, so setTotalProgress and updateProgress only work on an
 * inflated view; AppManagerFragment sets the total once and then reports each index.
 */
package com.brilanor.appmaster.module.appmrg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilanor.appmaster.R;

public class UninstallProgressView extends LinearLayout {
    private int totalProgress;
    private TextView titleView;
    private TextView messageView;
    private ProgressBar progressBar;

    public UninstallProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void bindViews() {
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }


    public void setTotalProgress(int progress) {
        this.totalProgress = progress;
        // The total becomes the bar's maximum and is reused as the denominator in every progress
        // message.
        progressBar.setMax(totalProgress);
    }

    public void updateProgress(int processed, String title) {
        titleView.setText(title);
        progressBar.setProgress(processed);
        // For 3 of 10 apps this formats appmrg_uninstalling_progress with 3 and 10, while the bar
        // sits at 3 out of a maximum of 10.
        messageView.setText(
                getContext().getString(
                        R.string.appmrg_uninstalling_progress, processed, totalProgress));
    }
}
