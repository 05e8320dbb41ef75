package com.brilanor.appmaster.module.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.activity.DefaultSubscriber;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.SystemInfoUtils;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.common.root.ProcessQueryTask;
import com.brilanor.appmaster.module.traffic.network.TrafficDataManager;
import com.brilanor.appmaster.module.traffic.service.NetworkService;

import java.util.ArrayList;
import java.util.List;

/**
 * 手机开机后: 
 * 1.启动冻结:NetworkService 
 * 2.启动流量
 * 3.结束需要禁止的后台应用
 */
public class BootReceiver extends BroadcastReceiver {
    private static final  String TAG ="BootReceiver";
    
    /**
     * Returns early when the service is already running, so a repeated boot broadcast does not
     * issue a second startService call.
     */
    private void startNetworkService(){
        boolean isRunning = SystemInfoUtils.isServiceRunning(CcmtApplication.getContext(),
                NetworkService.class.getName());
        if (isRunning) {
            return;
        }
        Intent intent = new Intent(CcmtApplication.getContext(), NetworkService.class);
        CcmtApplication.getContext().startService(intent);
    }

    private void onShutdown(Context context) {
        Logger.logDebug(TAG, "");
        CommonConfigureModel.getInstance().setBootReceiverRunned(false);
    }
    
    /**
     * The boot-receiver-runned flag makes this run once per boot; onShutdown and BOOT_COMPLETED
     * clear it, so later non-shutdown broadcasts such as a storage mount are ignored until then.
     */
    private void onBoot(Context context) {
        Logger.logDebug(TAG, "");
        if (!CommonConfigureModel.getInstance().isBootReceiverRunned()) {
            // The flag is set before any work starts, so a failure in the steps below is not
            // retried by a later broadcast.
            CommonConfigureModel.getInstance().setBootReceiverRunned(true);
            //1.启动冻结服务
            startNetworkService();
            // The traffic reset and the force-stop commands run only on rooted devices; the
            // service start above runs on every device.
            if (SystemInfoUtils.isRooted()) {
                //2.重启流量 
                scheduleTrafficReset(context);
                //3.关闭禁止的后台应用进程
                killBackgroundApps(context);
            }
        }
        
    }

    /**
     * 启动流量
     */
    private void scheduleTrafficReset(final Context context) {
        // The reset is deferred to TaskScheduler queue 1, the root shell's worker, rather than run
        // inside onReceive.
        TaskScheduler.schedule(1, () -> TrafficDataManager.resetTraffic(context));
    }

    /**
     * 关闭禁止的App的后台进程
     *
     */
    private void killBackgroundApps(final Context context) {
        ProcessQueryTask task = new ProcessQueryTask();
        List<String> forbitApps = CommonConfigureModel.getInstance().getForbitApps();
        // An empty forbidden list sends no command at all.
        if (forbitApps.size() > 0) {
            List<String> commands = new ArrayList<String>(forbitApps.size());
            for (String pkg : forbitApps) {
                // One "am force-stop" command is built per forbidden package; the commands are
                // sent together as one batch through su, with the output not kept.
                String command = "am force-stop " + pkg;
                commands.add(command);
                Logger.logDebug(TAG, "am force-stop " + pkg);
            }
            // A receiver has no window: no loading dialog and no failure report.
            task.execute(DefaultSubscriber.create(), ProcessQueryTask.RootCommandBuilder.of(context)
                    .setCommands(commands).setReportFailure(false).setRetainLog(false).setShowDialog(false));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	Logger.logDebug(TAG, "BootBroadcast onReceive intent=" + intent.getAction());
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {
            onShutdown(context);
        } else {
            // BOOT_COMPLETED comes once per boot, also after a power-off that sent no shutdown.
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                onShutdown(context);
            }
            onBoot(context);
        }
    }

   
}
