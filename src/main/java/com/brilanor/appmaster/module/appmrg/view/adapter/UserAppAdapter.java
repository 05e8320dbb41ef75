/*
 * Shows user apps as checkbox rows and tracks which ones the user has selected. The list given to
 * setItems is kept as-is and read by every method. Tapping a row toggles its AppItem's selected
 * flag and updates the checkbox. refreshSummary then reports the total count and size and the
 * selected count and size to the AppMrgView callback. sort reorders that same list in place.
 */
package com.brilanor.appmaster.module.appmrg.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.appmrg.b.a.AppItem;
import com.brilanor.appmaster.module.appmrg.contract.AppMrgContract;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class UserAppAdapter extends RecyclerView.Adapter
                implements AppListUpdater, LinearItemView.LinearItemClickCallback
{

    /**
     * Holds the caller's own list, so the caller sees the order that sort produces.
     */
    private List<AppItem> apps = Collections.emptyList();
    private Context context;
    private AppMrgContract.AppMrgView callback;

    public UserAppAdapter(AppMrgContract.AppMrgView callback) {
        this.context = callback.getContext();

        this.callback = callback;
    }



    /**
     * 刷新View
     */
    private void refreshSummary() {
        // An item counts as selected when isSelected is true; totalSize adds every item, selected
        // or not.
        long totalSize = 0, selectedSize = 0;
        int selectedCount = 0;
        for (AppItem info : apps) {
            if (info.isSelected()) {
                selectedSize += info.getPkgSize();
                selectedCount++;
            }
            totalSize += info.getPkgSize();
        }

        callback.setSizeText(apps.size(), totalSize);
        // Example: sizes 10, 20 and 30 with only the 20 one selected give setSizeText(3, 60) and
        // setButtonText(1, 20).
        callback.setButtonText(selectedCount, selectedSize);
        notifyDataSetChanged();
    }




    public UserAppViewHolder createItemView(ViewGroup parent, int viewType) {

        LinearItemView item = (LinearItemView) LayoutInflater.from(context).inflate(R.layout.common_linearitemview_layout, null);

        // Rows show a checkbox whose checked state mirrors isSelected in bindItem.
        item.setCustomViewType(context.getResources().getInteger(R.integer.CheckBox));

        // Row clicks come back to onItemClick, which reads the AppItem from the tag set in
        // bindItem.
        item.setOnLiearItemClickListener(this);
        return new UserAppViewHolder(item);
    }

    @Override
    public void sort(@SortType int id) {
        Logger.logDebug("UserAppAdapter", "id=" + id );

        // An unknown id keeps the current order but still refreshes the rows.
        switch (id) {
            case AppListUpdater.SORT_NAME:
                Collections.sort(apps, NameComparator.getInstance());
                break;
            case AppListUpdater.SORT_SIZE:
                Collections.sort(apps, UserSizeComparator.getInstance());
                break;
            default:
                break;
        }
        notifyDataSetChanged();
    }


    public void bindItem(UserAppViewHolder holder, int position) {
        AppItem info = apps.get(position);
        LinearItemView item = holder.item;
        item.setTitle(info.getAppName());
        item.setDrawable(info.getIcon());
        item.setValue(DataUtils.formatFileSize(context, info.getPkgSize()));
        // Each bind sets the checkbox from isSelected, so a recycled row shows this item's state.
        item.setCustomViewValue(info.isSelected());
        item.setTag(info);
    }

    /**
     * 记录用户选择变化
     */
    @Override
    public void onItemClick(LinearItemView view) {
        AppItem info = (AppItem)view.getTag();
        if (info != null) {
            //设置状态改变
            info.setSelected(!info.isSelected());
            // The view is set directly so the checkbox changes at once, before refreshSummary
            // redraws every row.
            view.setCustomViewValue(info.isSelected());
        }

        // Runs even when the tag is null, so the summary is resent on every click.
        refreshSummary();
    }

    @Override
    public void setItems(Collection<AppItem> pkgList) {
        if (pkgList != null) {
            // Must be a List at runtime because of the cast; no copy is made.
            this.apps = (List<AppItem>) pkgList;
        } else {
            this.apps = Collections.emptyList();
        }

        refreshSummary();
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((UserAppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }


    static class UserAppViewHolder extends RecyclerView.ViewHolder{
        LinearItemView item;
        private UserAppViewHolder(LinearItemView view) {
            super(view);
            item = view;
        }
    }

}
