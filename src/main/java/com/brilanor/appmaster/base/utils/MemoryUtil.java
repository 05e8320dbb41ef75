/*
 * Reports available and total RAM in bytes as the array {avail, total}. Available memory comes
 * from ActivityManager. Total memory comes from MemoryInfo.totalMem on API 16 and later, and
 * otherwise from parsing the first line of /proc/meminfo, which gives 0 when parsing fails.
 */
package com.brilanor.appmaster.base.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

public class MemoryUtil {

    private static long readTotalMemoryFromProc() {
        long memSize = 0;
        BufferedReader br = null;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            br = new BufferedReader(fr, 8192);
            String memoryLine = br.readLine();
            // This expects a first line like "MemTotal:  2048000 kB". Stripping the label, the
            // spaces and "kB" leaves "2048000", and multiplying by 1024 gives 2097152000 bytes.
            String subMemoryLine = memoryLine.replace("MemTotal:", "");
            String total = subMemoryLine.replace(" ", "");
            total = total.replace("kB", "");
            memSize = Long.parseLong(total) * 1024;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try so it is reached on both the success and exception paths; br
        // is still null if /proc/meminfo could not be opened.
        CloseUtils.close(br);
        return memSize;
    }

    public static long[] getMemoryInfo(Context c) {
        ActivityManager activityManager = (ActivityManager) c
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long availMem = memoryInfo.availMem;

        long totalMem = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            totalMem = memoryInfo.totalMem;
        } else {
            totalMem = readTotalMemoryFromProc();
        }
        return new long[]{availMem, totalMem};
    }
}
