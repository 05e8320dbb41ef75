/*
 * Reads device and app state for display: SIM status, running processes and services, installed
 * packages with their system or INTERNET-permission status, and memory, storage and CPU load as
 * fractions clamped to 0.1–0.99. Memory and telephony lookups use the application context from
 * CcmtApplication rather than a caller's context. CPU load comes from two /proc/stat snapshots
 * that readCpuTimes takes around a pause in getCpuUsage, and total memory on old releases is read
 * from /proc/meminfo. Root presence is checked once when the class loads and is cached for
 * isRooted.
 */
package com.brilanor.appmaster.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brilanor.appmaster.application.CcmtApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SystemInfoUtils {

    /**
     * Each path is only checked for existence, and any one being present counts as root.
     */
    private static final String[] SU_PATHS = {"/system/xbin/su",
            "/system/sbin/su", "/system/bin/su", "/su/bin/su"};

    private static DecimalFormat sizeFormat = new DecimalFormat("0.0");
    /**
     * Set once by the static block below, so an su binary added or removed later is not seen until
     * the class loads in a new process.
     */
    private static boolean isRooted;

    static
    {
        isRooted = hasRootBinary();
    }

    /**
     * Null or empty text gives 0, and anything else goes straight to Long.parseLong.
     */
    private static long parseLongSafe(String value) {
        return TextUtils.isEmpty(value)?0:Long.parseLong(value);
    }

    /**
     * Returns "unknown" when the telephony service can't be fetched or reports no ID.
     */
    public static String getSimSubscriberId(){
        String id = "unknown";

        TelephonyManager manager = getTelephonyManager();
        if(manager != null){
            id = manager.getSubscriberId();
        }

        if(TextUtils.isEmpty(id)){
            id = "unknown";
        }

        return id;
    }

    /**
     * The thresholds are strict, so exactly 1024 stays in bytes as "1024.0B", while 1536 gives
     * "1.5KB"; zero and negative sizes give "0B".
     */
    public static String formatSize(float size){
        String result = "0B";
        if(size > 1024f*1024*1024){
            result = sizeFormat.format(size/(1024f*1024*1024)) + "GB";
        }else if(size > 1024*1024){
            result = sizeFormat.format(size/(1024f*1024)) + "MB";
        }else if(size > 1024){
            result = sizeFormat.format(size/1024f) + "KB";
        }else if(size > 0){
            result = sizeFormat.format(size) + "B";
        }

        return result;
    }

    /**
     * Matches this process's pid against the running app processes and returns null when none
     * matches.
     */
    public static String getCurrentProcessName(Context context) {
        String processName = null;
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == pid) {
                processName = processInfo.processName;
                return processName;
            }
        }
        return processName;
    }

    public static List<PackageInfo> getInstalledPackages(PackageManager packageManager){
        return packageManager.getInstalledPackages(PackageManager.GET_PERMISSIONS);
    }

    /**
     * Only the first 100 running services are searched, and any exception yields false.
     */
    public static boolean isServiceRunning(Context context,String className){
        boolean result = false;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> serviceInfos = manager.getRunningServices(100);
            for(int i=0; i<serviceInfos.size(); i++){
                if(serviceInfos.get(i).service.getClassName().equals(className)){
                    result = true;
                    break;
                }
            }
        } catch (Exception e) {}

        return result;
    }

    /**
     * Counts both preinstalled apps and updated system apps, unlike isSystemPackage, which tests
     * FLAG_SYSTEM alone.
     */
    public static boolean isSystemApp(PackageInfo pInfo) {
        return ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                || (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    /**
     * Asks the package manager whether INTERNET is granted to the package, not whether pInfo
     * merely lists it as requested.
     */
    public static boolean hasInternetPermission(PackageInfo pInfo, PackageManager packageManager) {
        return packageManager.checkPermission("android.permission.INTERNET",
            pInfo.packageName) == PackageManager.PERMISSION_GRANTED;
    }

    public static List<PackageInfo> getInternetApps(PackageManager packageManager) {
        List<PackageInfo> res = new ArrayList<PackageInfo>();

        List<PackageInfo> infos = getInstalledPackages(packageManager);

        for(PackageInfo pInfo : infos){
            if(hasInternetPermission(pInfo,packageManager)){
                res.add(pInfo);
            }
        }

        return res;
    }

    /**
     * Only an unknown or absent SIM counts as not ready, so other states, such as a locked SIM,
     * return true; a missing telephony service reads as unknown.
     */
    public static boolean isSimReady() {
        boolean ready = true;
        TelephonyManager manager = getTelephonyManager();
        int state = TelephonyManager.SIM_STATE_UNKNOWN;
        if(manager != null){
            state = manager.getSimState();
        }

        if(state == TelephonyManager.SIM_STATE_UNKNOWN || state == TelephonyManager.SIM_STATE_ABSENT){
            ready = false;
        }

        return ready;
    }

    /**
     * An unknown package logs the exception and returns false.
     */
    public static boolean isSystemPackage(Context context, String targetPackage) {
        boolean result = true;
        PackageManager pm = context.getPackageManager();
        try {
            result = ((pm.getPackageInfo(targetPackage, 0).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    public static float getMemoryUsage(){
        ActivityManager activityManager = (ActivityManager)CcmtApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        long residualMemory = info.availMem;
        // MemoryInfo.totalMem is used above SDK 16, and older releases fall back to /proc/meminfo.
        long totalMemory = Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN ? info.totalMem
                : getTotalMemory();
        // The used share is rounded to two decimals, so 3 GB used of 4 GB gives 0.75; a zero total
        // from a failed meminfo read makes the quotient negative infinity, and the clamp then
        // returns 0.1.
        float usage = Math.round((totalMemory - residualMemory) *1.0f/totalMemory*100)/100f;
        if(usage<0.1f){
            usage = 0.1f;
        }else if(usage > 0.99f){
            usage = 0.99f;
        }
        return usage;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the system uninstall prompt, and
     * the other flag keeps that prompt out of recent tasks.
     */
    public static void uninstallPackage(Context context,String packName){
        Uri uri = Uri.parse("package:"+packName);
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, uri);
        int flags = 0;
        flags |= Intent.FLAG_ACTIVITY_NEW_TASK;
        flags |= Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS;
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    //获取内外存已用比例
    public static float getStorageUsage(){
        // Adds the total and free bytes of the data directory and primary external storage before
        // dividing, so 32 GB free of 128 GB combined gives 0.75; getFreeSpace counts all free
        // blocks, not only those usable by this app.
        long total,residualMemory;
        File rootFile = Environment.getDataDirectory();
        File sdFile = Environment.getExternalStorageDirectory();
        long rootTotal = rootFile.getTotalSpace();
        long sdTotal = sdFile.getTotalSpace();
        long rootFree = rootFile.getFreeSpace();
        long sdFree = sdFile.getFreeSpace();
        total = (rootTotal+sdTotal);
        residualMemory = (rootFree+sdFree);
        float usage = Math.round((total - residualMemory) *1.0f/total*100)/100f;
        if (usage<0.1f){
            usage = 0.1f;
        }else if (usage > 0.99f){
            usage = 0.99f;
        }
        return usage;
    }

    /**
     * The first line of /proc/meminfo holds the total in kB as its second field, and multiplying
     * by 1024 gives bytes like totalMem; any failure returns 0.
     */
    private static long getTotalMemory() {
        long totalMemory = 0;
        try{
            String load;
            FileReader reader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(reader);
            load = bufferedReader.readLine();
            bufferedReader.close();
            String[] array = load.split("\\s+");
            totalMemory = Long.parseLong(array[1])*1024;
        }catch(Exception e){
        }
        return totalMemory;
    }
    public static float  getCpuUsage(){
        // Blocks the calling thread for about 666 ms between the two snapshots, so the result is
        // the load over that window.
        long[] res = readCpuTimes();
        try {
            Thread.sleep(666);
        } catch (Exception e) {
        }
        long[] res2 = readCpuTimes();

        // Index 0 holds total ticks and index 1 holds idle ticks, as returned by readCpuTimes.
        long totalDiff = res2[0] - res[0];
        long idleDiff = res2[1] - res[1];
        // Usage is rounded to two decimals, e.g. 600 busy ticks of 1000 gives 0.6; if no ticks
        // passed between reads or /proc/stat could not be read, totalDiff is 0, the quotient is
        // NaN, Math.round makes it 0 and the lower clamp gives 0.1.
        float usage = Math.round((totalDiff - idleDiff) *1.0f/totalDiff*100)/100f;
        if(usage<0.1f){
            usage = 0.1f;
        }else if (usage > 0.99f){
            usage = 0.99f;
        }
        return usage;
    }

    private static long[] readCpuTimes() {
        String load = null;
        try{
            FileReader reader = new FileReader("/proc/stat");
            BufferedReader bufferedReader = new BufferedReader(reader);
            load = bufferedReader.readLine();
            bufferedReader.close();
        }catch(Exception e){
            e.printStackTrace();
            // Unreadable, as on releases that deny it: no ticks, so getCpuUsage gives its floor.
            return new long[]{0,0};
        }
        // The first line is the aggregate "cpu" row, and fields 1 to 9 are the user, nice, system,
        // idle, iowait, irq, softirq, steal and guest ticks.
        String[] loads = load.split("\\s+");
        long user = parseLongSafe(loads[1]);
        long nice = parseLongSafe(loads[2]);
        long system = parseLongSafe(loads[3]);
        long idle = parseLongSafe(loads[4]);
        long iowait = parseLongSafe(loads[5]);
        long irq = parseLongSafe(loads[6]);
        long softirq = parseLongSafe(loads[7]);
        long steal = parseLongSafe(loads[8]);
        long guest = parseLongSafe(loads[9]);
        // Only idle is returned on its own, so iowait counts as busy time in getCpuUsage.
        long total = user+nice+system+idle+iowait+irq+softirq+steal+guest;

        return new long[]{total,idle};
    }

    public static boolean isRooted(){
        return isRooted;
    }

    private static boolean hasRootBinary() {
        boolean found = false;
        for (int i = 0; i < SU_PATHS.length; i++) {
            if (new File(SU_PATHS[i]).exists()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns null if the service lookup throws, and callers treat that as no SIM information.
     */
    private static TelephonyManager getTelephonyManager() {
        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = (TelephonyManager) CcmtApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return telephonyManager;
    }
}
