/*
 * Lists the permission ops of one package in a RecyclerView, one LinearItemView row per OpEntry
 * showing its label, description and an enabled or disabled value. Each row is tagged with its
 * entry. A tap hands that entry, together with the package name given at construction, to the
 * activity's showOpsDialog. setItems keeps the caller's list without copying and falls back to an
 * empty list on null.
 */
package com.brilanor.appmaster.module.permission.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;
import com.brilanor.appmaster.module.permission.model.AbstractPermissionsManager;
import com.brilanor.appmaster.module.permission.model.ops.AppPermission.OpEntry;
import com.brilanor.appmaster.module.permission.view.activity.OpsDetailActivity;

import java.util.Collections;
import java.util.List;

public class OpEntryAdapter extends RecyclerView.Adapter<OpEntryAdapter.ItemHolder> implements LinearItemView.LinearItemClickCallback,
        ItemListBindable<OpEntry> {

    private OpsDetailActivity activity;

    private List<OpEntry> items;

    private String packageName;

    private String enabledText;

    private String disabledText;

    /**
     * Resolves the two value strings once here so binding does not look them up per row.
     */
    public OpEntryAdapter(OpsDetailActivity activity, String packageName) {
        this.items = Collections.emptyList();
        this.activity = activity;
        this.packageName = packageName;
        this.enabledText = activity.getString(R.string.common_enabled);
        this.disabledText = activity.getString(R.string.common_disabled);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, and every row registers this adapter as its click callback.
        LinearItemView view = (LinearItemView) LayoutInflater.from(activity).inflate(R.layout.common_linearitemview_layout, null);
        view.setCustomViewType(activity.getResources().getInteger(R.integer.None));
        view.setOnLiearItemClickListener(this);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        OpEntry permission = items.get(position);
        LinearItemView itemView = holder.itemView;
        itemView.setTitle(permission.getLabel());
        itemView.setDesc(permission.getDesc());
        // Any mode other than modeAllowed shows the disabled text.
        itemView.setValue(permission.getMode() == AbstractPermissionsManager.modeAllowed ? enabledText : disabledText);
        // The tag is what onItemClick reads back to find the tapped entry.
        itemView.setTag(permission);
    }

    @Override
    public void setItems(List<OpEntry> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = Collections.emptyList();
        }
        // Redraws all rows, since the new list may differ at any position.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onItemClick(LinearItemView itemView) {
        // Null only for a row that was never bound, which is then ignored.
        OpEntry data = (OpEntry)itemView.getTag();
        if(data != null) {
            activity.showOpsDialog(packageName, data);
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        LinearItemView itemView;
        public ItemHolder(LinearItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
