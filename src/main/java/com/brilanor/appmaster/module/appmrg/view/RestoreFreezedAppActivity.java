/*
 * Lists apps with a restore and an uninstall button on each row and passes each tap to a
 * RestoreFreezedAppPresenter, which drives the screen through showList, removeItem and
 * showConfirmDialog. The activity registers with the shared AppManagerModel and listens for its
 * changes from onCreate until onDestroy, refreshing the list through the presenter when an app is
 * removed or updated. The activity closes itself once the list it is given, or what remains after
 * a removal, is empty.
 */
package com.brilanor.appmaster.module.appmrg.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.BaseActivity;
import com.brilanor.appmaster.base.utils.ScreenUtil;
import com.brilanor.appmaster.module.appmrg.contract.AppListContract;
import com.brilanor.appmaster.module.appmrg.b.AppManagerModel;
import com.brilanor.appmaster.module.appmrg.b.a.AppItem;
import com.brilanor.appmaster.module.appmrg.presenter.RestoreFreezedAppPresenter;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoListener;
import com.brilanor.appmaster.module.common.view.common.CustomAlertDialog;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Activity for restore freezed softs
 */
public class RestoreFreezedAppActivity extends BaseActivity implements AppListContract.AppListView, AppInfoListener {
    private RecyclerView recyclerView;
    private AppListAdapter adapter;
    private AppListContract.Presenter presenter;

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.soft_list);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter = new AppListAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_restore_freezed_app_layout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Registration comes before the presenter is built and asked for its first refresh, and it
        // is undone in onDestroy after the presenter and listener are released.
        AppManagerModel.getInstance().register(this);
        presenter = new RestoreFreezedAppPresenter(this);
        presenter.onRefresh();
        // Matched by removeListener in onDestroy, so this activity only gets model callbacks while it is
        // alive.
        AppManagerModel.getInstance().addListener(this);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showList(List<AppItem> items) {
        // An empty list finishes the screen, since there is nothing left to restore; the adapter
        // is still updated in the same call.
        if (items.isEmpty()) {
            finish();
        }
        adapter.setItems(items);
    }

    /**
     * Model callbacks are routed by name as the code shows: added goes to onAppAdded, removed
     * and updated both trigger a refresh.
     */
    @Override
    public void onAdded(Object model) {
        onAppAdded((AppItem) model);
    }

    @Override
    public void onRemoved(Object model) {
        onAppRemoved((AppItem) model);
    }

    @Override
    public void onUpdated(Object model) {
        onAppUpdated((AppItem) model);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        AppManagerModel.getInstance().removeListener(this);
        AppManagerModel.getInstance().unregister(this);
    }

    @Override
    public void removeItem(AppItem item) {
        adapter.removeItem(item);
    }

    @Override
    protected String getDefaultTitle() {
        return getString(R.string.appmrg_restore);
    }

    public void onAppUpdated(AppItem item) {
        presenter.onRefresh();
    }

    public void onAppRemoved(AppItem item) {
        presenter.onRefresh();
    }

    public void onAppAdded(AppItem item) {

    }

    @Override
    public void showConfirmDialog(AppItem item, DialogInterface.OnClickListener positive) {
        // The dialog is titled with the app name, and its positive button is labelled uninstall
        // and runs the presenter's action.
        new CustomAlertDialog.Builder(this).setTitle(item.getAppName())
                .setMessage(R.string.appmrg_restore_uninstall_dialog_message)
                .setPositiveButton(R.string.common_uninstall, positive)
                .setNegativeButton(R.string.common_cancel, null)
                .create().show();
    }

    /**
     * One adapter instance is the click listener for every row's buttons; which app was tapped
     * comes from the view tag set in bindItem.
     */
    private class AppListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private List<AppItem> items;
        private LayoutInflater inflater;

        private void removeItem(AppItem item) {
            // Removal uses AppItem equality, and a full data change is signalled; when the last
            // item goes, the activity finishes, as showList does for an empty list.
            items.remove(item);
            notifyDataSetChanged();
            if (items.isEmpty()) {
                finish();
            }
        }

        class AppViewHolder extends RecyclerView.ViewHolder {
            TextView deleteButton;
            TextView restoreButton;
            LinearItemView titleView;

            private AppViewHolder(LinearItemView itemView, TextView restoreButton, TextView deleteButton) {
                super(itemView);
                titleView = itemView;
                this.deleteButton = deleteButton;
                this.restoreButton = restoreButton;
            }
        }

        AppListAdapter() {
            // Starts with an immutable empty list, so the count is zero until setItems supplies
            // data.
            this.items = Collections.emptyList();
            inflater = LayoutInflater.from(RestoreFreezedAppActivity.this);
        }


        private void setItems(Collection<AppItem> items) {
            if (items != null) {
                // The cast requires a List; for null, the adapter falls back to an empty list.
                this.items = (List<AppItem>) items;
            } else this.items = Collections.emptyList();
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        public AppViewHolder createItemView(ViewGroup parent, int viewType) {
            LinearItemView titleView = (LinearItemView) inflater
                    .inflate(R.layout.common_linearitemview_layout, null);
            titleView.setCustomViewType(getResources().getInteger(R.integer.None));
            View rightView = inflater.inflate(R.layout.appmrg_restore_selector_layout, null);
            TextView delete = (TextView) rightView.findViewById(R.id.delete_btn);
            // The row buttons share this adapter's onClick, which tells restore from delete by
            // view id.
            delete.setOnClickListener(this);

            TextView restore = (TextView) rightView.findViewById(R.id.restore_btn);
            restore.setOnClickListener(this);

            titleView.setCustomView(rightView, null);

            titleView.setDescSize(ScreenUtil.spToPx(13));
            return new AppViewHolder(titleView, restore, delete);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((AppViewHolder) holder, position);
        }

        public void bindItem(AppViewHolder viewHolder, int position) {
            AppItem item = items.get(position);

            LinearItemView title = viewHolder.titleView;
            title.setTitle(item.getAppName());
            title.setDrawable(item.getIcon());

            // Both buttons carry the bound item, and rebinding a recycled row overwrites the tags,
            // so a click always acts on the app now shown.
            viewHolder.deleteButton.setTag(item);
            viewHolder.restoreButton.setTag(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onClick(View v) {
            // Views without a tag are ignored, so clicks before binding do nothing.
            if (v.getTag() != null) {
                AppItem item = (AppItem) v.getTag();
                switch (v.getId()) {
                    // Restore maps to onRestoreClick, delete to onUninstallClick; keep this pairing
                    // in step with the presenter.
                    case R.id.restore_btn:
                        presenter.onRestoreClick(item);
                        break;
                    case R.id.delete_btn:
                        presenter.onUninstallClick(item);
                        break;
                }
            }
        }
    }
}
