package com.brilanor.appmaster;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.brilanor.appmaster.base.utils.SystemInfoUtils;
import com.brilanor.appmaster.module.common.event.TaskScheduler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

/** The tests' helpers for the device: its root, su's log, the task queues and the apps' processes. */
public class Device {

    /** An installed app's package info, as the package manager holds it. */
    public static PackageInfo packageInfo(String pkg, String label, int uid, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        return info;
    }

    /** Sets SystemInfoUtils' root finding. */
    public static void setRooted(boolean rooted) {
        // This static stays set across tests, so each test that changes it sets it back.
        ReflectionHelpers.setStaticField(SystemInfoUtils.class, "isRooted", rooted);
    }

    /** The commands that su has logged so far. */
    public static String suLog() {
        try {
            // The file named by SU_LOG reads as empty until su first writes it, so a caller can
            // take its length as an offset beforehand.
            Path log = Paths.get(System.getenv("SU_LOG"));
            return Files.exists(log) ? new String(Files.readAllBytes(log)) : "";
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets task queue 2 and the main thread's timed tasks run until done holds, for 20 s at most. */
    public static void waitFor(BooleanSupplier done) {
        // The deadline is checked before each round, so a condition that never holds fails the
        // test after 20 s.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            TaskScheduler.waitForQueue(2);
            // This moves the main looper's clock 100 ms so that delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the shell command under the app's uid as a process named pkg, once it runs under that name. */
    public static Process startApp(String pkg, int uid, String command) throws Exception {
        // The process runs with real and effective uid and gid set to the app's uid and no extra
        // groups. exec -a names it pkg, as an app process is named.
        Process process = new ProcessBuilder("setpriv", "--reuid=" + uid, "--regid=" + uid, "--clear-groups",
                "bash", "-c", "exec -a " + pkg + " " + command).redirectErrorStream(true).start();
        File cmdline = new File("/proc/" + process.pid() + "/cmdline");
        // Until exec runs, cmdline still shows setpriv. The wait is at most 100 × 20 ms = 2 s, and
        // the process is returned even if the name never shows.
        for (int i = 0; i < 100 && !new String(Files.readAllBytes(cmdline.toPath())).startsWith(pkg); i++) {
            Thread.sleep(20);
        }
        return process;
    }
}
