/*
 * Builds a per-package battery usage table that is shared through one lazily created instance. The
 * first register schedules a load on queue 2. When the system battery stats service is available,
 * the load estimates each uid's power from CPU time per speed step, partial wake locks, mobile
 * bytes, Wi-Fi running time and sensor time; otherwise it uses the CPU times of running processes.
 * Power not tied to a known app accumulates in one "other" entry. Readers, checked against thread
 * 0, block in awaitInit until the load ends, and the last unregister cancels a pending load and
 * clears the table.
 */
package com.brilanor.appmaster.module.battery.model;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryStats;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;
import android.util.Log;
import android.util.SparseArray;

import com.android.internal.app.IBatteryStats;
import com.brilanor.appmaster.R;
import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.battery.model.entity.AppBatteryInfo;
import com.brilanor.appmaster.module.battery.model.stats.BatteryServiceFetcher;
import com.brilanor.appmaster.module.battery.model.stats.BatteryStatsProxy;
import com.brilanor.appmaster.module.battery.model.stats.PowerCalculator;
import com.brilanor.appmaster.module.battery.model.stats.PowerProfileProxy;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoModel;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;
import com.brilanor.appmaster.module.common.appinfomrg.registry.AppInfoRegistry;
import com.brilanor.appmaster.module.common.processes.entity.ProcessInfo;
import com.brilanor.appmaster.module.common.processes.tasks.ProcessManager;
import com.brilanor.appmaster.module.common.event.TaskScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 读取电池app数据
 */
public class BatteryModel {

    /**
     * Application context, used for strings, drawables and the sensor service, and to skip this
     * app's own package.
     */
    private final Context context;
    /**
     * This flag and the latch are replaced on each first register. awaitInit and isInitialized
     * read the current pair, so neither may be called before the first register.
     */
    private AtomicBoolean initialized;
    private CountDownLatch initLatch;
    private Runnable initTask;
    /**
     * Keyed by package name, plus the fixed key "other" for unattributed power. The load on queue
     * 2 writes it, and readers reach it through awaitInit.
     */
    private ArrayMap<String, AppBatteryInfo> usageByKey;
    /**
     * A load starts when this set goes from empty to non-empty, and teardown happens when it
     * empties again. Registering the same context twice counts once.
     */
    private Set<Context> contexts;

    private BatteryModel() {
        context = CcmtApplication.getContext();
        usageByKey = new ArrayMap<>();
        contexts = new ArraySet<>();
    }

    public static BatteryModel getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 一些非app的耗电归类，属于other
     */
    private void addOtherUsage(double cost) {
        // Adds cost to the single "other" entry and creates it with the default icon on first use.
        // For example, calls with 3.0 and then 2.5 leave it at 5.5.
        String tag = context.getString(R.string.common_others);
        AppBatteryInfo root = usageByKey.get("other");
        if (root == null) {//new 一个other出来
            root = new AppBatteryInfo(tag, AppBatteryInfo.PowerConsumer.OTHER, ContextCompat.getDrawable(context, R.drawable.default_app_icon));
        }
        root.setPower(root.getPower() + cost);
        usageByKey.put("other", root);
    }

    private void collectFromStats(IBatteryStats batteryStats) {
        BatteryStatsProxy stats;
        stats = PowerCalculator.fromStats(batteryStats);
        // When fromStats gives null, nothing is collected, not even the "other" entry.
        if (stats != null) {
            PowerProfileProxy powerProfile = new PowerProfileProxy(context);
            accumulateUsage(stats, powerProfile);
        }
    }

    /**
     * 计算耗电的核心算法
     * getTotalTimeLocked  获取锁定时间
     */
    private void accumulateUsage(BatteryStatsProxy stats, PowerProfileProxy profile) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        double totalPower = 0.0;
        // The base power for each CPU speed step is read by step index.
        int numSpeedSteps = profile.getNumSpeedSteps();
        // Each speed step gets its own "cpu.active" base power.
        double[] powerCpuNormal = new double[numSpeedSteps];
        long[] cpuSpeedStepTimes = new long[numSpeedSteps];
        for (int p = 0; p < numSpeedSteps; p++) {
            powerCpuNormal[p] = profile.getAveragePower("cpu.active", p);
        }

        // Per-byte cost of mobile traffic, multiplied later by each uid's received plus sent
        // bytes.
        double averageCostPerByte = PowerCalculator.estimateCostPerByte(profile, stats);
        // Battery realtime in microseconds, since elapsed milliseconds are multiplied by 1000.
        // Timer totals below use the same unit and are divided by 1000 to get milliseconds.
        long rawRealtime = stats.computeBatteryRealtime(SystemClock.elapsedRealtime() * 1000, 0);
        long totalWakelockMs = 0;

