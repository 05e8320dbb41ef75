/*
 * Copies the usage-data access permission check flag from a main-process action broadcast into
 * CommonConfigureModel; broadcasts with other actions are ignored.
 */
package com.brilanor.appmaster.module.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;

public class MainProcessBrodcostReceiver extends BroadcastReceiver {
    
    protected void updateUsagePermission(Intent intent){
        // The hasExtra check means a broadcast without the extra leaves the stored setting as it
        // was instead of overwriting it with the false default.
        if(intent.hasExtra("tag_check_usagedata_access_permission")){
            boolean check = intent.getBooleanExtra("tag_check_usagedata_access_permission", false);
            CommonConfigureModel.getInstance().setCheckUsagedataAccessPermission(check);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.safecenter.zhiyoo.MAIN_PROCESS_ACTION".equals(intent.getAction())) {
            Logger.logDebug("MainProcessBrodcostReceiver", "");
            
            updateUsagePermission(intent);
        }
    }

}
