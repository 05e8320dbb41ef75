/*
 * Application that keeps itself in a static field on creation, so code without a Context can reach
 * the application Context. It then refreshes the app-info model and registers the package receiver
 * at startup.
 */
package com.brilanor.appmaster.application;

import android.app.Application;
import android.content.Context;

import com.brilanor.appmaster.module.common.appinfomrg.AppInfoModel;
import com.brilanor.appmaster.module.common.receiver.DynamicPackageReceiver;

/**
 * The application: holds the process-wide instance that models and utils reach their Context by.
 */
public class CcmtApplication extends Application {

    private static CcmtApplication instance;

    public static CcmtApplication getInstance() {
        return instance;
    }

    /**
     * Valid only once onCreate has run; before that, instance is null and this call throws
     * NullPointerException.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        // Assigned before anything else, so the refresh and register calls below can already use
        // getContext().
        instance = this;
        super.onCreate();
        AppInfoModel.getInstance().refresh();
        DynamicPackageReceiver.getInstance().register(this);
    }
}
