/*
 * Keeps two broadcast PendingIntents for the daily traffic alarms and sets or cancels them through
 * AlarmManager, choosing one by request code.
 */
package com.brilanor.appmaster.module.traffic.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.base.utils.Logger;

class TrafficAlarms {
    /**
     * Built once when the class loads; index 0 goes with request code 256 and index 1 with 512,
     * and each intent carries its code as an extra.
     */
    private static PendingIntent[] alarmIntents;

    static {
        registerAlarmIntents();
    }

    private static void registerAlarmIntents() {
        Logger.logDebug("NetworkService", "init");
        alarmIntents = new PendingIntent[2];
        Intent intent = new Intent();
        intent.setAction("com.zhiyoo.safecentwr.TRAFFICALARMRECEIVER");
        intent.putExtra("traffic_intent_type", 256);
        intent.setPackage(CcmtApplication.getContext().getPackageName());
        // FLAG_CANCEL_CURRENT replaces any matching PendingIntent left from before, and setPackage
        // limits delivery to this app; loading the class needs the application context to exist
        // already.
        alarmIntents[0] = PendingIntent.getBroadcast(CcmtApplication.getContext(), 256, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Intent alarm = new Intent();
        alarm.setAction("com.zhiyoo.safecentwr.TRAFFICALARMRECEIVER");
        alarm.putExtra("traffic_intent_type", 512);
        alarm.setPackage(CcmtApplication.getContext().getPackageName());
        alarmIntents[1] = PendingIntent.getBroadcast(CcmtApplication.getContext(), 512, alarm,
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }


    public static void cancelAlarm(Context context, int REQUEST_ID) {
        Logger.logDebug("NetworkService", " requestCode=" + REQUEST_ID);
        // Any code other than 256 selects index 1, so only 256 and 512 map to distinct alarms.
        int pos = REQUEST_ID == 256 ? 0 : 1;
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(alarmIntents[pos]);
    }


    public static void setAlarm(Context context, long milliSeconds, int REQUEST_ID) {
        Logger.logDebug("NetworkService", " requestCode=" + REQUEST_ID + "  alarm_time=" + DataUtils.formatDate(milliSeconds) + ", " + milliSeconds);
        int pos = REQUEST_ID == 256 ? 0 : 1;
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Setting an alarm with the same PendingIntent replaces the earlier one; it first fires at
        // the given wall-clock time, waking the device, then repeats about once a day.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, milliSeconds, AlarmManager.INTERVAL_DAY, alarmIntents[pos]);
        Logger.logDebug("NetworkService", " reset");
    }
}
