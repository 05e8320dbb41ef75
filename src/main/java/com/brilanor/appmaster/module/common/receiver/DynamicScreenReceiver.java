/*
 * Reports screen on and off as event 1 and unlock as event 2 on the EventBus. The boolean payload
 * is true when the screen turns off and false when it turns on. One shared instance is registered
 * through register, which keeps the context that unregister later uses to unregister it.
 */
package com.brilanor.appmaster.module.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.brilanor.appmaster.module.common.event.EventBus;

/** 
 * 1.屏幕的亮灭
 * 2.用户解锁
 */
public class DynamicScreenReceiver extends BroadcastReceiver {
    private static DynamicScreenReceiver instance;
    private Context context;
    private IntentFilter intentFilter;

    public static synchronized DynamicScreenReceiver getInstance() {
        if (instance == null) {
            instance = new DynamicScreenReceiver();
        }
        return instance;
    }
    
    public void register(Context context) {
        this.context = context;
        intentFilter = new IntentFilter();
        // 屏幕亮起时的广播
        intentFilter.addAction("android.intent.action.SCREEN_ON");
        // 屏幕熄灭时的广播
        intentFilter.addAction("android.intent.action.SCREEN_OFF");
        // 用户解锁的广播
        intentFilter.addAction("android.intent.action.USER_PRESENT");
        this.context.registerReceiver(this, intentFilter);
    }

    /**
     * Clearing intentFilter marks the instance as unregistered, so a repeated call does nothing.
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
    	// Actions other than the three registered ones fall through without posting.
    	if(intent != null){
    	    String action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                EventBus.getInstance().post(1, false, null);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                EventBus.getInstance().post(1, true, null);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                EventBus.getInstance().post(2,  null, null);
            }
        }
    }

}
