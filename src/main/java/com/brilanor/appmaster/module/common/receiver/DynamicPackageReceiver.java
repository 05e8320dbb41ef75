/*
 * Reports package installs, removals and changes as event 6 on the EventBus, with 1 for added, 2
 * for removed, 3 for changed, and the package name as the payload. getInstance hands out one
 * shared instance; register stores the context and listens on package: uris.
 */
package com.brilanor.appmaster.module.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.common.event.EventBus;

/** 
 * 应用安装、卸载广播监听
 */
public class DynamicPackageReceiver extends BroadcastReceiver {
    private static DynamicPackageReceiver instance;
    private Context context;
    private IntentFilter intentFilter;

    public static synchronized DynamicPackageReceiver getInstance() {
        if (instance == null) {
            instance = new DynamicPackageReceiver();
        }
        return instance;
    }
    
    /**
     * Each call builds a new filter and adds another registration of the same instance.
     */
    public void register(Context context) {  
        Logger.logDebug("DynamicPackageReceiver", "");
        this.context = context;
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_CHANGED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");  
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        //这个必须添加,不然上面的添加监听的动作无效.
        intentFilter.addDataScheme("package");
        this.context.registerReceiver(this, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.logDebug("DynamicPackageReceiver", "");
        // A missing intent, data uri or action ends the call before any event is posted.
        if(intent == null || intent.getData() == null || intent.getAction() == null){
            return;
        }
        // For a uri such as package:com.example.app, the scheme-specific part is com.example.app.
        final String packageName = intent.getData().getSchemeSpecificPart();
        if(packageName == null || packageName.length() == 0){
            return ;
        } 
        // PACKAGE_REPLACED is in the filter but matches none of the branches below, so it posts
        // nothing.
        String action = intent.getAction();
        Logger.logDebug("DynamicPackageReceiver", "action=" + action+" packageName=" + packageName);
        if(Intent.ACTION_PACKAGE_ADDED.equals(action)){//安装应用
            EventBus.getInstance().post(6, 1, packageName);
        }else if(Intent.ACTION_PACKAGE_REMOVED.equals(action)){//卸载应用
            EventBus.getInstance().post(6, 2, packageName);
        }else if(action.equals(Intent.ACTION_PACKAGE_CHANGED)){
            EventBus.getInstance().post(6, 3, packageName);
        }
    }

}
