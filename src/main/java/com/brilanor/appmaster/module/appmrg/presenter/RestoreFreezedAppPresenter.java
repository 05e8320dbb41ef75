/*
 * Shows the model's frozen apps, retrying every 300 ms until the model has loaded, and handles
 * restore and uninstall for single items. Restore runs "pm enable" for the package through
 * ProcessQueryTask. On a non-negative exit code, it clears the item's frozen flag, drops the
 * package from CommonConfigureModel's frozen list, posts an event and removes the row. Uninstall
 * waits for a confirmation dialog and then hands the package to RootUtil.
 */
package com.brilanor.appmaster.module.appmrg.presenter;

import android.content.Context;
import android.content.DialogInterface;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.DefaultSubscriber;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.RootUtil;
import com.brilanor.appmaster.module.appmrg.b.AppManagerModel;
import com.brilanor.appmaster.module.appmrg.b.a.AppItem;
import com.brilanor.appmaster.module.appmrg.contract.AppListContract;
import com.brilanor.appmaster.module.common.event.EventBus;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;
import com.brilanor.appmaster.module.common.root.ProcessQueryTask;

import java.util.List;

public class RestoreFreezedAppPresenter implements AppListContract.Presenter {

    private AppListContract.AppListView view;
    private ProcessQueryTask taskRunner;
    /**
     * Taken from the view once at construction and reused for every command and uninstall.
     */
    private Context context;

    public RestoreFreezedAppPresenter(AppListContract.AppListView view) {
        this.view = view;
        this.context = view.getContext();
        taskRunner = new ProcessQueryTask();
    }

    @Override
    public void onRefresh() {
        if (AppManagerModel.getInstance().isInited()){
            List<AppItem> items = AppManagerModel.getInstance().getFreezedApps();

            view.showList(items);
        } else {
            // The model is not ready, so reload calls onRefresh again after 300 ms until isInited
            // returns true.
            TaskScheduler.schedule(0, () -> reload(), 300L);
        }
    }

    void reload() {
        onRefresh();
    }

    @Override
    public void onDestroy() {
        taskRunner.dispose();

    }

    @Override
    public void onUninstallClick(AppItem item) {
        // Nothing is uninstalled until the dialog calls back; uninstallApp ignores the dialog and
        // the button index.
        view.showConfirmDialog(item, (dialog, which) -> uninstallApp(item, dialog, which));
    }

    void uninstallApp(AppItem item, DialogInterface dialog, int which){
        RootUtil.uninstallSystemApp(context, item.getPkgName());
    }

    @Override
    public void onRestoreClick(AppItem item) {
        taskRunner.execute(new DefaultSubscriber<ProcessQueryTask.ProcessQueryResult>() {
            @Override
            public void onResult(ProcessQueryTask.ProcessQueryResult response) {
                // Without a state, or with a negative exit code, the item, the saved list and the
                // view all stay unchanged.
                if (response.state != null && response.state.exitCode >= 0){
                    Logger.logDebug("RestoreFreezedAppPresenter", "run success: " + response.command);
                    Logger.logDebug("RestoreFreezedAppPresenter", " info="+ item.toString());

                    // Updates the item, the saved frozen list and other subscribers before
                    // removing the row; the posted event carries the package name and false.
                    item.setFreezed(false);
                    CommonConfigureModel.getInstance().removeFreezedApp(item.getPkgName());
                    EventBus.getInstance().post(7, item.getPkgName(), false);
                    view.removeItem(item);
                }
            }
        }, ProcessQueryTask.RootCommandBuilder.of(context).setCommand("pm enable " + item.getPkgName()).setMessage(R.string.appmrg_rstore_systemapp_noroot_message));

    }
}
