/*
 * Shows the unfrozen system apps as rows with an uninstall button, and freezes an app through a
 * root shell. allApps holds the full list from setItems, and visibleApps holds the unfrozen subset
 * that the RecyclerView draws; both feed refreshSummary, which reports counts and sizes to the
 * AppMrgView callback. A button click first runs an empty root command as an access check, then
 * shows a confirm dialog. Its positive button leads through UninstallClickListener to
 * uninstallWithRoot, which runs pm disable-user and, on success, marks the item frozen and drops
 * it from the visible rows.
 */
package com.brilanor.appmaster.module.appmrg.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.DefaultSubscriber;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.appmrg.b.a.AppItem;
import com.brilanor.appmaster.module.appmrg.contract.AppMrgContract;
import com.brilanor.appmaster.module.common.event.EventBus;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;
import com.brilanor.appmaster.module.common.root.ProcessQueryTask;
import com.brilanor.appmaster.module.common.view.common.CustomAlertDialog;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;
import com.brilanor.appmaster.module.setting.ScoreHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SystemAppAdapter extends RecyclerView.Adapter
        implements AppListUpdater ,
        LinearItemView.OnCustomViewClickListener
{
    private static final String TAG = "SystemAppAdapter";

    /**
     * Starts as the immutable empty list and is replaced by reference in setItems, never copied;
     * it may hold frozen and null entries.
     */
    private List<AppItem> allApps = Collections.emptyList();
    /**
     * Owned by the adapter and rebuilt on every setItems; the positions given to bindItem index
     * this list, and sort reorders it in place.
     */
    private List<AppItem> visibleApps = new ArrayList<>();
    private Context context;
    private AppMrgContract.AppMrgView callback;
    /**
     * One instance serves both the root check on click and the later disable command.
     */
    private ProcessQueryTask rootHelper;
    /**
     * Built once in the constructor because the dialog message is the same for every app.
     */
    private CharSequence warningText;

    public SystemAppAdapter(AppMrgContract.AppMrgView callback) {
        this.context = callback.getContext();
        this.callback = callback;

        rootHelper = new ProcessQueryTask();

        buildWarningText();
    }

    /**
     * 生成禁用应用的命令行
     * @param  info 要卸载的App
     * @return 禁用应用的Shell命令
     */
    private String buildDisableCommand(AppItem info) {
        // For a package named p the result is the shell line "pm disable-user p", which asks the
        // package manager to disable p.
        return "pm disable-user " + info.getPkgName();
    }


    /**
     * 刷新view，帮助函数
     */
    private void refreshSummary() {
        Logger.logDebug(TAG, "");
        // Frozen items add to frozenSize and frozenCount, all others to totalSize, so each item is
        // counted exactly once.
        long totalSize = 0, frozenSize = 0;
        int frozenCount = 0;
        // Null entries, which setItems lets through to allApps, are skipped.
        for (AppItem info : allApps) {
            if (null == info) {
                continue;
            }
            if (info.isFreezed()) {
                frozenSize += info.getPkgSize();
                frozenCount++;
            } else {
                totalSize += info.getPkgSize();
            }
        }

        // Example: apps of sizes 10, 20 and 30 with the 20 one frozen give setButtonText(1, 20)
        // and setSizeText(2, 40), where the count comes from visibleApps.
        callback.setButtonText(frozenCount, frozenSize);
        callback.setSizeText(visibleApps.size(), totalSize);
        notifyDataSetChanged();
    }

    private void buildWarningText() {
        String restore = context.getString(R.string.appmrg_restore);
        String warn = context.getString(R.string.appmrg_type_system_dialog_msg_warn, restore);
        // Relies on the formatted message containing the restore word; idx is its first
        // occurrence, and if the word were absent idx would be -1 and setSpan would throw.
        int idx = warn.indexOf(restore);
        int end = idx + restore.length();
        SpannableStringBuilder sp = new SpannableStringBuilder(warn);
        sp.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_red)), idx, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        warningText = sp;
    }

    /**
     * 禁用应用
     * @param  info App信息
     */
    private void disableAndRemove(final AppItem info ) {
        // Marking the item frozen first makes the next refreshSummary move its size from totalSize
        // into the frozen totals.
        info.setFreezed(true);
        Logger.logDebug(TAG, " info=" + info.toString());

        // Records the package name in the shared configuration model as well as on the item
        // itself.
        CommonConfigureModel.getInstance().addFreezedApp(info.getPkgName());

        // Posts event code 7 with the package name and a true flag, so listeners outside this
        // adapter learn of the change.
        EventBus.getInstance().post(7, info.getPkgName(), true);

        // Only the visible list loses the item; allApps keeps it, so it is still counted as
        // frozen.
        visibleApps.remove(info);

        refreshSummary();
    }

    /**
     * 提示删除系统应用
     */
    private CustomAlertDialog showConfirmDialog(final AppItem info) {
        // The positive button's listener carries this item to uninstallWithRoot; the cancel button
        // has no listener.
        CustomAlertDialog todisableDialog = new CustomAlertDialog.Builder(context)
                .setTitle(info.getAppName())
                .setMessage(warningText)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_uninstall, UninstallClickListener.create(this, info))
                .setCancelable(false)
                .create();

        todisableDialog.show();
        return todisableDialog;
    }


    public SystemAppViewHolder createItemView(ViewGroup parent, int viewType) {
        LinearItemView item = (LinearItemView) LayoutInflater.from(context).inflate(R.layout.common_linearitemview_layout, null);

        // Configures the row's custom view as a button labelled with the uninstall string.
        item.setCustomViewType(context.getResources().getInteger(R.integer.Button));
        item.setCustomViewValue(context.getResources().getString(R.string.common_uninstall));
        // Button clicks come back to onCustomViewClick, which finds the AppItem from the tag set
        // in bindItem.
        item.setOnCustomViewClickListener(this);

        return new SystemAppViewHolder(item);
    }

    @Override
    public void sort(@SortType int id) {
        // Only visibleApps is reordered and allApps keeps its order; an unknown id still triggers
        // a refresh.
        switch (id) {
            case AppListUpdater.SORT_SIZE:
                Collections.sort(visibleApps, SystemSizeComparator.getInstance());
                break;
            case AppListUpdater.SORT_NAME:
                Collections.sort(visibleApps, NameComparator.getInstance());
                break;
            default:
                break;
        }
        notifyDataSetChanged();
    }


    /**
     * -----------------   卸载 ---------------------
     */
    void uninstallWithRoot(final AppItem info, DialogInterface dialog, int which) {
        // A null state or a negative exit code counts as failure and leaves the item untouched.
        rootHelper.execute(new DefaultSubscriber() {
            public void handleResult(ProcessQueryTask.ProcessQueryResult result) {
                Logger.logDebug(TAG, " current thread=" + Thread.currentThread().getName());
                if (result.state == null || result.state.exitCode < 0) {
                    return;
                }
                Logger.logDebug(TAG, " execute success: " + result.state.output);
                // On success the score prompt appears before the item is frozen; the cast requires
                // the adapter's context to be an Activity.
                ScoreHelper.showScoreDialog((Activity) context);

                disableAndRemove(info);
            }

            @Override
            public void onResult(Object result) {
                handleResult((ProcessQueryTask.ProcessQueryResult) result);
            }
        }, ProcessQueryTask.RootCommandBuilder.of(context)
                .setCommand(buildDisableCommand(info))
                .setMessage(R.string.appmrg_uninstall_systemapp_noroot_message));

    }

    public void bindItem(SystemAppViewHolder holder , int position) {
        // position indexes visibleApps, matching getItemCount.
        AppItem info = visibleApps.get(position);
        LinearItemView item = holder.item;
        item.setTitle(info.getAppName());
        item.setDrawable(info.getIcon());
        item.setValue(DataUtils.formatFileSize(context, info.getPkgSize()));

        // The tag is how click handling finds the AppItem behind a recycled row.
        item.setTag(info);
    }


    /**
     * -----------------点击事件 -----------------------------
     */
    @Override
    public void onCustomViewClick(final LinearItemView parent, Object customValue) {
        final AppItem item = (AppItem)parent.getTag();
        // The empty command only tests for root access; the confirm dialog opens only when that
        // test succeeds, and the disable command runs later from the dialog.
        rootHelper.execute(new DefaultSubscriber() {
            public void handleResult(ProcessQueryTask.ProcessQueryResult result) {
                if (result.state == null || result.state.exitCode < 0) {
                    return;
                }
                Logger.logDebug(TAG, "get root access success");

                //弹出 卸载提示
                showConfirmDialog(item);

            }

            @Override
            public void onResult(Object result) {
                handleResult((ProcessQueryTask.ProcessQueryResult) result);
            }
        }, ProcessQueryTask.RootCommandBuilder.of(context).setCommand("")
                .setMessage(R.string.appmrg_uninstall_systemapp_noroot_message));
    }



    /**
     * ----------------   Adapter -------------------
     */
    static class SystemAppViewHolder extends RecyclerView.ViewHolder {
        LinearItemView item;

        private SystemAppViewHolder(LinearItemView view) {
            super(view);
            item = view;
        }
    }

    @Override
    public void setItems(Collection<AppItem> pkgList) {
        if (pkgList != null) {
            // The argument must be a List at runtime because of the cast, and it is kept by
            // reference.
            allApps = (List<AppItem>) pkgList;
        } else {
            allApps = Collections.emptyList();
        }

        //过滤掉已经移除的App
        Logger.logDebug(TAG, "");

        // Rebuilding visibleApps drops any earlier sort order, so sort must be called again after
        // setItems.
        visibleApps.clear();
        for (AppItem info : allApps) {
            // Null and frozen items both take the else branch, so both are logged and kept out of
            // the visible rows.
            if (null != info && !info.isFreezed()) {
                visibleApps.add(info);
            } else {
                Logger.logDebug(TAG, "freezed info=" + info);
            }

        }

        refreshSummary();
    }

    @Override
    public int getItemCount() {
        return visibleApps.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((SystemAppViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

}
