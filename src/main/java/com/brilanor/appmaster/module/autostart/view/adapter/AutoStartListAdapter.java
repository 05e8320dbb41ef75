/*
 * Binds autostart entries to switch-style LinearItemView rows and turns a tap on a row into a
 * toggle. A tap runs a ProcessQueryTask with a root-command builder that carries a no-root
 * message. The entry flips only when the result has a state with a non-negative exit code; then
 * its package moves out of or into CommonConfigureModel's forbidden set and the switch redraws.
 * Each list replacement and each toggle recounts the enabled entries, reports the count to the
 * fragment's one-key button, and then redraws all rows.
 */
package com.brilanor.appmaster.module.autostart.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.DefaultSubscriber;
import com.brilanor.appmaster.module.autostart.model.AutostartInfo;
import com.brilanor.appmaster.module.autostart.view.AutoStartFragment;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;
import com.brilanor.appmaster.module.common.root.ProcessQueryTask;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/*自启模块 list adapter 。。*/

public class AutoStartListAdapter extends RecyclerView.Adapter<AutoStartListAdapter.ItemViewHolder>
        implements LinearItemView.LinearItemClickCallback {

    private AutoStartFragment fragment;
    private Context context;
    private ProcessQueryTask executor;
    /**
     * Starts empty so getItemCount and notifyCountChanged work before the first setItems call.
     */
    private List<AutostartInfo> items = Collections.emptyList();

    public AutoStartListAdapter(AutoStartFragment fragment) {
        this.context = fragment.getContext();
        this.fragment = fragment;
        // One task runner per adapter, reused for every tap.
        executor = new ProcessQueryTask();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LinearItemView view = (LinearItemView) LayoutInflater.from(context).inflate(R.layout.common_linearitemview_layout, null);
        // Each row is built as a switch row, and this adapter receives its clicks.
        view.setCustomViewType(context.getResources().getInteger(R.integer.Switcher));
        view.setOnLiearItemClickListener(this);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        AutostartInfo item = items.get(position);
        LinearItemView rootView = holder.itemView;
        rootView.setTitle(item.getAppName());
        rootView.setDrawable(item.getIcon());
        rootView.setCustomViewValue(item.isEnabled());
        // The entry is stored in the view tag so onItemClick can find the entry that a tapped row
        // shows.
        rootView.setTag(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(Collection<AutostartInfo> infos) {
        // Null is treated as an empty list, which makes the reported count 0 and disables the
        // one-key button.
        if (infos != null) {
            this.items = (List<AutostartInfo>) infos;
        } else {
            this.items = Collections.emptyList();
        }
        notifyCountChanged();
    }

    @Override
    public void onItemClick(final LinearItemView view) {
        final AutostartInfo info = (AutostartInfo) view.getTag();
        // A row with no tag yet ignores the tap.
        if (info == null) {
            return;
        }
        executor.execute(new DefaultSubscriber<ProcessQueryTask.ProcessQueryResult>() {
            @Override
            public void onResult(ProcessQueryTask.ProcessQueryResult result) {
                // A missing state or a negative exit code leaves both the entry and its switch
                // unchanged.
                if (result.state == null || result.state.exitCode < 0) {
                    return;
                }
                boolean isOn = !info.isEnabled();
                info.setEnabled(isOn);
                // Switching an app on removes its package from the forbidden set; switching it off
                // adds the package.
                if (isOn) {
                    CommonConfigureModel.getInstance().removeForbitApp(info.getPkgName());
                } else {
                    CommonConfigureModel.getInstance().addForbitApp(info.getPkgName());
                }
                view.setCustomViewValue(isOn);
                notifyCountChanged();
            }
        }, ProcessQueryTask.RootCommandBuilder.of(fragment.getContext())
            .setCommand("")
            .setMessage(R.string.autostart_noroot_message));
    }

    /**
     * Counts the enabled entries and passes the count to the fragment before redrawing every row.
     * For example, entries enabled, disabled, enabled give a count of 2.
     */
    private void notifyCountChanged() {
        int enabledCount = 0;
        for (AutostartInfo info : items) {
            enabledCount = info.isEnabled() ? enabledCount + 1 : enabledCount;
        }
        fragment.updateOneKeyButton(enabledCount);
        notifyDataSetChanged();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        LinearItemView itemView;
        private ItemViewHolder(LinearItemView itemView) {
            super(itemView);
            this.itemView = itemView;
        }
    }
}
