/*
 * Feeds the view a system or user app list once the shared model has loaded, retrying every 300 ms
 * until then, and uninstalls the apps selected in the model. With root, a probe command decides
 * between a confirmation dialog and a per-package fallback. Without root, only the fallback runs.
 * After confirmation, one "pm uninstall" per app runs through ProcessQueryTask, paced one result
 * per second, with the progress dialog updated after each. The apps list and uninstallFinished
 * link startUninstall to finishUninstall, which counts apps still in the model, shows the tally in
 * a toast and clears the list.
 */
package com.brilanor.appmaster.module.appmrg.presenter;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.DefaultSubscriber;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.SystemInfoUtils;
import com.brilanor.appmaster.base.utils.ToastUtils;
import com.brilanor.appmaster.module.appmrg.b.AppManagerModel;
import com.brilanor.appmaster.module.appmrg.b.a.AppItem;
import com.brilanor.appmaster.module.appmrg.contract.AppMrgContract;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.common.root.ProcessQueryTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter for the app manager screen: lists system or user apps and uninstalls the
 * model's selected user apps, through root shell commands when available, one package at a
 * time otherwise.
 */
public class AppManagerPresenter implements AppMrgContract.Presenter {

    private ProcessQueryTask taskRunner;
    private AppMrgContract.AppMrgView view;
    /**
     * Set when an uninstall pass ends; finishUninstall reports only while this is true.
     */
    private boolean uninstallFinished;
    /**
     * Selection used by the current run; finishUninstall sets it to null after reporting, so a
     * later onResume does not report the same run twice.
     */
    private List<AppItem> apps;

    public AppManagerPresenter(AppMrgContract.AppMrgView view) {
        this.view = view;
        taskRunner = new ProcessQueryTask();
    }

