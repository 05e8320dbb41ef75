/*
 * Shows the accelerate screen and implements the view side of the contract. onCreate binds the
 * widgets, then builds and starts the presenter. The presenter feeds scan names into the progress
 * bar, the running cleanable size into the headline and finally the item list. A two-stage fade
 * then swaps the progress bar for the memory line, the list and the bottom bar. The accelerate
 * button sends the adapter's selected packages to the presenter, which shows a loading overlay,
 * removes rows as kills succeed and hides the overlay at the end. The select-all checkbox and
 * updateSummary keep each other in step without feeding back.
 */
package com.brilanor.appmaster.module.accele.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.BaseActivity;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.MemoryUtil;
import com.brilanor.appmaster.module.accele.contract.AcceleContract;
import com.brilanor.appmaster.module.accele.model.CleanItem;
import com.brilanor.appmaster.module.accele.presenter.AcceleratePresenter;
import com.brilanor.appmaster.module.accele.view.adapter.AccelerateAdapter;
import com.brilanor.appmaster.module.common.view.common.CustomProgressBar;
import com.brilanor.appmaster.module.setting.ScoreHelper;

import java.util.List;

public class AcceleActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, AcceleContract.AcceleView {

    private AcceleContract.Presenter presenter;
    private CustomProgressBar progressBar;
    private View loadingView;
    private RecyclerView recyclerView;
    private AccelerateAdapter adapter;
    private Button accelerateButton;
    private CheckBox selectCheckBox;
    private View bottomView;
    /**
     * Set when a nonzero cleanable size is shown and recomputed in updateSummary. The result
     * animation reveals the bottom bar only when this is true.
     */
    private boolean hasItems;
    private TextView totalMemoryText;
    private TextView canCleanSizeText, canCleanUnitText, canCleanLabel;
    private LoadingViewContainer loadingContainer;

