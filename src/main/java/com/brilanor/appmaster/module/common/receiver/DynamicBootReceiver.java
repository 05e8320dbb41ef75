/*
 * Turns boot, quick-boot, storage-mount and shutdown broadcasts into event 5 on the EventBus, with
 * true for everything except shutdown. One shared instance is used: register stores the context
 * and adds two registrations, and unregister removes them through that stored context, so register
 * must come first.
 */
package com.brilanor.appmaster.module.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.common.event.EventBus;

/** 
 * 开机、关机广播监听
 */
public class DynamicBootReceiver extends BroadcastReceiver {
    /**
     * Lazily created by getInstance; each register call adds registrations on top of any earlier
     * ones.
     */
    private static DynamicBootReceiver instance;
    private Context context;
    private IntentFilter intentFilter;

    public static synchronized DynamicBootReceiver getInstance() {
        if (instance == null) {
            instance = new DynamicBootReceiver();
        }
        return instance;
    }
    
    public void register(Context context) {
        this.context = context;
        intentFilter = new IntentFilter();
        // 开机完成的广播
        intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
        // 快速开机的广播
        intentFilter.addAction("android.intent.action.QUICKBOOT_POWERON");
        // 存储挂载的广播: it carries a file: uri, so it needs a filter with that data scheme
        IntentFilter mountFilter = new IntentFilter("android.intent.action.MEDIA_MOUNTED");
        // Without this data scheme a mount broadcast, which carries a file: uri, would not match
        // the filter.
        mountFilter.addDataScheme("file");
        context.registerReceiver(this, mountFilter);
        //关机广播
        intentFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
        //设置优先级
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        intentFilter.addCategory("android.intent.category.DEFAULT");
        this.context.registerReceiver(this, intentFilter);
    }

    /**
     * Unregistering removes the receiver from both filters, since Android drops every registration
     * of a receiver at once; a null intentFilter makes a repeat call or a call before register do
     * nothing.
     */
    public void unregister() {
        if (intentFilter != null) {
            this.context.unregisterReceiver(this);
            context = null;
            intentFilter = null;
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.logDebug("DynamicBootReceiver", action);
        // Any action other than shutdown, including a storage mount, posts true.
        if (Intent.ACTION_SHUTDOWN.equals(action)) {
            EventBus.getInstance().post(5, false, null);
        } else {
            EventBus.getInstance().post(5, true, null);
        }
    }
}
