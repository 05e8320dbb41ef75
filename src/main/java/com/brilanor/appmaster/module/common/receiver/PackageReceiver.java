/*
 * Keeps per-uid traffic blocking in step with package installs and removals. A removal that is not
 * part of a replace unblocks the uid for mobile and Wi-Fi on a background thread and drops the
 * package from the forbidden and frozen app lists. A fresh install, with traffic saving on, blocks
 * the new uid per the new-app default switches. Either path notifies TrafficDataManager only when
 * the blocked lists changed.
 */
package com.brilanor.appmaster.module.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;
import com.brilanor.appmaster.module.traffic.network.TrafficDataManager;
import com.brilanor.appmaster.module.traffic.settings.TrafficPreferences;
import com.brilanor.appmaster.module.traffic.settings.TrafficSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听安装应用和删除应用的广播
 */
public class PackageReceiver extends BroadcastReceiver {
    private static final String TAG = "PackageReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Uri.parse(intent.getDataString()).getScheme().equals("package")) {
            Logger.logDebug(TAG, "Intent scheme was not 'package'");
            return;
        }
        // -123 is the fallback when the broadcast carries no uid.
        final int uid = intent.getIntExtra("android.intent.extra.UID", -123);
        final String pkgName = intent.getData().getSchemeSpecificPart();
        Logger.logDebug(TAG, "intent=" + intent.getAction() + " uid=" + uid + " pkgname=" + pkgName);
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            // A replace sends a removal then an add; checking EXTRA_REPLACING keeps an update from
            // clearing or resetting the app's settings.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // The preference writes run on the thread pool so onReceive does not wait on them.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                    	List<Integer> uids = new ArrayList<Integer>(1);
                    	uids.add(uid);
                        boolean removed = TrafficPreferences.getInstance().unblockMobileUids(uids);
                        // The non-short-circuit |= makes sure unblockWifiUids runs even when
                        // unblockMobileUids returned true; listeners are told when either call changed
                        // anything.
                        removed |= TrafficPreferences.getInstance().unblockWifiUids(uids); 
                        if(removed) {
                        	TrafficDataManager.onPackagesChanged(CcmtApplication.getContext());
                        }
						return null;
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // These list removals run straight away on the receiver thread and do not wait for
                // the background unblock to finish.
                CommonConfigureModel.getInstance().removeForbitApp(pkgName);
                CommonConfigureModel.getInstance().removeFreezedApp(pkgName);
            }
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {// 安装应用
            // 更新此应用的流量限制信息
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                // The install path acts only when traffic saving is on and the new package holds
                // the INTERNET permission.
                PackageManager pm = context.getPackageManager();
                if (TrafficSettings.getInstance().isTrafficSaveSwitch()) {
                    if (pm.checkPermission(android.Manifest.permission.INTERNET, pkgName) == PackageManager.PERMISSION_GRANTED) {
                        // A set default switch means the network is not allowed for new apps: with
                        // the Wi-Fi switch on and the mobile switch off, wifiAllowed is false and
                        // mobileAllowed true, so only blockWifiUids runs.
                        final boolean wifiAllowed = !TrafficSettings.getInstance().isTrafficNewAppDefaultWifiSwitcher();
                        final boolean mobileAllowed = !TrafficSettings.getInstance().isTrafficNewAppDefaultMobileSwitcher();
                        Logger.logDebug(TAG, "add package=" + pkgName + " wifi=" + wifiAllowed + " mobile=" + mobileAllowed);
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) { 
                            	final List<Integer> uids = new ArrayList<Integer>(1);
                                uids.add(uid);
                            	// Stays false when neither network is blocked or neither block
                            	// call reports a change, and then no notification is sent.
                            	boolean updated = false;
                                if (!mobileAllowed) {
                                	updated |= TrafficPreferences.getInstance().blockMobileUids(uids);
                                }
                                if (!wifiAllowed) {
                                	updated |= TrafficPreferences.getInstance().blockWifiUids(uids);
                                }
                                if(updated) {
                                	TrafficDataManager.onPackagesChanged(CcmtApplication.getContext());
                                }
                                return null;
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }
    }
}
