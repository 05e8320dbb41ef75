package com.brilanor.appmaster.module.battery.presenter;

import android.app.ActivityManager;
import android.content.Context;

import com.brilanor.appmaster.base.activity.DefaultSubscriber;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.battery.callback.BatteryStatusCallback;
import com.brilanor.appmaster.module.battery.model.BatteryModel;
import com.brilanor.appmaster.module.battery.model.entity.AppBatteryInfo;
import com.brilanor.appmaster.module.battery.view.QuickOptimizeActivity;
import com.brilanor.appmaster.module.common.root.ProcessQueryTask;
import com.brilanor.appmaster.module.common.event.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

public
class QuickOptimizePresenter implements BatteryStatusCallback.Presenter {

  private BatteryStatusCallback.ViewCallback view;

  private ProcessQueryTask processQuery;

  private final Runnable retry = OptimizeRunnable.create(this);

  public QuickOptimizePresenter(QuickOptimizeActivity view) {
    this.view = view;
    processQuery = new ProcessQueryTask();
  }

  /**
   * Keeps only apps that are neither running nor protected; the input list is left unchanged.
   */
  private List<AppBatteryInfo> filterKillable(List<AppBatteryInfo> dataList) {
    List<AppBatteryInfo> killableProcesses = new ArrayList<AppBatteryInfo>();
    for (AppBatteryInfo usage : dataList) {
      if (!usage.isRunning() && !usage.protectedApp) {
        killableProcesses.add(usage);
      }
    }
    return killableProcesses;
  }

  /**
   * Kills the background processes of the given apps without root and reports them to the view.
   */
  private void killProcesses(List<AppBatteryInfo> killableProcessList) {
    ActivityManager am =
        (ActivityManager) view.getContext().getSystemService(Context.ACTIVITY_SERVICE);
    for (AppBatteryInfo killableProcess : killableProcessList) {
      am.killBackgroundProcesses(killableProcess.getPackageName());
    }
    view.onAppsStopped(killableProcessList);
  }

  @Override
  public void optimize() {
    // When the model is not ready, retries every 300 ms until it is or destroy() runs, with no
    // limit on attempts.
    if (BatteryModel.getInstance().isInitialized()) {
      List<AppBatteryInfo> dataList =
          BatteryModel.getInstance().getUsageByType(AppBatteryInfo.PowerConsumer.APP);
      List<AppBatteryInfo> killableProcessList = filterKillable(dataList);
      view.onDataLoaded(killableProcessList);
    } else {
      TaskScheduler.schedule(0, retry, 300L);
    }
  }

  @Override
public
  void forceStopApps(final List<AppBatteryInfo> killableProcessList) {
    if (killableProcessList.isEmpty()) {
      view.onAppsStopped(killableProcessList);
      return;
    }
    final List<String> commands = new ArrayList<String>(killableProcessList.size());
    for (AppBatteryInfo killableProcess : killableProcessList) {
      // One shell command per package, run through su.
      commands.add("am force-stop " + killableProcess.getPackageName());
    }

    processQuery.execute(new DefaultSubscriber<ProcessQueryTask.ProcessQueryResult>() {
      private boolean failed;

      @Override
      public void onResult(ProcessQueryTask.ProcessQueryResult result) {
        Logger.logDebug("QuickOptimizePresenter", result.toString());
        // No result or a nonzero exit code of any command falls back to killBackgroundProcesses.
        failed |= result.state == null || result.state.exitCode != 0;

        // Acts only once every command has been processed.
        if (result.commandCount >= commands.size()) {
          if (failed) {
            killProcesses(killableProcessList);
          } else {
            view.onAppsStopped(killableProcessList);
          }
        }
      }
    }, ProcessQueryTask.RootCommandBuilder.of(view.getContext()).setCommands(commands).setReportFailure(false));
  }

  @Override
public
  void destroy() {
    // Cancels the running command task and a pending optimize retry.
    processQuery.dispose();
    TaskScheduler.cancel(0, retry);
  }

  /* package: friendly for runnable */
  void retryOptimize() {
    optimize();
  }
}
