/*
 * Lists the apps that hold one permission op, fixed at construction as opIndex, showing each app's
 * name, icon and whether that op is allowed. setItems sorts the given list in place by that op's
 * mode before redrawing, so the caller's list order changes too. Every AppPermission passed in
 * must hold an entry for opIndex, because comparing, binding and clicking all read
 * getOps().get(opIndex). A tap sends the package name and that single OpEntry to the activity's
 * showOpsDialog.
 */
package com.brilanor.appmaster.module.permission.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;
import com.brilanor.appmaster.module.permission.model.AbstractPermissionsManager;
import com.brilanor.appmaster.module.permission.model.ops.AppPermission;
import com.brilanor.appmaster.module.permission.view.activity.OpsDetailActivity;

import java.util.Collections;
import java.util.List;

/**
 * 权限详情
 *
 */
public class OpsDetailAdapter extends RecyclerView.Adapter<OpsDetailAdapter.ItemHolder> implements LinearItemView.LinearItemClickCallback,
        ItemListBindable<AppPermission> {

    private OpsDetailActivity activity;

    private List<AppPermission> items;

    private String enabledText;

    private String disabledText;

    /**
     * Used as a key into each app's SparseArray of ops, not as a list position.
     */
    private int opIndex;

    public OpsDetailAdapter(OpsDetailActivity activity, int opIndex) {
        this.items = Collections.emptyList();
        this.activity = activity;
        this.opIndex = opIndex;
        this.enabledText = activity.getString(R.string.common_enabled);
        this.disabledText = activity.getString(R.string.common_disabled);
    }

    /**
     * Orders by ascending mode: modes 0 and 1 give -1, so the app with mode 0 sorts first. Equal
     * modes give 0, and Collections.sort keeps their existing order.
     */
    int compareOps(AppPermission p1, AppPermission p2) {
        int p1Mode = p1.getOps().get(opIndex).getMode();
        int p2Mode = p2.getOps().get(opIndex).getMode();
        return p1Mode - p2Mode;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearItemView view = (LinearItemView) LayoutInflater.from(activity).inflate(R.layout.common_linearitemview_layout, null);
        view.setCustomViewType(activity.getResources().getInteger(R.integer.None));
        view.setOnLiearItemClickListener(this);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        AppPermission permission = items.get(position);
        LinearItemView itemView = holder.itemView;
        // Logs the whole record on each bind, including both op counts, and each count walks the
        // ops.
        Logger.logDebug("OpsDetailAdapter", permission.toString());
        itemView.setTitle(permission.getAppName());
        itemView.setDrawable(permission.getIcon());
        itemView.setValue(permission.getOps().get(opIndex).getMode() == AbstractPermissionsManager.modeAllowed ? enabledText : disabledText);
        itemView.setTag(permission);
    }

    @Override
    public void setItems(List<AppPermission> items) {
        if (items != null) {
            this.items = items;
            // Sorting before notifyDataSetChanged means rows bind in mode order.
            Collections.sort(this.items, OpComparator.forAdapter(this));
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
        AppPermission data = (AppPermission)itemView.getTag();
        if(data != null) {
            // Passes the same OpEntry object the row shows, not a copy.
            activity.showOpsDialog(data.getPkgName(), data.getOps().get(opIndex));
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
