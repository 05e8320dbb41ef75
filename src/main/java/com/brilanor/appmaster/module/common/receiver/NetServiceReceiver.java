/*
 * Passes broadcasts that carry the network service action to handleIntent and ignores all others.
 */
package com.brilanor.appmaster.module.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilanor.appmaster.base.utils.Logger;

/**
 * 接收网络服务广播, 由子类处理具体内容.
 */
public class NetServiceReceiver extends BroadcastReceiver {


    public static String networkServiceAction = "com.zhiyoo.safecenter.NETWORK_SERVICE_ACTION";

    /**
     * Does nothing here, so a broadcast reaching this class directly has no effect beyond the log.
     */
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (networkServiceAction.equals(intent.getAction())) {
            Logger.logDebug("NetServiceBrodcostReceiver", "");
            handleIntent(intent);
        }
    }

}