    /**
     * Fading out (1 to 0) uses a decelerating curve and fading in (0 to 1) an accelerating one,
     * each lasting 600 ms.
     */
    private ObjectAnimator createFadeAnimator(View userView, float startValue, float endValue) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(userView, "alpha", startValue, endValue);
        animator.setInterpolator(startValue > endValue ? new DecelerateInterpolator() : new AccelerateInterpolator());
        animator.setDuration(600L);
        return animator;
    }

    private void initViews() {
        totalMemoryText = (TextView) findViewById(R.id.total_memory_size);
        canCleanSizeText = (TextView) findViewById(R.id.can_clean_size);
        canCleanUnitText = (TextView) findViewById(R.id.can_clean_size_unit);
        canCleanLabel = (TextView) findViewById(R.id.can_clean_label);
        loadingView = findViewById(R.id.loading_view);

        recyclerView = (RecyclerView) findViewById(R.id.accele_list);
        adapter = new AccelerateAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        progressBar = (CustomProgressBar) findViewById(R.id.progressBar);
        progressBar.setProgress(0);
        accelerateButton = (Button) findViewById(R.id.accele_btn);
        // The click reaches onAccelerateClick through ActivityClickListener.
        accelerateButton.setOnClickListener(ActivityClickListener.create(this));
        selectCheckBox = (CheckBox) findViewById(R.id.select_checkbox);
        selectCheckBox.setOnCheckedChangeListener(this);
        bottomView = findViewById(R.id.rl_bottom);
    }

    private void updateMemoryText() {
        // Takes the first two values from MemoryUtil and formats each as a file size for the
        // memory line.
        long[] memory = MemoryUtil.getMemoryInfo(this);
        String availableSize = Formatter.formatFileSize(this, memory[0]);
        String msg = getString(R.string.accele_memory, availableSize, Formatter.formatFileSize(this, memory[1]));
        SpannableString spanString = new SpannableString(msg);
        // The colour runs from where the first formatted size appears to the end of the message,
        // so the second size is coloured too.
        spanString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.used_traffic_color)),
                msg.indexOf(availableSize),
                msg.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        totalMemoryText.setText(spanString);
    }

    /**
     * Runs in two stages. First the progress bar and loading view fade out while the bottom bar
     * fades in. After the progress fade ends, the memory line and the list fade in.
     */
    private void playResultAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator progressAnimator = createFadeAnimator(progressBar, 1f, 0f);
        ObjectAnimator memoryAnimator = createFadeAnimator(totalMemoryText, 0f, 1f);
        ObjectAnimator bottomViewAnimator = createFadeAnimator(bottomView, 0f, 1f);
        ObjectAnimator listAnimator = createFadeAnimator(recyclerView, 0f, 1f);
        ObjectAnimator loadingAnimator = createFadeAnimator(loadingView, 1f, 0f);
        // Both end and cancel remove the faded-out views from layout, so they take no space
        // whether or not the fade completes.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                loadingView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                loadingView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            // Runs before any fade. The memory text is refreshed and the incoming views are made
            // visible at alpha 0, so their fades start from invisible.
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                updateMemoryText();
                totalMemoryText.setAlpha(0f);
                totalMemoryText.setVisibility(View.VISIBLE);
                recyclerView.setAlpha(0f);
                recyclerView.setVisibility(View.VISIBLE);
                // With no items, the bottom bar stays hidden although its animator still runs.
                if (hasItems) {
                    bottomView.setAlpha(0f);
                    bottomView.setVisibility(View.VISIBLE);
                }
            }
        });
        animatorSet.play(progressAnimator).with(bottomViewAnimator).with(loadingAnimator);
        animatorSet.play(memoryAnimator).with(listAnimator).after(progressAnimator);
        animatorSet.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.accele_activity_layout;
    }

    @Override
    public void setMaxProgress(int max) {
        progressBar.setMax(max);
    }

    @Override
    public void showCleanSize(long tmpCleanSize) {
        Logger.logDebug("AcceleActivity", " cleansize=" + tmpCleanSize);
        // A zero size switches the headline to a percentage of the two MemoryUtil values, using
        // integer division. For example, 1500 and 3000 give "50" with "%". Only this branch
        // changes the label.
        if (tmpCleanSize == 0) {
            long[] memory = MemoryUtil.getMemoryInfo(this);
            String percent = String.valueOf(memory[ 0] * 100L / memory[ 1]);
            canCleanSizeText.setText(percent);
            canCleanUnitText.setText("%");
            canCleanLabel.setText(getString(R.string.common_useable));
        } else {
            // Expects a number and a unit separated by a space. For example, "12.5 MB" splits into
            // "12.5" and "MB".
            String[] temp = DataUtils.formatFileSize(this, tmpCleanSize).split(" ");
            canCleanSizeText.setText(temp[ 0]);
            canCleanUnitText.setText(temp[ 1]);
            hasItems = true;
        }
    }

    /**
     * Called by ActivityClickListener; the presenter ignores a null or empty selection.
     */
    void onAccelerateClick(View view) {
        presenter.accelerate(adapter.getSelectedPackages());
    }

    @Override
    public void showItems(List<CleanItem> items) {
        adapter.setItems(items);
    }

    @Override
    public void updateSummary(boolean seletedAll, long totalSpaceSize, long totalSize, boolean hasLockedItem) {
        Logger.logDebug("AcceleActivity", " seletedAll=" + seletedAll + " totalSpaceSize=" + totalSpaceSize + " totalSize=" + totalSize + " hasLockedItem=" + hasLockedItem);
        // The button shows the selected size and is enabled only when that size is nonzero.
        accelerateButton.setText(getString(R.string.accele_accelerate, Formatter.formatFileSize(this, totalSpaceSize)));
        // The listener is detached while syncing the checkbox, so the change does not call
        // adapter.selectAll and reselect or clear every row.
        if (seletedAll != selectCheckBox.isChecked()) {
            selectCheckBox.setOnCheckedChangeListener(null);
            selectCheckBox.setChecked(seletedAll);
            selectCheckBox.setOnCheckedChangeListener(this);
        }
        // A list holding only locked items still counts as having items. The checkbox, however, is
        // enabled only when totalSize is nonzero.
        hasItems = totalSize != 0 || hasLockedItem;
        if (!hasItems) {
            bottomView.setVisibility(View.GONE);
        }
        accelerateButton.setEnabled(totalSpaceSize != 0);
        selectCheckBox.setEnabled(totalSize != 0);
    }

    @Override
    public void showScanProgress(String name) {
        // Each ticker step advances the bar by one from its current value.
        progressBar.setDesc(getString(R.string.clean_scanning, name));
        progressBar.setProgress(progressBar.getProgress() + 1);
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.accele_title);
    }

    @Override
    public void removeItem(String packageName) {
        adapter.removeItem(packageName);
    }

    @Override
    public void showResult() {
        playResultAnimation();
    }

    @Override
    protected boolean shouldShowBack() {
        return true;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showLoading() {
        // The overlay is created on first use and added over the whole content frame; later calls
        // only make it visible again.
        if (loadingContainer == null) {
            loadingContainer = new LoadingViewContainer(this);
            ((FrameLayout) findViewById(android.R.id.content)).addView(loadingContainer, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));
        }
        loadingContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(View.GONE);
        }
        // The score dialog is offered every time the loading overlay is hidden after the kills
        // finish.
        ScoreHelper.showScoreDialog(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the select-all checkbox is registered with this listener; it selects or clears
        // every row in the adapter.
        switch (buttonView.getId()) {
            case R.id.select_checkbox:
                adapter.selectAll(isChecked);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.default_bg_color);
        initViews();
        // initViews runs before the presenter starts, so the widgets that its callbacks touch
        // already exist.
        presenter = new AcceleratePresenter(this);
        presenter.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the presenter's listing, kills and ticker when the screen is destroyed.
        presenter.stop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate.
        adapter.scheduleAutoStartRefresh();
    }
}
