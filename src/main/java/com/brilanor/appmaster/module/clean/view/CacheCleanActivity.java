/*
 * Junk clean screen that follows the presenter's numbered state. It starts the scan on creation.
 * During the scan, the type list has each finished category unchecked and the progress bar
 * advances. Found items then go to the expandable scan list for the user to choose. The single
 * action button stops the scan, starts deleting the selection, skips the deletion, or finishes,
 * depending on the state read at the click. refreshTotal redraws the size, labels and button for
 * the current state, and showItems swaps to the result list.
 */
package com.brilanor.appmaster.module.clean.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.BaseActivity;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.module.clean.contract.CleanContract;
import com.brilanor.appmaster.module.clean.model.CleanTypes.CacheType;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;
import com.brilanor.appmaster.module.clean.presenter.CachePresenter;
import com.brilanor.appmaster.module.clean.view.adapter.CacheScanAdapter;
import com.brilanor.appmaster.module.clean.view.adapter.CleanAdapter;
import com.brilanor.appmaster.module.clean.view.adapter.CleanTypeAdapter;
import com.brilanor.appmaster.module.common.view.common.PinnedExpListView;

import java.util.List;

/**
 * Junk clean screen: scans by category, lists what was found for the user to choose, cleans it,
 * then shows the deep-clean list.
 */
public class CacheCleanActivity extends BaseActivity implements CleanContract.CleanView, View.OnClickListener {

    private CachePresenter presenter;
    private CleanTypeAdapter typeAdapter;
    private CacheScanAdapter scanAdapter;
    private CleanAdapter cleanAdapter;
    private RecyclerView typeList;
    private PinnedExpListView scanList;
    private RecyclerView resultList;
    private TextView sizeText;
    private TextView progressText;
    private ProgressBar progressBar;
    private Button actionButton;
    /**
     * Selected size captured when cleaning starts. As cleaned items leave the scan list, the
     * cleaned amount is this minus what remains.
     */
    private long selectedSize;

    @Override
    protected int getLayoutId() {
        return R.layout.clean_cache_layout;
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.clean_title);
    }

    @Override
    protected boolean shouldShowBack() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.default_bg_color);
        sizeText = (TextView) findViewById(R.id.clean_size_text);
        progressText = (TextView) findViewById(R.id.clean_progress_text);
        progressBar = (ProgressBar) findViewById(R.id.clean_progress);
        actionButton = (Button) findViewById(R.id.clean_action_btn);
        actionButton.setOnClickListener(this);

        typeList = (RecyclerView) findViewById(R.id.clean_type_list);
        typeAdapter = new CleanTypeAdapter(this);
        typeList.setAdapter(typeAdapter);

        scanList = (PinnedExpListView) findViewById(R.id.clean_scan_list);
        scanAdapter = new CacheScanAdapter(this, scanList);
        scanList.setAdapter(scanAdapter);
        // The pinned header is inflated with the list as parent for its layout parameters but not
        // attached, so the list draws it itself.
        scanList.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.clean_group_item_layout, scanList, false));

        resultList = (RecyclerView) findViewById(R.id.clean_result_list);
        cleanAdapter = new CleanAdapter(this);
        resultList.setAdapter(cleanAdapter);

        // The adapters exist before the scan starts, so the first callbacks have somewhere to go.
        presenter = new CachePresenter(this);
        presenter.startScan();
    }

    @Override
    protected void onDestroy() {
        // The presenter is released before the activity is torn down, which stops callbacks into
        // this view.
        presenter.release();
        cleanAdapter.unregisterListeners();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The state is read at the time of the click: 1 stops the scan, 2 starts deleting the
        // selection, 3 skips the deletion, and any other state closes the screen.
        switch (presenter.getState()) {
            case 1:
                presenter.stopScan();
                break;
            case 2:
                // Captured before deleting starts, while the scan list still holds the full
                // selection.
                selectedSize = scanAdapter.getTotalSize();
                presenter.startDelete(scanAdapter.getSelectedItems());
                break;
            case 3:
                presenter.skipDelete();
                break;
            default:
                // Any state other than 1, 2 or 3 finishes the activity.
                finish();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showItems(List<CacheItemInfo> items) {
        // The other two lists are hidden and only the result list stays visible.
        typeList.setVisibility(View.GONE);
        scanList.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
        cleanAdapter.loadCacheItems(items);
    }

    @Override
    public void showCleanable(List<CacheItemInfo> items) {
        typeList.setVisibility(View.GONE);
        // The type list gives way to the scan list; the result list's visibility is not changed
        // here.
        scanList.setVisibility(View.VISIBLE);
        scanAdapter.setData(items);
    }

    /**
     * Scanning shows the size found so far, the chosen list its selected size, and the result
     * the size found, or after cleaning the size of the items cleaned (cleaned items leave the list).
     */
    @Override
    public void refreshTotal() {
        int state = presenter.getState();
        // In states 2 and 3, the size is the list's current total. Otherwise it is the found size,
        // or, after cleaning, for example 500 MB selected minus 120 MB left gives 380 MB shown.
        long size = state == 2 || state == 3 ? scanAdapter.getTotalSize()
                : presenter.isResultShownAtOnce() ? presenter.getFoundSize() : selectedSize - scanAdapter.getTotalSize();
        sizeText.setText(DataUtils.formatFileSize(this, size));
        // The progress bar is visible only while scanning.
        progressBar.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        switch (state) {
            case 1:
                actionButton.setText(R.string.clean_stop);
                break;
            case 2:
                progressText.setText(R.string.clean_selected);
                actionButton.setText(R.string.common_clean);
                // Cleaning is allowed only when something is selected, so an empty choice leaves
                // the button disabled.
                actionButton.setEnabled(size > 0);
                break;
            case 3:
                progressText.setText(R.string.clean_cleaning);
                actionButton.setText(R.string.clean_skip);
                actionButton.setEnabled(true);
                break;
            default:
                progressText.setText(presenter.isResultShownAtOnce() ? R.string.clean_found : R.string.clean_done);
                actionButton.setText(R.string.clean_finish);
                actionButton.setEnabled(true);
        }
    }

    @Override
    public void onTypeScanned(CacheType cacheType, boolean forceDefaultIcon) {
        // A finished category is shown unchecked in the type list.
        typeAdapter.setChecked(cacheType, false);
    }

    @Override
    public void onItemUpdated(CacheItemInfo info) {
        // An updated item leaves the scan list, which lowers getTotalSize used by refreshTotal.
        scanAdapter.removeInfo(info);
    }

    @Override
    public void onProgress(int progress) {
        progressBar.setProgress(progress);
    }

    @Override
    public void showScanningApp(String packageName) {
        progressText.setText(getString(R.string.clean_scanning, packageName));
    }
}
