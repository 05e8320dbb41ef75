/*
 * Shows one row per app with its name, icon and a summary built from getOpCount and
 * getDisabledOpCount: how many ops it holds and how many are not allowed. The context and the
 * click target both come from the PermissionView passed in. A tap reports the app's package name
 * through showResult. Rows use the More view type, unlike the detail adapters, which use None.
 */
package com.brilanor.appmaster.module.permission.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;
import com.brilanor.appmaster.module.permission.contract.PermissionContract.PermissionView;
import com.brilanor.appmaster.module.permission.model.ops.AppPermission;

import java.util.Collections;
import java.util.List;

/**
 * 按应用显示权限列表
 *
 */
public class PermissionAppAdapter extends RecyclerView.Adapter<PermissionAppAdapter.ItemHolder> implements LinearItemView.LinearItemClickCallback, ItemListReceiver<AppPermission> {

    private Context context;

    private PermissionView listener;

    private List<AppPermission> items;

    public PermissionAppAdapter(PermissionView listener) {
        this.items = Collections.emptyList();
        // Read once here, so the adapter keeps using the context the view returned at
        // construction.
        this.context = listener.getContext();
        this.listener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearItemView view = (LinearItemView) LayoutInflater.from(context).inflate(R.layout.common_linearitemview_layout, null);
        view.setCustomViewType(context.getResources().getInteger(R.integer.More));
        view.setOnLiearItemClickListener(this);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        AppPermission permission = items.get(position);
        LinearItemView itemView = holder.itemView;
        itemView.setTitle(permission.getAppName());
        itemView.setDrawable(permission.getIcon());
        // Both counts are recomputed on every bind; an app with five ops and two not allowed
        // formats with 5 and 2.
        itemView.setDesc(context.getString(R.string.permission_by_app_item_desc, permission.getOpCount(), permission.getDisabledOpCount()));
        itemView.setTag(permission);
    }

    @Override
    public void setItems(List<AppPermission> items) {
        // Stores the caller's list reference; null becomes an empty list so getItemCount returns
        // 0.
        if (items != null) {
            this.items = items;
        } else {
            this.items = Collections.emptyList();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemClick(LinearItemView itemView) {
        // The tag set in onBindViewHolder carries the app back to the click.
        AppPermission data = (AppPermission)itemView.getTag();
        if(data != null) {
            listener.showResult(data.getPkgName());
        }
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        LinearItemView itemView;
        private ItemHolder(LinearItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