        SparseArray<? extends BatteryStats.Uid> uidStats = stats.getUidStats();
        final int NU = uidStats.size();
        for (int ui = 0; ui < NU; ui++) {
            BatteryStats.Uid u = uidStats.valueAt(ui);

            double p = 0;
            long cpuTime = 0; // in ms
            long cpuFgTime = 0; // in ms
            long gpsTime = 0; // in ms

            double highestCpuPower = 0;
            String highestProcessName = null;
            Map<String, ? extends BatteryStats.Uid.Proc> processStats = u.getProcessStats();
            if (processStats.size() > 0) {
                // Process CPU time
                for (Map.Entry<String, ? extends BatteryStats.Uid.Proc> ent : processStats.entrySet()) {
                    BatteryStats.Uid.Proc ps = ent.getValue();
                    long userTime = ps.getUserTime(0);
                    long systemTime = ps.getSystemTime(0);
                    cpuFgTime += ps.getForegroundTime(0) * 10; // convert to millis
                    final long costValue = (userTime + systemTime) * 10; // convert to millis

                    int totalTimeAtSpeeds = 0;
                    // Get the total first
                    for (int step = 0; step < numSpeedSteps; step++) {
                        // This array is shared across processes and is overwritten for each one.
                        cpuSpeedStepTimes[step] = getTimeAtCpuSpeedStep(ps, step);
                        totalTimeAtSpeeds = (int) (totalTimeAtSpeeds + cpuSpeedStepTimes[step]);
                    }
                    if (totalTimeAtSpeeds == 0) {
                        // Guards the division below. When no step time is recorded, every ratio is
                        // 0, so the process adds no CPU power, although its CPU time still counts.
                        totalTimeAtSpeeds = 1;
                    }
                    // Then compute the ratio of time spent at each speed
                    double processPower = 0;
                    // Example: costValue 50 ms with step times 30 and 10 gives ratios 0.75 and
                    // 0.25, so processPower is 37.5 times step-0 power plus 12.5 times step-1
                    // power.
                    for (int step = 0; step < numSpeedSteps; step++) {
                        double ratio = (double) cpuSpeedStepTimes[step] / totalTimeAtSpeeds;
                        processPower += ratio * costValue * powerCpuNormal[step];
                    }
                    cpuTime += costValue;
                    p += processPower;
                    // 记录耗电最高的进程，以 "*" 开头的进程名不参与比较
                    if (highestProcessName == null || highestProcessName.startsWith("*")) {
                        highestProcessName = ent.getKey();
                        highestCpuPower = processPower;
                    } else if (highestCpuPower < processPower && !ent.getKey().startsWith("*")) {
                        highestProcessName = ent.getKey();
                        highestCpuPower = processPower;
                    }
                }
            }
            // Foreground time can exceed user plus system time, so cpuTime is raised to at least
            // cpuFgTime.
            if (cpuFgTime > cpuTime) {
                cpuTime = cpuFgTime;
            }
            // Only the CPU term is scaled here; each later term divides by 1000 on its own. For
            // example, 50 ms at power P becomes 0.05 P.
            p /= 1000;

            // Process wake lock usage
            long wakelockTime = 0;
            Map<String, ? extends BatteryStats.Uid.Wakelock> wakelockStats = u.getWakelockStats();
            for (Map.Entry<String, ? extends BatteryStats.Uid.Wakelock> wakelockEntry : wakelockStats.entrySet()) {
                BatteryStats.Uid.Wakelock wakelock = wakelockEntry.getValue();
                // Only partial wake locks are counted.
                BatteryStats.Timer timer = wakelock.getWakeTime(BatteryStats.WAKE_TYPE_PARTIAL);
                if (timer != null) {
                    wakelockTime += timer.getTotalTimeLocked(rawRealtime, 0);
                }
            }
            wakelockTime /= 1000;
            totalWakelockMs += wakelockTime;
            // Add cost of holding a wake lock
            p += (wakelockTime * profile.getAveragePower("cpu.awake")) / 1000;

            final long mobileRx = u.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_RX_DATA, 0);
            final long mobileTx = u.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_TX_DATA, 0);
            final long mobileData = mobileRx + mobileTx;
            // Example: 1,000 bytes received and 500 sent add 1,500 times the per-byte cost.
            p += mobileData * averageCostPerByte;

            long wifiRunningTime = 0;
            try {
                // Looked up by reflection. On any failure, including a missing method, the value
                // stays 0 and is only logged; on success it is converted to milliseconds.
                wifiRunningTime =
                        (Long) u.getClass().getMethod
                                ("getWifiRunningTime", long.class, int.class)
                                .invoke(u, rawRealtime, 0) / 1000;
            } catch (Exception e) {
                Log.i("BatteryModel", e.getMessage(), e);
            }
            p += (wifiRunningTime * profile.getAveragePower("wifi.on")) / 1000;

            //传感器耗电
            SparseArray<? extends BatteryStats.Uid.Sensor> sensorStats = u.getSensorStats();
            for (int si = 0; si < sensorStats.size(); si++) {
                BatteryStats.Uid.Sensor sens = sensorStats.valueAt(si);
                final int sensorHandle = sens.getHandle();
                long sensorTime = sens.getSensorTime().getTotalTimeLocked(rawRealtime, 0) / 1000;//耗电时间
                double sensorPower;
                switch (sensorHandle) {
                    case BatteryStats.Uid.Sensor.GPS:
                        sensorPower = profile.getAveragePower("gps.on");
                        // GPS uses the profile's gps.on power, and gpsTime keeps the time of the
                        // last GPS entry.
                        gpsTime = sensorTime;
                        break;
                    default:
                        // Other sensors use the declared power of the device's sensor with that
                        // handle; unknown handles add nothing.
                        sensorPower = 0;
                        // If several device sensors share the handle, the last match wins.
                        for (Sensor sensor : sensorManager.getSensorList(Sensor.TYPE_ALL)) {
                            if (sensor.getHandle() == sensorHandle) {
                                sensorPower = sensor.getPower();
                            }
                        }
                        break;
                }
                // Example: 4000 ms at a sensor power of 1.5 adds 6.
                p += (sensorPower * sensorTime) / 1000;
            }

            // Add the app to the list if it is consuming power
            int uid = u.getUid();
            // For a uid shared by several apps, only the first AppInfo receives the power.
            List<AppInfo> appInfos = AppInfoModel.getInstance().getAppInfosByUid(uid);
            AppInfo appInfo = null;
            if (appInfos != null && appInfos.size() > 0) {
                appInfo = appInfos.get(0);
            }
            // A uid with power but no known app goes to totalPower. A known app with zero power is
            // not listed and adds 0 there. A later uid that maps to the same package replaces the
            // earlier entry.
            if (p != 0 && appInfo != null) {
                AppBatteryInfo item = AppInfoRegistry.BatteryInfoFactory.create(appInfo);
                item.setBackgroundTime(cpuTime);
                item.setWakeLockTime(wakelockTime);
                item.setForegroundTime(cpuFgTime);
                item.setWifiTime(wifiRunningTime);
                item.setPower(p);
                // This app's own entry is left out, and its power is added neither to the table
                // nor to "other".
                if (item != null && !context.getPackageName().equals(item.getPackageName())) {
                    usageByKey.put(appInfo.getPackageName(), item);
                }
            } else {
                //所有没有找到对应应用的耗电情况，都往other上加
                totalPower += p;
            }
        }

        // 未被任何应用覆盖的 CPU 唤醒耗电，目前没有归属对象，不会计入
        AppBatteryInfo uncoveredItem = null;
        if (uncoveredItem != null) {
            final long totalUncoveredCpuMills = stats.computeBatteryUptime(SystemClock.uptimeMillis() * 1000, 0) / 1000
                    - (stats.getScreenOnTime(SystemClock.elapsedRealtime(), 0) / 1000 + totalWakelockMs);
            if (totalUncoveredCpuMills > 0) {
                double cpuErrorPower = (totalUncoveredCpuMills * profile.getAveragePower("cpu.awake")) / 1000;
                uncoveredItem.setScreenTime(totalUncoveredCpuMills + uncoveredItem.getScreenTime());
                uncoveredItem.setPower(uncoveredItem.getPower() + cpuErrorPower);
            }
        }
        //添加other用户进程的耗电
        addOtherUsage(totalPower);
    }

    private void awaitInit() {
        Logger.logDebug("BatteryModel", " isDataInited=" + initialized.get());
        // After a finished load this returns at once; otherwise it blocks until initialize counts
        // down. On interruption it logs and returns, and the caller then reads whatever the table
        // holds.
        if (!initialized.get()) {//init代码是否被执行
            try {
                initLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Logger.logDebug("BatteryModel", " e=" + e);
            }
        }
    }

    /**
     * 从batterystats读取使用情况
     */
    private void loadUsage() {
        IBatteryStats batteryStats = BatteryServiceFetcher.getBatteryStatsService();
        // The stats service is preferred; when it cannot be obtained, the process-based estimate
        // is used instead.
        if (batteryStats == null) {
            loadFromProcesses();
        } else {
            collectFromStats(batteryStats);
        }
    }

    private void loadFromProcesses() {
        List<ProcessInfo> processInfos = ProcessManager.getRunningProcesses();
        for (ProcessInfo processInfo : processInfos) {
            // The summed CPU times stand in for power. Several processes of one package add into
            // one entry; for example, 40 and 60 give 100.
            long power = processInfo.getChildSystemTime() + processInfo.getChildUserTime()
                    + processInfo.getUserTime() + processInfo.getSystemTime();//耗电
            AppInfo appInfo = AppInfoModel.getInstance().getAppInfo(processInfo.getPkgName());
            if (appInfo != null) {
                if (!context.getPackageName().equals(appInfo.getPackageName())) {
                    String key = appInfo.getPackageName();
                    AppBatteryInfo item = usageByKey.get(appInfo.getPackageName());
                    if (item == null) {
                        item = AppInfoRegistry.BatteryInfoFactory.create(appInfo);
                    }
                    item.setPower(power + item.getPower());
                    usageByKey.put(key, item);
                }
            } else {
                // A process with no known app adds its time to "other".
                addOtherUsage(power);
            }
        }
    }


    /**
     * 根据耗电类型获取对应 耗电app的集合
     */
    public List<AppBatteryInfo> getUsageByType(AppBatteryInfo.PowerConsumer type) {
        // Blocks until the load ends, then returns a new list of the matching entries. Asking for
        // OTHER includes the "other" entry.
        TaskScheduler.checkThread(0);
        awaitInit();
        ArrayList<AppBatteryInfo> results = new ArrayList<>();
        for (AppBatteryInfo info : usageByKey.values()) {
            if (info.getConsumer() == type) {
                results.add(info);
            }
        }
        return results;
    }

    /**
     * Register to this model. If first context to register, the model will kick off an initializing
     * task.
     *
     * @param context
     */
    public void register(Context context) {
        TaskScheduler.checkThread(0);
        // Only the first context starts a load; later contexts share the one already scheduled.
        if (contexts.isEmpty()) {
            initialized = new AtomicBoolean(false);
            initLatch = new CountDownLatch(1);
            // initTask is kept so unregister can cancel the same Runnable; it releases this
            // register's flag and latch, not those of a later register.
            final AtomicBoolean flag = initialized;
            final CountDownLatch latch = initLatch;
            initTask = () -> initialize(flag, latch);
            // The load runs on queue 2, away from the thread-0 readers that wait on the latch.
            TaskScheduler.schedule(2, initTask);
        }
        contexts.add(context);
    }

    /**
     * 将指定包名的应用标记为受保护
     *
     * @param pkgName
     */
    public void markExcluded(String pkgName) {
        // Flags an entry that is already loaded. An unknown package is ignored, and the flag is
        // lost when the table is cleared.
        AppBatteryInfo item = usageByKey.get(pkgName);
        if (item != null) {
            item.protectedApp = true;
        }
    }

    /**
     * 获取所有的
     */
    public List<AppBatteryInfo> getAllUsage() {
        TaskScheduler.checkThread(0);
        awaitInit();
        // Returns a new list, so the caller keeps it even after the table is cleared.
        return new ArrayList<>(usageByKey.values());
    }

    /**
     * Unregister from this model. If last context unregisters, the model will cancel all IO
     * threaded tasks.
     *
     * @param context
     */
    public void unregister(Context context) {
        TaskScheduler.checkThread(0);
        contexts.remove(context);
        if (contexts.isEmpty()) {
            // Cancels the load of this cycle if it has not started yet.
            TaskScheduler.cancel(2, initTask);
            // Cleared on queue 2, after a load that has already started there.
            TaskScheduler.schedule(2, usageByKey::clear);
        }
    }

    public boolean isInitialized() {
        // Reads the flag of the latest register cycle.
        return initialized.get();
    }

    /**
     * Initialization task
     */
    void initialize(AtomicBoolean initialized, CountDownLatch initLatch) {
        try {
            loadUsage();
        } finally {
            // Set in finally so waiters are released even if the load throws, in which case the
            // table may be partial.
            initialized.set(true);
            initLatch.countDown();
        }
    }

    /**
     * Hidden member of older releases; 0 where the device has no such member.
     */
    private static long getTimeAtCpuSpeedStep(BatteryStats.Uid.Proc ps, int step) {
        try {
            // The 0 matches the which argument passed to the other stats getters.
            return (Long) ps.getClass().getMethod("getTimeAtCpuSpeedStep", int.class, int.class).invoke(ps, step, 0);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * 单例，安全的单例Instance
     */
    private static class SingletonHolder {

        /**
         * Created on the first getInstance call, when the holder class is initialized.
         */
        private static BatteryModel instance = new BatteryModel();
    }
}
