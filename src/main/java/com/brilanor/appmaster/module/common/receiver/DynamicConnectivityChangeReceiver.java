/*
 * Forwards network connectivity changes as event 3 and hotspot state changes as event 4 on the
 * EventBus, with no extra payload. Code shares one instance through getInstance; register keeps
 * the context it was given, and unregister uses that context to unregister, then clears it so a
 * second unregister is skipped.
 */
package com.brilanor.appmaster.module.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.common.event.EventBus;

/** 
 * 1.网络连接
 * 2.移动热点状态变化
 */
public class DynamicConnectivityChangeReceiver extends BroadcastReceiver {
    private static DynamicConnectivityChangeReceiver instance;
    private Context context;
    private IntentFilter intentFilter;

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public static synchronized DynamicConnectivityChangeReceiver getInstance() {
        if (instance == null) {
            instance = new DynamicConnectivityChangeReceiver();
        }
        return instance;
    }
    
    public void register(Context context) {
        Logger.log("DynamicConnectivityChangeReceiver");
        this.context = context;
        intentFilter = new IntentFilter();
        //网络切换
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // 移动热点状态变化
        intentFilter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        this.context.registerReceiver(this, intentFilter);
    }

    /**
     * The intentFilter null check means unregister before register, or twice in a row, only logs
     * and does nothing else.
     */
    public void unregister() {
        Logger.log("DynamicConnectivityChangeReceiver");
        if (intentFilter != null) {
            this.context.unregisterReceiver(this);
            context = null;
            intentFilter = null;
        }
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions reaching this receiver fall through both branches and post nothing.
        if(intent != null) {
            Logger.logDebug("DynamicConnectivityChangeReceiver", " intent =" + intent.getAction());
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                EventBus.getInstance().post(3, null, null);
            }else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
                EventBus.getInstance().post(4, null, null);
            }
        }
    }
}
