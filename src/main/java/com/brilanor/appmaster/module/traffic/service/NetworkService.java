/*
 * Runs as a sticky foreground service that keeps traffic statistics fresh and reacts when limits
 * are reached. A PollHandler repeatedly asks the presenter to refresh stats and reschedules itself
 * after pollInterval, which scheduleRecheck sets. A NetServiceReceiver broadcast also triggers a
 * refresh, and EventBus events become task runnables posted to the same handler. The presenter
 * calls back through NetworkContract.View, where showTrafficWarning turns a one-shot stored flag
 * into cutting mobile data or showing a dialog. onCreate wires up the handler, presenter and
 * listeners, and onDestroy removes them before closing the presenter's store.
 */
package com.brilanor.appmaster.module.traffic.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.NetworkUtils;
import com.brilanor.appmaster.module.common.event.EventBus;
import com.brilanor.appmaster.module.common.receiver.DynamicBootReceiver;
import com.brilanor.appmaster.module.common.receiver.DynamicConnectivityChangeReceiver;
import com.brilanor.appmaster.module.common.receiver.DynamicScreenReceiver;
import com.brilanor.appmaster.module.common.receiver.NetServiceReceiver;
import com.brilanor.appmaster.module.common.view.common.CustomAlertDialog;
import com.brilanor.appmaster.module.traffic.settings.TrafficSettings;

/**
 * Acts both as the presenter's view and as the EventBus listener for ids 1, 2, 3 and 5, and keeps
 * at most one open dialog in the dialog field.
 */
public class NetworkService extends Service implements EventBus.EventListener<Boolean, Void>, NetworkContract.View {

    private NetworkContract.Presenter presenter;

    private PollHandler handler;
    /**
     * Delay in milliseconds before the next poll; it stays 0 until scheduleRecheck is called, so
     * until then polls follow one another with no delay.
     */
    private long pollInterval;
    private NetworkChangeReceiver receiver;
    private CustomAlertDialog dialog;
    private Context appContext;



    @Override
    public long getStatsWindow() {
        // Returns the last delay given to scheduleRecheck, so the stats window and the poll period
        // are always the same value.
        return pollInterval;
    }

    @Override
    public void onEvent(int what, Boolean data, Void extra) {
        // Each event becomes a runnable posted to the poll handler, so event work runs in order
        // with the polls on that handler's thread rather than inside the EventBus call.
        Runnable task = null;
        // Event ids are the ones registered in registerListeners()
        switch (what) {
            case 2:
                task = RestoreNetworkTask.create(this);
                break;
            case 3:
                task = NetworkTypeTask.create(this);
                break;
            case 5:
                task = PowerStateTask.create(this, data);
                break;
            case 1:
                // Event 1 acts only when its data is true; false, like an unknown id, posts
                // nothing, and a null data here throws on unboxing.
                if (!data) {
                    break;
                }
                task = StopNetTask.create(this);
                break;
            default:
                // Not handled.
        }

        if (task != null) {
            handler.post(task);
        }
    }

    @Override
    public void scheduleRecheck(long delay) {
        pollInterval = delay;
    }

    @Override
    public void showTrafficWarning(int action, boolean totalAlert) {
        Logger.logDebug("NetworkService", "processTrafficExceeded warnType=" + action);
        // Nothing happens unless the matching stored flag was set, and the flag is cleared even
        // for an unknown action, so repeated calls for the same limit do nothing until it is set
        // again. Action 1 cuts mobile data and offers reconnection, 2 cuts it silently, and 3 only
        // asks whether to cut it.
        if (consumeTrafficFlag(totalAlert)) {
            switch (action) {
                case 1:
                    NetworkUtils.disableMobileData(appContext);
                    showReConnectNetworkDialog(totalAlert);
                    break;
                case 2:
                    NetworkUtils.disableMobileData(appContext);
                    break;
                case 3:
                    showDisconnectNetworkDialog(totalAlert);
                    break;
                default:
                    break;
            }
        }

    }


