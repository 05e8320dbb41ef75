/*
 * Measures per-app traffic by keeping a per-UID byte baseline and charging each refresh's growth
 * to the current network type, and serves the stored data over the INetwork binder interface. Byte
 * counts come from /proc/uid_stat, else TrafficStats before API 23, else
 * /proc/net/xt_qtaguid/stats or NetworkStatsManager. The baseline is saved to a file keyed by boot
 * time, so it survives a process restart. The View receives warnings and recheck requests;
 * TrafficSettings and the data store hold the switch, totals and plan settings. It also sets daily
 * alarms and a delayed mobile-data stop, which a later restore undoes.
 */
package com.brilanor.appmaster.module.traffic.service;

import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;

import traffic.network.remote.service.aidl.INetwork;

import com.brilanor.appmaster.base.utils.DateRangeUtils;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.base.utils.NetworkUtils;
import com.brilanor.appmaster.base.utils.SerialUtils;
import com.brilanor.appmaster.base.utils.SystemInfoUtils;
import com.brilanor.appmaster.module.traffic.settings.TrafficSettings;
import com.brilanor.appmaster.module.traffic.service.data.TrafficDataService;
import com.brilanor.appmaster.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficPackageInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.storage.TrafficPackageStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class NetworkServicePresenter extends INetwork.Stub implements NetworkContract.Presenter {
    /**
     * Last per-UID byte totals, keyed by the UID as a string, which the next refresh subtracts;
     * static, so it is shared by every instance in the process, and null until loaded or
     * collected.
     */
    private static Map<String, Long> uidSnapshot;
    private Runnable stopNetRunnable;
    private Handler handler;
    private NetworkContract.View view;
    /**
     * ConnectivityManager network type that new bytes are charged to; -1 means no network, and in
     * that state refreshes that aren't forced do nothing.
     */
    private int netType = -1;
    private TrafficDao dataStore;
    /**
     * Set once a delayed stop has been handled and cleared only by onRestoreNetwork, so repeated
     * onStopNetIfNeeded calls between the two do nothing.
     */
    private boolean stopScheduled;
    private Context context;

    NetworkServicePresenter(NetworkContract.View view) {
        this.view = view;
        this.context = view.getContext();
        this.dataStore = new TrafficDataService();
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a thread that has one; the stop runnable is posted to it.
        this.handler = new Handler();
        this.stopNetRunnable = StopNetRunnable.create(this);
        // init runs last because it uses the context, data store and view set above.
        init();
    }

    /**
     * A UID missing from a map counts as 0, so a UID seen in only one of two snapshots yields its
     * full value or a negative delta.
     */
    private long getBytesFromMap(String uid, Map<String, Long> map) {
        Long value = map.get(uid);
        return value == null ? 0 : value;
    }

    /**
     * Returns one entry per app from getInternetApps, in that order: the stored record when the
     * package has one, else an empty record. Stored records for packages not in that list are
     * dropped, and when the input holds a package twice the later record wins.
     */
    private List<TrafficInfoEntity> mergeInstalledPackages(List<TrafficInfoEntity> from) {
        Map<String, TrafficInfoEntity> uidMap = new ArrayMap<>();
        List<TrafficInfoEntity> results = new ArrayList<>();
        for (TrafficInfoEntity temp : from) {
            uidMap.put(temp.getPkgName(), temp);
        }

        List<PackageInfo> packageInfos = SystemInfoUtils.getInternetApps(context.getPackageManager());
        if (packageInfos != null && packageInfos.size() > 0) {
            for (PackageInfo info : packageInfos) {
                if (info != null && !TextUtils.isEmpty(info.packageName)) {
                    if (uidMap.containsKey(info.packageName)) {
                        results.add(uidMap.get(info.packageName));
                    } else {
                        TrafficInfoEntity entity = new TrafficInfoEntity(info.packageName);
                        results.add(entity);
                    }
                }
            }
        }
        return results;
    }

    private void saveSnapshot(Map<String, Long> map) {
        SerialUtils.writeObject(map, getSnapshotFile());
    }

    /**
     * Alert limit is a percentage of the plan total; for example a total of 1,000,000 and a
     * limit of 80 warns once 800,000 are used.
     */
    private void updateTrafficAlerts(long mobileExpend, long wifiExpend) {
        boolean on = TrafficSettings.getInstance().isTrafficSaveSwitch();
        AutoSaveSettingInfoEntity setting = dataStore.getAutoSaveSetting();
        long totalTraffic = dataStore.getPackage(1).getTrafficTotal();
        long usedTraffic = dataStore.getUsedTraffic(1);

        Logger.logDebug("NetworkServicePresenter", "updateTrafficComboData mobileExpend=" + mobileExpend
                + "  wifiExpend=" + wifiExpend + " netType=" + netType + " isOnOff=" + on
                + "  surpassWarn.isOnOff=" + setting.isTrafficOverAlertEnable()
                + "  totalTraffic=" + totalTraffic);

        // Only mobile growth gates the warnings; the Wi-Fi figure is just logged. Package type 1
        // is the one refreshTrafficStats pairs with the mobile totals.
        if (mobileExpend > 0 && totalTraffic > 0 && on && setting.isTrafficOverAlertEnable()) {
            Logger.logDebug("NetworkServicePresenter", "updateTrafficComboData usedTraffic="
                    + usedTraffic + "  totalTraffic=" + totalTraffic);
            // Example: a total of 1,000,000, 950,000 used and a limit of 80 give a warning with
            // the exceeded flag false, and since 950,000 is at least 900,000 but under the total,
            // a five-minute recheck follows.
            if (usedTraffic >= (totalTraffic * setting.getTrafficOverAlertLimit() / 100.0f)) {
                view.showTrafficWarning(setting.getTrafficOverAlertTrafficHintType(), usedTraffic >= totalTraffic);
            }
            if (usedTraffic < totalTraffic && usedTraffic >= (totalTraffic * 0.9f)) {
                view.scheduleRecheck(DateUtils.MINUTE_IN_MILLIS * 5);
            }
        }

        // Runs whatever the switch says; with no plan total set, a used amount of 0 already meets
        // the total of 0, so a ten-minute recheck is asked for on each call.
        if (usedTraffic >= totalTraffic) {
            view.scheduleRecheck(DateUtils.MINUTE_IN_MILLIS * 10);
        }
    }

    @RequiresApi(api = 23)
    private boolean collectNetworkStats(Map<String, Long> map) {
        NetworkStatsManager manager = (NetworkStatsManager) context.getSystemService(Context.NETWORK_STATS_SERVICE);
        // The start is the last successful query time; if it lies in the future, as after the
        // clock is set back, the query instead covers one stats window before now.
        long lastMark = TrafficSettings.getInstance().getStasTrafficTime();
        long now = System.currentTimeMillis();
        if (lastMark > now) {
            lastMark = now - view.getStatsWindow();
        }

        try {
            // Mobile queries need the subscriber ID, and other types get an empty ID; a failed
            // query is caught and the map keeps whatever it already held.
            NetworkStats stats = manager.querySummary(netType, getSubscriberId(netType), lastMark, now);
            NetworkStats.Bucket skb = new NetworkStats.Bucket();
            // Reads a bucket before checking hasNextBucket, so an empty result still reads one
            // zeroed bucket, which the zero check then drops. A UID has several buckets (state,
            // tag, metered); they are summed.
            do {
                stats.getNextBucket(skb);
                long total = skb.getRxBytes() + skb.getTxBytes();
                if (total != 0) {
                    String uid = String.valueOf(skb.getUid());
                    map.put(uid, getBytesFromMap(uid, map) + total);
                }
            } while (stats.hasNextBucket());
            stats.close();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logDebug("NetworkServicePresenter", " e=" + e.toString());
        }
        // Success here means more than one UID has an entry.
        return map.size() > 1;
    }

    /**
     * Sums receive and send bytes per UID over the untagged rows (the file has several per UID);
     * the fields are taken at split indexes 3, 5 and 7.
     */
    private boolean readQtaguidStats(Map<String, Long> map) {
        try {
            File file = new File("/proc/net/xt_qtaguid/stats");
            if (file.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                // skip the header line
                reader.readLine();

                long totalBytes;
                long sumBytes;
                String body;
                while ((body = reader.readLine()) != null) {
                    String[] body2 = body.split(" ");
                    // Rows with a tag repeat bytes already counted in the untagged (0x0) rows.
                    if (!"0x0".equals(body2[2])) {
                        continue;
                    }
                    String lUid = body2[3];
                    long download = Long.parseLong(body2[5]);
                    long upload = Long.parseLong(body2[7]);
                    Long count = map.get(lUid);
                    sumBytes = download + upload;

                    if (count == null) {
                        map.put(lUid, sumBytes);
                    } else {
                        totalBytes = sumBytes + count.longValue();
                        map.put(lUid, Long.valueOf(totalBytes));
                    }
                }
                // An unreadable or malformed row ends the read through the catch below; entries
                // added up to that point stay in the map.
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map.size() > 1;
    }

    private String getSubscriberId(int network) {
        if (network == ConnectivityManager.TYPE_MOBILE) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSubscriberId();
        }

        return "";
    }

    private void init() {
        // netType is read first because the API 23 stats query in loadSnapshot uses it; the stats
        // start time moves to now only after the baseline is taken, so the next query covers just
        // the time since then.
        this.netType = NetworkUtils.getNetworkType(context.getApplicationContext());
        loadSnapshot();
        deleteOldTraffic();
        refreshAlarms();
        this.view.scheduleRecheck(DateUtils.MINUTE_IN_MILLIS * 10);
        TrafficSettings.getInstance().setStasTrafficTime(System.currentTimeMillis());
    }

    private void deleteOldTraffic() {
        Logger.logDebug("NetworkServicePresenter", "deleteOldTraffic ");
        dataStore.deleteTrafficOlderThan(-2, 1);
    }

    private static String snapshotKey;

    // Boot time in tenths of a second, so one snapshot file per boot; taken once per process,
    // since clock jitter or a clock change would move it.
    private String getSnapshotKey() {
        if (snapshotKey == null) {
            // Example: a wall clock of 10,000,500 ms with 500 ms since boot gives a boot time of
            // 10,000,000 ms and the key 100000.
            snapshotKey = String.valueOf((System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 100);
        }
        return snapshotKey;
    }

    private File getSnapshotFile() {
        File file = context.getFilesDir();
        File file2 = new File(file, "Network");
        if (!file2.exists()) {
            // Creates the Network folder under the app files directory on first use.
            file2.mkdirs();
        }
        return new File(file2, getSnapshotKey());
    }

    private void loadSnapshot() {
        File file = getSnapshotFile();
        // A saved baseline for this boot is reused, so bytes counted before a process restart are
        // not charged again; a file that reads back as null leaves the baseline as it was.
        if (file.exists()) {
            Object value = SerialUtils.readObject(file);
            if (value != null) {
                uidSnapshot = (Map<String, Long>) value;
            }
        } else {
            // With no file for this boot key, every file in the folder is deleted and a fresh
            // baseline is taken and saved, so the first refresh counts only traffic from now on.
            File file1 = file.getParentFile();
            File[] array = file1.listFiles();
            if (array != null) {
                for (File file3 : array) {
                    file3.delete();
                }
            }
            uidSnapshot = collectUidTraffic();
            saveSnapshot(uidSnapshot);
        }
    }

    private Map<String, Long> collectUidTraffic() {
        // Sources are tried in order: /proc/uid_stat when it exists, else TrafficStats for each
        // internet app before API 23, else the API 23 path.
        Map<String, Long> map = readUidStatFiles();
        if (map == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                map = new TreeMap<>();
                List<PackageInfo> pis = SystemInfoUtils.getInternetApps(context.getPackageManager());
                for (PackageInfo pi : pis) {
                    // Apps sharing a UID write the same key with the same totals, so the map ends
                    // with one entry per UID.
                    final int uid = pi.applicationInfo.uid;
                    final long upload = TrafficStats.getUidRxBytes(uid);
                    final long download = TrafficStats.getUidTxBytes(uid);
                    final long total = upload + download;
                    map.put(String.valueOf(uid), total);
                }
            } else {
                map = collectUidTrafficApi23();
            }
        }
        return map;
    }

    /**
     * NetworkStats results are only used when qtaguid gives no data; on success the start time
     * moves to now, so the next query covers only the new interval, which is added to the last
     * snapshot to keep the counters cumulative.
     */
    @RequiresApi(api = 23)
    private Map<String, Long> collectUidTrafficApi23() {
        TreeMap<String, Long> map = new TreeMap<>();
        if (!readQtaguidStats(map)) {
            boolean res = collectNetworkStats(map);
            if (res) {
                if (uidSnapshot != null) {
                    for (Map.Entry<String, Long> entry : uidSnapshot.entrySet()) {
                        map.put(entry.getKey(), getBytesFromMap(entry.getKey(), map) + entry.getValue());
                    }
                }
                TrafficSettings.getInstance().setStasTrafficTime(System.currentTimeMillis());
            } else {
                // With no data from either source, a broadcast limited to this app's own package
                // asks for the usage data access check.
                requestUsageAccess();
            }
        }
        return map;
    }

    private void requestUsageAccess() {
        Intent intent = new Intent("com.safecenter.zhiyoo.MAIN_PROCESS_ACTION");
        intent.setPackage(context.getPackageName());
        intent.putExtra("tag_check_usagedata_access_permission", true);
        context.sendBroadcast(intent);
    }

    private Map<String, Long> readUidStatFiles() {
        File file = new File("/proc/uid_stat/");
        // Returning null rather than an empty map is what makes collectUidTraffic fall back to the
        // other sources.
        if (!file.exists()) {
            return null;
        }
        Map<String, Long> map = new TreeMap<>();
        File[] file2 = file.listFiles();
        // Each entry is a folder named by UID holding tcp_rcv and tcp_snd; up to 16 characters are
        // read from each and trimmed before parsing.
        for (File file1 : file2) {
            String uid = file1.getName();
            try {
                File file3 = new File(file1, "tcp_rcv");
                File file4 = new File(file1, "tcp_snd");
                FileReader reader = new FileReader(file3);
                char[] body = new char[16];
                int length = reader.read(body);
                long upload = Long.parseLong(new String(body, 0, length).trim());
                reader.close();

                reader = new FileReader(file4);
                body = new char[16];
                length = reader.read(body);
                long download = Long.parseLong(new String(body, 0, length).trim());
                reader.close();

                map.put(uid, Long.valueOf(download + upload));
            } catch (Exception e) {
                // A UID whose files can't be read or parsed is left out, and the remaining UIDs
                // are still collected.
                e.printStackTrace();
            }
        }

        return map;
    }

    @Override
    public TrafficPackageInfoEntity getTrafficPackage(int type) {
        return dataStore.getPackage(type);
    }

    @Override
    public List<TrafficInfoEntity> queryTrafficInfos(long startTime, long endTime) {
        // Stored rows for the range are merged with the installed internet apps, so apps without
        // traffic still appear, with empty records.
        List<TrafficInfoEntity> list = dataStore.getTrafficBetween(startTime, endTime);
        list = mergeInstalledPackages(list);
        return list;
    }

    @Override
    public List<TrafficInfoEntity> queryAppTraffic(String pkg, int type) {
        return dataStore.getTrafficByApp(pkg, type);
    }

    @Override
    public void saveAutoSaveSetting(AutoSaveSettingInfoEntity info) {
        Logger.logDebug("NetworkServicePresenter", "info=" + info.toString());
        dataStore.saveAutoSaveSetting(info);
        refreshAlarms();
    }

    @Override
    public void saveTrafficPackage(TrafficPackageInfoEntity info) {
        dataStore.savePackageInfo(info);
    }

    @Override
    public void setAutoSaveEnabled(boolean on) {
        Logger.logDebug("NetworkServicePresenter", "status=" + on);
        // Alarms are rebuilt only when the switch actually changes; the value is stored either
        // way.
        if (on != TrafficSettings.getInstance().isTrafficSaveSwitch()) {
            TrafficSettings.getInstance().setTrafficSaveSwitch(on);
            refreshAlarms();
        } else {
            TrafficSettings.getInstance().setTrafficSaveSwitch(on);
        }
    }

    @Override
    public boolean isReady() {
        boolean res = TrafficSettings.getInstance().isTrafficSaveSwitch();
        Logger.logDebug("NetworkServicePresenter", "status=" + res);
        return res;
    }

    @Override
    public long getTrafficSummary(int type) {
        // When the stored plan period is no longer valid, a forced refresh runs first so the
        // returned total includes the latest bytes.
        if (!TrafficPackageStore.getInstance().isTrafficPeriodValid(type)) {
            refreshTrafficStats(true);
        }
        return dataStore.getUsedTraffic(type);
    }

    @Override
    public AutoSaveSettingInfoEntity getAutoSaveSetting() {
        AutoSaveSettingInfoEntity res = dataStore.getAutoSaveSetting();
        Logger.logDebug("NetworkServicePresenter", "info=" + res.toString());
        return res;
    }

    @Override
    public synchronized void refreshTrafficStats(boolean forced) {
        Logger.logDebug("NetworkServicePresenter", "");
        // A forced run with no network still stores a row for each app with growth, but with
        // neither mobile nor Wi-Fi bytes set, and it keeps the baseline, so those bytes are
        // charged on the next run that has a network.
        if (forced || netType != -1) {
            List<PackageInfo> pis = SystemInfoUtils.getInternetApps(context.getPackageManager());
            Map<String, Long> curUidSnapshot = collectUidTraffic();
            long totalWifi = 0;
            long totalMobile = 0;
            // A UID shared by several packages is charged once, to the first of them.
            java.util.Set<String> charged = new java.util.HashSet<>();
            for (PackageInfo pi : pis) {
                String uid = String.valueOf(pi.applicationInfo.uid);
                if (!charged.add(uid)) {
                    continue;
                }
                String pkg = pi.packageName;
                TrafficInfoEntity info = new TrafficInfoEntity(pkg);
                long value = 0;
                if (uidSnapshot != null) {
                    long begin = getBytesFromMap(uid, uidSnapshot);
                    long end = getBytesFromMap(uid, curUidSnapshot);
                    // Example: a baseline of 1,000 and a current count of 1,500 charge 500 bytes;
                    // with no baseline at all, the whole current count is charged.
                    value = end - begin;
                } else {
                    value = getBytesFromMap(uid, curUidSnapshot);
                }
                // A failed read or a counter reset gives a negative delta, which charges nothing.
                value = Math.max(value, 0);
                if (netType == ConnectivityManager.TYPE_MOBILE) {
                    totalMobile += value;
                    info.setTrafficMobile(value);
                }
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    totalWifi += value;
                    info.setTrafficWifi(value);
                }
                info.setTrafficTime(DateRangeUtils.getCurrentDate());
                info.setSystemApp(SystemInfoUtils.isSystemApp(pi));
                if (value > 0) {
                    dataStore.insertTrafficInfo(info);
                }
            }
            // The snapshot moves forward even for skipped packages so bytes are never counted
            // twice; offline it stays, so the bytes are charged to the next network.
            if (netType != -1) {
                uidSnapshot = curUidSnapshot;
                saveSnapshot(curUidSnapshot);
            }
            // Type 1 holds mobile and type 2 Wi-Fi use; this run's totals are added to the stored
            // figures and written to the settings before the alerts are checked.
            TrafficSettings.getInstance().setTrafficUsedMobile(dataStore.getUsedTraffic(1) + totalMobile);
            TrafficSettings.getInstance().setTrafficUsedWifi(dataStore.getUsedTraffic(2) + totalWifi);
            updateTrafficAlerts(totalMobile, totalWifi);
        }
    }

    public void refreshAlarms() {
        boolean on = TrafficSettings.getInstance().isTrafficSaveSwitch();
        AutoSaveSettingInfoEntity alarm = dataStore.getAutoSaveSetting();
        Logger.logDebug("NetworkServicePresenter", "switchstatus=" + on
                + "starttime=" + alarm.getTimezoneDisableNetWorkStart()
                + " endtime=" + alarm.getTimezoneDisableNetWorkEnd());
        if (on && alarm.isTimezoneDisableNetworkEnable()) {
            // parseTimeRange turns the start and end settings into two alarm times; if it returns
            // null, nothing is scheduled and any earlier alarms stay as they were.
            long[] args = AutoSaveSettingInfoEntity.parseTimeRange(alarm.getTimezoneDisableNetWorkStart(), alarm.getTimezoneDisableNetWorkEnd());
            if (args != null) {
                // Request code 256 is set from the start setting and 512 from the end setting, and
                // each repeats daily from its time.
                TrafficAlarms.setAlarm(context, args[0], 256);
                TrafficAlarms.setAlarm(context, args[1], 512);
            }
        } else {
            TrafficAlarms.cancelAlarm(context, 256);
            TrafficAlarms.cancelAlarm(context, 512);
        }
    }

    @Override
    public void deleteTrafficPackage(int type) {
        dataStore.deletePackage(type);
    }

    @Override
    public void onPowerStateChanged(boolean on) {
        Logger.log("NetworkServicePresenter");
        if (!on) {
            // Only a change to off triggers a refresh, charged to netType as it stands.
            refreshTrafficStats(false);
        }
    }

    @Override
    public void closeDataStore() {
        dataStore.close();
    }

    @Override
    public void onNetworkTypeChanged() {
        int type = NetworkUtils.getNetworkType(context.getApplicationContext());
        Logger.logDebug("NetworkServicePresenter", " curtype=" + type + " oldtype=" + netType);
        // The refresh runs before netType is updated, so bytes since the last refresh are charged
        // to the network they were used on; a change to -1 is charged to the old type, while a
        // call when already at -1 refreshes nothing.
        if (type != netType || type == -1) {
            refreshTrafficStats(false);
            netType = type;
        }
    }

    @Override
    public void onStopNetIfNeeded() {
        Logger.log("NetworkServicePresenter");
        boolean on = TrafficSettings.getInstance().isTrafficSaveSwitch();
        AutoSaveSettingInfoEntity alarm = dataStore.getAutoSaveSetting();
        // Acts only on the first call after a restore; the current mobile-data state is saved so
        // onRestoreNetwork knows whether to turn it back on.
        if (alarm.isLockDisableNetworkEnable() && on && !stopScheduled) {
            stopScheduled = true;
            boolean mobileStatus = NetworkUtils.isMobileDataEnabled(context);
            TrafficSettings.getInstance().setLockScreenMobileStatus(mobileStatus);
            Logger.logDebug("NetworkService", "stopnet if need");
            if (mobileStatus) {
                Logger.logDebug("NetworkService", "post delay mStopNetRunnable  mobileStatus=" + TrafficSettings.getInstance().isLockScreenMobileStatus() + " wifiStatus=" + TrafficSettings.getInstance().isLockScreenWifiStatus());
                // After the configured number of minutes the runnable calls stopNet on this
                // handler's thread, unless onRestoreNetwork removes it first.
                handler.postDelayed(stopNetRunnable, DateUtils.MINUTE_IN_MILLIS * alarm.getLockDisableNetWorkTimeLength());
            } else {
                // With mobile data already off there is nothing to stop, so any pending stop is
                // dropped.
                handler.removeCallbacks(stopNetRunnable);
            }
        }
    }

    @Override
    public void onRestoreNetwork() {
        Logger.log("NetworkServicePresenter");
        boolean on = TrafficSettings.getInstance().isTrafficSaveSwitch();
        AutoSaveSettingInfoEntity alarm = dataStore.getAutoSaveSetting();
        if (alarm.isLockDisableNetworkEnable() && on) {
            // Clearing the flag lets the next onStopNetIfNeeded schedule again; the pending stop
            // is cancelled, and mobile data is re-enabled only if it was on when the stop was set
            // up.
            stopScheduled = false;
            handler.removeCallbacks(stopNetRunnable);
            boolean mobileSatus = TrafficSettings.getInstance().isLockScreenMobileStatus();
            Logger.logDebug("NetworkService", "restore mobileStatus=" + TrafficSettings.getInstance().isLockScreenMobileStatus() + " wifiStatus=" + TrafficSettings.getInstance().isLockScreenWifiStatus());
            if (mobileSatus) {
                NetworkUtils.enableMobileData(context);
            }
        }
    }

    void stopNet() {
        // Called only from StopNetRunnable, after the delay posted in onStopNetIfNeeded.
        NetworkUtils.disableMobileData(context.getApplicationContext());
    }
}
