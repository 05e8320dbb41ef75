/*
 * Shows one row per permission op group with its name, a summary of its package count and
 * not-allowed count, and the group description as a second line. The adapter gets its context and
 * click target from the PermissionView. A tap reports the group's op number through showResult.
 * setItems keeps the given list, or an empty one on null, then redraws.
 */
package com.brilanor.appmaster.module.permission.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;
import com.brilanor.appmaster.module.permission.contract.PermissionContract.PermissionView;
import com.brilanor.appmaster.module.permission.model.ops.OpGroup;

import java.util.Collections;
import java.util.List;

/**
 * 按权限显示应用统计列表
 *
 */
public class PermissionOpsAdapter extends RecyclerView.Adapter<PermissionOpsAdapter.ItemHolder> implements LinearItemView.LinearItemClickCallback, ItemListReceiver<OpGroup> {

    private Context context;

    private PermissionView listener;

    private List<OpGroup> items;

    public PermissionOpsAdapter(PermissionView listener) {
        this.items = Collections.emptyList();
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
        OpGroup group = items.get(position);
        LinearItemView itemView = holder.itemView;
        itemView.setTitle(group.getName());
        // The package count is the size of a freshly built name list; a group of four packages
        // with one not allowed formats with 4 and 1.
        itemView.setDesc(context.getString(R.string.permission_by_ops_item_desc, group.getPkgNames().size(), group.getChangedCount()));
        itemView.setDesc2(group.getDesc());
        // The tag lets onItemClick recover the group without a position lookup.
        itemView.setTag(group);
    }

    @Override
    public void setItems(List<OpGroup> items) {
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
        OpGroup data = (OpGroup)itemView.getTag();
        if(data != null) {
            // Only the op number leaves the adapter; the group's package list is not passed.
            listener.showResult(data.getOp());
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