    @Override
    public Context getContext() {
        return this;
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        com.brilanor.appmaster.base.utils.Logger.log("NetworkService");
        // The presenter object itself is handed out as the binder, so it must implement IBinder or
        // binding fails with a ClassCastException.
        return (IBinder) presenter;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        com.brilanor.appmaster.base.utils.Logger.log("NetworkService");
        appContext = this.getApplicationContext();
        // The handler binds to the thread running onCreate, which is the main thread for a
        // service, so all polls and event tasks run there.
        handler = new PollHandler();
        presenter = new NetworkServicePresenter(this);

        // Sent after the presenter is built, because handling it calls into the presenter; this
        // first message starts the loop that PollHandler keeps re-queuing.
        handler.sendEmptyMessage(PollHandler.MSG_UPDATE_STATS);

        registerListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        com.brilanor.appmaster.base.utils.Logger.log("NetworkService");

        unregisterListeners();
        dismissDialog();
        handler.removeCallbacksAndMessages(null);
        // Listeners and the pending poll are removed first, so no event, broadcast or poll can
        // reach the presenter while its store is being closed.
        presenter.closeDataStore();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // Below API 18 the service goes foreground directly. From API 18 it also starts
        // KeepAliveService, which takes and then drops the same notification id, -1001. Both
        // branches use an empty Notification.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(-1001,
                    new Notification());
        } else {
            startService(new Intent(this, KeepAliveService.class));
            startForeground(-1001,
                    new Notification());
        }
        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again, possibly with a null intent.
        return Service.START_STICKY;
    }

    /**
     * This method and the next three each forward one event straight to the matching presenter
     * call.
     */
    void stopNetIfNeeded() {
        presenter.onStopNetIfNeeded();
    }

    void networkTypeChanged() {
        presenter.onNetworkTypeChanged();
    }

    void restoreNetwork() {
        presenter.onRestoreNetwork();
    }


    void powerStateChanged(Boolean powerOn) {
        presenter.onPowerStateChanged(powerOn);
    }

    /**
     * The dialog and which arguments match DialogInterface.OnClickListener and are not used. If
     * enabling mobile data reports failure, the data usage settings screen opens so the user can
     * change it there.
     */
    void restoreMobileData(DialogInterface dialog, int which) {
        if (!NetworkUtils.enableMobileData(appContext)) {
            NetworkUtils.openDataUsageSettings(appContext);
        }
    }
    /**
     * If disableMobileData fails, the data usage settings screen opens instead.
     */
    void stopMobileData(DialogInterface dialog, int which){
        if(!NetworkUtils.disableMobileData(appContext)) {
            NetworkUtils.openDataUsageSettings(appContext);
        }
    }

    private void showDisconnectNetworkDialog(boolean isTotal) {
        com.brilanor.appmaster.base.utils.Logger.logDebug("NetworkService", "showDisconnectNetworkDialog ");
        // Any dialog already showing is dismissed first, so only one traffic dialog is open and
        // the field points at it. isTotal picks the total-limit message over the alert-threshold
        // one, and with cancel disabled and BACK swallowed, only a button closes it.
        dismissDialog();
        {
            dialog = new CustomAlertDialog.
                    Builder(appContext).
                    setTitle(R.string.app_name).
                    setMessage(isTotal ? R.string.traffic_exceed_total_not_stop : R.string.traffic_exceed_alert_not_stop).
                    setPositiveButton(R.string.traffic_alert_not_stop_net_sure, StopNetClickListener.create(this)).
                    setNegativeButton(R.string.common_continue, null).
                    setSystemWindow(true).
                    setCancelable(false).
                    setOnKeyListener(DisconnectKeyListener.getInstance()).
                    create();
            dialog.show();
        }
    }

    private void showReConnectNetworkDialog(boolean isTotal) {
        com.brilanor.appmaster.base.utils.Logger.logDebug("NetworkService", "showReConnectNetworkDialog ");
        // Follows the same pattern as the disconnect dialog but runs after mobile data was already
        // cut; its positive button uses ReconnectClickListener.
        dismissDialog();
        {
            dialog = new CustomAlertDialog.Builder(appContext).
                    setTitle(R.string.app_name).
                    setMessage(isTotal ? R.string.traffic_exceed_total_stop_net : R.string.traffic_exceed_alert_stop_net).
                    setPositiveButton(R.string.traffic_alert_stop_net_sure, ReconnectClickListener.create(this)).
                    setNegativeButton(R.string.common_sure, null).
                    setSystemWindow(true).
                    setCancelable(false).
                    setOnKeyListener(ReconnectKeyListener.getInstance()).
                    create();
            dialog.show();
        }
    }

    /**
     * 读取标志
     */
    private boolean consumeTrafficFlag(boolean isTotal) {
        // Reads and clears in one step: with the total flag true, the first call returns true and
        // stores false, so a second call returns false. isTotal picks the total-limit flag;
        // otherwise the alert-threshold flag is used.
        boolean isTrafficExceeded;
        if (isTotal) {
            isTrafficExceeded = TrafficSettings.getInstance().isTrafficOverDialogShow();
            TrafficSettings.getInstance().setTrafficOverDialogShow(false);
        } else {
            isTrafficExceeded = TrafficSettings.getInstance().isTrafficOverAlertDialogShow();
            TrafficSettings.getInstance().setTrafficOverAlertDialogShow(false);
        }
        return isTrafficExceeded;
    }

    /**
     * The EventBus ids must match the cases in onEvent, and unregisterListeners undoes each
     * registration made here.
     */
    private void registerListeners() {
        DynamicScreenReceiver.getInstance().register(appContext);
        DynamicBootReceiver.getInstance().register(appContext);
        DynamicConnectivityChangeReceiver.getInstance().register(appContext);
        EventBus.getInstance().subscribe(1, this);
        EventBus.getInstance().subscribe(2, this);
        EventBus.getInstance().subscribe(3, this);
        EventBus.getInstance().subscribe(5, this);
        receiver = new NetworkChangeReceiver();
        registerReceiver(receiver, new IntentFilter(NetServiceReceiver.networkServiceAction));
    }

    private void unregisterListeners() {
        DynamicScreenReceiver.getInstance().unregister();
        DynamicBootReceiver.getInstance().unregister();
        DynamicConnectivityChangeReceiver.getInstance().unregister();
        EventBus.getInstance().unsubscribe(1, this);
        EventBus.getInstance().unsubscribe(2, this);
        EventBus.getInstance().unsubscribe(3, this);
        EventBus.getInstance().unsubscribe(5, this);
        // unregisterReceiver throws for a receiver that is not registered, so this must run only
        // after registerListeners.
        unregisterReceiver(receiver);
        receiver = null;
    }

    private void dismissDialog() {
        // Clearing the field makes later calls a no-op until a new dialog is shown.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 流量统计更新
     */
    class PollHandler extends Handler {

        private static final int MSG_UPDATE_STATS = 1;

        @Override
        public void handleMessage(Message msg) {
            // Every message refreshes stats, but only MSG_UPDATE_STATS re-queues itself after
            // pollInterval; with pollInterval 60000, a refresh runs about once a minute until
            // onDestroy removes the pending message.
            presenter.refreshTrafficStats(false);
            if (msg.what == MSG_UPDATE_STATS) {
                handler.sendEmptyMessageDelayed(MSG_UPDATE_STATS, pollInterval);
            }
        }
    }

    class NetworkChangeReceiver extends NetServiceReceiver {

        @Override
        protected void handleIntent(Intent intent) {
            // A broadcast with the network-service action forces an extra refresh without changing
            // the poll schedule.
            presenter.refreshTrafficStats(false);
        }
    }

    /**
     * 前台请求
     */
    public static class KeepAliveService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Enters the foreground with the same id, -1001, that NetworkService uses, then leaves
            // it, removing the notification, and stops itself within the same call.
            this.startForeground(-1001,
                    new Notification());
            this.stopForeground(true);
            this.stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }
}