    @Override
    public void onRefresh() {
        if (AppManagerModel.getInstance().isInited()) {
            // A page type of exactly 2 shows the system apps; any other type shows the
            // user apps.
            List<AppItem> items = view.getPageType() == 2
                    ? AppManagerModel.getInstance().getSystemApps()
                    : AppManagerModel.getInstance().getUserApps();
            view.setItems(items);
        } else {
            // The model is not loaded yet, so reload calls onRefresh again after 300 ms, repeating
            // until isInited returns true.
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
    public void onResume() {
        Logger.logDebug("AppManagerFragment", "");

        onRefresh();

        // Only when the page type is 1 does this report results, and then only if a previous
        // uninstall run set uninstallFinished.
        if (view.getPageType() == 1) {
            finishUninstall();
        }
    }

    @Override
    public void startUninstall() {
        apps = AppManagerModel.getInstance().getSelectedUserApps();
        // Cleared so a finishUninstall call from onResume does not report this run before it ends.
        uninstallFinished = false;
        if (SystemInfoUtils.isRooted()) {
            // Runs an empty command only as a probe: a state with a non-negative exit code is
            // taken as a working root shell.
            taskRunner.execute(new DefaultSubscriber<ProcessQueryTask.ProcessQueryResult>(true) {
                @Override
                public void onResult(ProcessQueryTask.ProcessQueryResult response) {
                    if (response.state != null && response.state.exitCode >= 0) {
                        confirmUninstall();
                    } else {
                        // The probe gave no state or a negative exit code, so the apps are
                        // uninstalled one package at a time instead.
                        uninstallWithoutRoot();
                    }
                }
            }, ProcessQueryTask.RootCommandBuilder.of(view.getContext()).setCommand("").setShowDialog(false));
        } else {
            uninstallWithoutRoot();
        }
    }

    private List<String> buildUninstallCommands(List<AppItem> uninstallSystemApps) {
        List<String> commandes = new ArrayList<>(uninstallSystemApps.size());
        AppItem info;
        for (int i = 0, size = uninstallSystemApps.size(); i < size; i++) {
            info = uninstallSystemApps.get(i);
            // For example, package com.example.foo gives the command "pm uninstall
            // com.example.foo".
            commandes.add("pm uninstall " + info.getPkgName());

            Logger.logDebug("AppManagerPresenter", " cmd=pm uninstall " + info.getPkgName());
        }

        return commandes;
    }

    private void confirmUninstall() {
        // Any click passed to this listener starts runUninstall; the dialog and the button index
        // are not examined.
        view.showDialog(apps.size(), (dialog, which) -> onUninstallConfirmed(dialog, which));
    }

    private void uninstallWithoutRoot() {
        AppItem info;
        for (int i = 0, size = apps.size(); i < size; i++) {
            info = apps.get(i);
            SystemInfoUtils.uninstallPackage(view.getContext(), info.getPkgName());
        }
        // Set as soon as the requests are issued; the tally comes from finishUninstall on a later
        // onResume, based on which packages the model still holds.
        uninstallFinished = true;
    }

    void onUninstallConfirmed(DialogInterface dialog, int which) {
        runUninstall();
    }

    private void runUninstall() {

        // An empty list has nothing to uninstall and no first app to name.
        if (apps.isEmpty()) {
            return;
        }
        view.showProgressDialog(apps.size(), apps.get(0).getAppName());

        final List<String> cmds = buildUninstallCommands(apps);

        // Results are pulled one at a time: requestInitial asks for the first after one second,
        // and each onResult schedules the next request one second later.
        taskRunner.execute(new DefaultSubscriber<ProcessQueryTask.ProcessQueryResult>(false) {
            @Override
            protected void requestInitial() {
                TaskScheduler.schedule(0, () -> requestOne(), 1000L);
            }

            @Override
            public void onResult(ProcessQueryTask.ProcessQueryResult response) {
                // commandCount serves as the index of the next app to name. With three apps, a
                // count of 1 shows the title for apps.get(1), while a count of 3 equals
                // apps.size() and shows the finished message.
                int nextcmd = response.commandCount;

                boolean isLast = (nextcmd == apps.size());
                String msg = isLast
                        ? view.getContext().getString(R.string.appmrg_uninstall_finished)
                        : view.getContext().getString(R.string.appmrg_uninstalling_title, apps.get(nextcmd).getAppName());

                Logger.logDebug("AppManagerPresenter", " nextcmd=" + nextcmd + "  response.cmd=" + response.command);

                view.updateProgress(nextcmd, msg);

                // After the last command no further request is made, and onComplete takes over.
                if (!isLast) {
                    TaskScheduler.schedule(0, () -> requestNext(), 1000L);
                }
            }

            void requestOne() {
                request(1);
            }

            @Override
            public void onComplete() {
                TaskScheduler.schedule(0, () -> onUninstallDone(), 500L);
            }

            void requestNext() {
                request(1);
            }

            // Runs 500 ms after completion: it closes the progress dialog, marks the run finished
            // and reports it immediately.
            void onUninstallDone() {
                view.dismissProgressDialog();
                uninstallFinished = true;
                finishUninstall();
            }
        }, ProcessQueryTask.RootCommandBuilder.of(view.getContext()).setCommands(cmds).setShowDialog(false).setReportFailure(false));
    }

    private void finishUninstall() {
        Logger.logDebug("AppManagerFragment", " uninstallFinished=" + uninstallFinished);
        // Skips when no run has finished, when the run was already reported (apps is null) or when
        // the selection was empty.
        if (uninstallFinished && apps != null && apps.size() > 0) {
            // apps that are still known to the model were not removed
            int failed = 0;
            for (AppItem app : apps) {
                if (AppManagerModel.getInstance().getApp(app.getPkgName()) != null) {
                    failed++;
                }
            }
            // For example, with 5 selected apps of which 2 are still in the model, success is 3
            // and failed is 2, and both strings are joined by ", ".
            int success = apps.size() - failed;
            String msg = "";
            if (success > 0) {
                msg = view.getContext().getString(R.string.appmrg_uninstall_successed, success);
            }
            if (failed > 0) {
                msg += ((success > 0 ? ", " : "") + view.getContext().getString(R.string.appmrg_uninstall_failed, failed));
            }
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showShortMessage(view.getContext(), msg);
            }
            apps = null;
        }

    }

}
