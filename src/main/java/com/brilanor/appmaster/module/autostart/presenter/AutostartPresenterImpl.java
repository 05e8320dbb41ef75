/*
 * Connects the autostart view to AutostartModel. refresh shows the system or user list according
 * to the view's mode, and until the model's first load has finished it retries after 300 ms
 * through RefreshTask on thread 0 rather than blocking. disableAllApps runs a root command through
 * ProcessQueryTask; on success it marks each listed entry disabled, records their packages with
 * CommonConfigureModel and refreshes again. stop disposes that task.
 */
package com.brilanor.appmaster.module.autostart.presenter;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.DefaultSubscriber;
import com.brilanor.appmaster.module.autostart.contract.AutostartContract;
import com.brilanor.appmaster.module.autostart.model.AutostartInfo;
import com.brilanor.appmaster.module.autostart.model.AutostartModel;
import com.brilanor.appmaster.module.autostart.view.AutoStartFragment;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.common.root.ProcessQueryTask;

import java.util.ArrayList;
import java.util.List;

public class AutostartPresenterImpl implements AutostartContract.Presenter {
    private ProcessQueryTask rootChecker;
    private AutostartContract.AutostartView view;

    public AutostartPresenterImpl(AutostartContract.AutostartView view) {
        this.view = view;
        rootChecker = new ProcessQueryTask();
    }

    @Override
    public void refresh() {
        // Checking the flag first keeps the getters below from blocking thread 0 on the model's
        // latch.
        if (AutostartModel.getInstance().isDataInited()) {
            List<AutostartInfo> infos;
            // mode 2 lists the system apps
            if (view.getMode() == AutoStartFragment.TYPE_SYSTEM) {
                infos = AutostartModel.getInstance().getSystemInfos();
            } else {
                infos = AutostartModel.getInstance().getUserInfos();
            }
            view.showInfos(infos);
        } else {
            // Keeps retrying every 300 ms, with no limit, until the model reports its data loaded.
            TaskScheduler.schedule(0, RefreshTask.create(this), 300L);
        }
    }

    @Override
    public void stop() {
        rootChecker.dispose();
    }

    @Override
    public void disableAllApps() {
        rootChecker.execute(new DefaultSubscriber() {
            public void handleResult(ProcessQueryTask.ProcessQueryResult result) {
                // A missing state or a negative exit code leaves every entry and the forbidden
                // list unchanged.
                if (result.state != null && result.state.exitCode >= 0) {
                    disableListedApps();
                    refresh();
                }
            }

            @Override
            public void onResult(Object o) {
                handleResult((ProcessQueryTask.ProcessQueryResult) o);
            }
        }, ProcessQueryTask.RootCommandBuilder.of(view.getContext()).setCommand("").setMessage(R.string.autostart_noroot_message));
    }

    void reload() {
        refresh();
    }

    /**
     * The getters return the model's own entry objects, so setEnabled(false) here also changes
     * what later reads of the model see.
     */
    private void disableListedApps() {
        List<AutostartInfo> infos;
        if (view.getMode() == AutoStartFragment.TYPE_SYSTEM) {
            infos = AutostartModel.getInstance().getSystemInfos();
        } else {
            infos = AutostartModel.getInstance().getUserInfos();
        }

        List<String> pkgNames = new ArrayList<>(infos.size());
        for (AutostartInfo i : infos) {
            i.setEnabled(false);
            pkgNames.add(i.getPkgName());
        }
        CommonConfigureModel.getInstance().addForbitApps(pkgNames);
    }
}
