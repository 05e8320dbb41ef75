/*
 * Runs the speed-up screen, opened from home, over two apps that are installed through the package
 * manager and its added-package broadcast, each kept alive as a sleep process under its own uid.
 * The shadow supplies each pid's memory. settle lets the scan and the speed-up finish on task
 * queues 1 and 2 and on the main looper before any rows are read. tearDown kills the processes and
 * resets the memory table, root and Maps' lock, since each of these outlives a single test.
 */
package com.brilanor.appmaster.module.accele;

import static com.brilanor.appmaster.Device.packageInfo;
import static com.brilanor.appmaster.Device.setRooted;
import static com.brilanor.appmaster.Device.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Debug;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brilanor.appmaster.MainActivity;
import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.module.accele.model.CleanItem;
import com.brilanor.appmaster.module.accele.view.AcceleActivity;
import com.brilanor.appmaster.module.accele.view.LockedLinearItemView;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;
import com.brilanor.appmaster.module.common.event.TaskScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The speed-up screen over a device whose running apps are real processes under app uids, read
 * from /proc as the scan reads them; the activity manager reports their memory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AcceleActivityTest.ShadowProcessMemory.class)
public class AcceleActivityTest {
    /**
     * The tests hand memory to the shadow in kB and expect bytes on screen, so 3 * 1024 kB shows
     * as 3 * MB.
     */
    private static final long MB = 1024 * 1024;

    /** The activity manager's answer for each process's memory (PSS in kB). */
    @Implements(ActivityManager.class)
    public static class ShadowProcessMemory extends ShadowActivityManager {
        /**
         * Keyed by pid; a pid missing from the map reports 0. The map is static, so it is cleared
         * after each test.
         */
        static final Map<Integer, Integer> pssKb = new HashMap<>();

        @Implementation
        protected static IActivityManager getService() {
            IActivityManager service = ShadowActivityManager.getService();
            return (IActivityManager) Proxy.newProxyInstance(IActivityManager.class.getClassLoader(),
                    new Class<?>[] {IActivityManager.class}, (proxy, method, args) -> {
                        if (!method.getName().equals("getProcessMemoryInfo")) {
                            return method.invoke(service, args);
                        }
                        // The pids arrive as the call's first argument, and one MemoryInfo goes
                        // back per pid, in the same order.
                        int[] pids = (int[]) args[0];
                        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
                        for (int i = 0; i < pids.length; i++) {
                            infos[i] = new Debug.MemoryInfo();
                            // The figure goes into otherPss while the other categories stay zero,
                            // so the process's total PSS equals the map's value.
                            infos[i].otherPss = pssKb.getOrDefault(pids[i], 0);
                        }
                        return infos;
                    });
        }
    }

    private final List<Process> processes = new ArrayList<>();
    /**
     * su's commands are expected in this file when the device is rooted; the test without root
     * checks that the file never appears.
     */
    private final File suLog = new File("target/su.log");
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The device's memory, 1 GB free of 4 GB, as Launch also sets it.
        memory.availMem = 1024 * MB;
        memory.totalMem = 4096 * MB;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Deleted first, so each test sees only its own su commands and the file's absence proves
        // that su was not called.
        suLog.delete();
        setRooted(false);
    }

    @After
    public void tearDown() {
        for (Process process : processes) {
            process.destroyForcibly();
        }
        ShadowProcessMemory.pssKb.clear();
        setRooted(false);
        CommonConfigureModel.getInstance().removeAcceleLockedApp("com.example.maps");
    }

    /** Installs an app, as the package manager and its broadcast report it, and starts its process. */
    private void runApp(String pkg, String label, int uid, int pssKb) throws Exception {
        PackageInfo info = packageInfo(pkg, label, uid, 0);
        shadowOf(app.getPackageManager()).installPackage(info);
        // The broadcast reports the new package as a device would, and idling the looper delivers
        // it before the process starts.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();

        // sleep 60 keeps the process alive through the test. startApp returns once /proc shows it
        // under the package's name, or after about 2 s.
        Process process = startApp(pkg, uid, "sleep 60");
        processes.add(process);
        ShadowProcessMemory.pssKb.put((int) process.pid(), pssKb);
    }

    private void settle() {
        // Repeated four times, so that work one step posts to another queue or to the looper also
        // runs; each round lets timed main-thread tasks up to 2 s ahead run.
        for (int i = 0; i < 4; i++) {
            TaskScheduler.waitForQueue(1);
            TaskScheduler.waitForQueue(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    private AcceleActivity openFromHome() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home button's click starts an intent that Robolectric records instead of launching,
        // so the screen is built from that intent here.
        home.findViewById(R.id.home_accele).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        AcceleActivity screen = Robolectric.buildActivity(AcceleActivity.class, intent).setup().get();
        settle();
        return screen;
    }

    /** The app rows on screen, by package. */
    private static Map<String, LockedLinearItemView> rows(AcceleActivity screen) {
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.accele_list);
        // A TreeMap sorts by package, so keySet prints in a fixed order for the string
        // comparisons.
        Map<String, LockedLinearItemView> rows = new TreeMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof LockedLinearItemView) {
                rows.put(((CleanItem) row.getTag()).getPackageName(), (LockedLinearItemView) row);
            }
        }
        return rows;
    }

    /** Taps the row's lock icon. */
    private static void lock(ViewGroup row) {
        for (int i = 0; i < row.getChildCount(); i++) {
            // Clicks every ImageView child, relying on the lock icon being the row's ImageView.
            if (row.getChildAt(i) instanceof ImageView) {
                row.getChildAt(i).performClick();
            }
        }
    }

    private static String memoryOf(View row) {
        // The row's CleanItem holds the formatted memory size in its name, which is what the tests
        // compare.
        return ((CleanItem) row.getTag()).getName();
    }

    private void speedUp(AcceleActivity screen) {
        screen.findViewById(R.id.accele_btn).performClick();
        settle();
    }

    @Test
    public void scanShowsRunningAppsWithTheirMemoryAndTheFreeableTotal() throws Exception {
        runApp("com.example.notes", "Notes", 10123, 3 * 1024);
        runApp("com.example.maps", "Maps", 10124, 2 * 1024);

        AcceleActivity screen = openFromHome();

        Map<String, LockedLinearItemView> rows = rows(screen);
        assertEquals("[com.example.maps, com.example.notes]", rows.keySet().toString());
        assertEquals(Formatter.formatFileSize(screen, 3 * MB), memoryOf(rows.get("com.example.notes")));
        assertEquals(Formatter.formatFileSize(screen, 2 * MB), memoryOf(rows.get("com.example.maps")));
        String total = ((TextView) screen.findViewById(R.id.can_clean_size)).getText() + " "
                + ((TextView) screen.findViewById(R.id.can_clean_size_unit)).getText();
        // The freeable total is the sum of both apps, 3 MB + 2 MB = 5 MB, split across a size view
        // and a unit view and joined with a space to match DataUtils' format.
        assertEquals(DataUtils.formatFileSize(screen, 5 * MB), total);
        assertTrue(screen.findViewById(R.id.rl_bottom).isShown());
    }

    @Test
    public void speedUpStopsTheSelectedAppsWithoutRoot() throws Exception {
        runApp("com.example.notes", "Notes", 10123, 3 * 1024);
        runApp("com.example.maps", "Maps", 10124, 2 * 1024);
        AcceleActivity screen = openFromHome();

        // Rows start ticked; clicking Maps' row clears its tick, so only Notes is stopped.
        rows(screen).get("com.example.maps").performClick();
        speedUp(screen);

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Without root the app is stopped through the activity manager, whose shadow records the
        // package passed to killBackgroundProcesses.
        assertEquals("com.example.notes", shadowOf(am).getBackgroundPackage());
        assertEquals("[com.example.maps]", rows(screen).keySet().toString());
        assertFalse(suLog.exists());
    }

    @Test
    public void speedUpStopsTheSelectedAppsThroughSuWithRoot() throws Exception {
        setRooted(true);
        runApp("com.example.notes", "Notes", 10123, 3 * 1024);
        runApp("com.example.maps", "Maps", 10124, 2 * 1024);
        AcceleActivity screen = openFromHome();

        speedUp(screen);

        String sent = new String(Files.readAllBytes(suLog.toPath()));
        // With root each package is force-stopped through su; the double space matches the command
        // exactly as the app builds it.
        assertTrue(sent, sent.contains("am force-stop  com.example.notes"));
        assertTrue(sent, sent.contains("am force-stop  com.example.maps"));
        // Null shows that the activity manager went unused on this path.
        assertNull(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertTrue(rows(screen).isEmpty());
    }

    @Test
    public void aLockedAppIsLeftOutOfTheScan() throws Exception {
        runApp("com.example.notes", "Notes", 10123, 3 * 1024);
        runApp("com.example.maps", "Maps", 10124, 2 * 1024);
        AcceleActivity screen = openFromHome();

        // The lock reaches the shared configuration at once, before any new scan.
        lock(rows(screen).get("com.example.maps"));
        assertTrue(CommonConfigureModel.getInstance().getAcceleLockedApps().contains("com.example.maps"));

        // A fresh screen runs a new scan, which leaves Maps out of both the rows and the total, 3
        // MB for Notes alone.
        screen = openFromHome();
        assertEquals("[com.example.notes]", rows(screen).keySet().toString());
        String total = ((TextView) screen.findViewById(R.id.can_clean_size)).getText() + " "
                + ((TextView) screen.findViewById(R.id.can_clean_size_unit)).getText();
        assertEquals(DataUtils.formatFileSize(screen, 3 * MB), total);
    }

    @Test
    public void anAppLockedAndTickedAgainIsNotStopped() throws Exception {
        runApp("com.example.notes", "Notes", 10123, 3 * 1024);
        runApp("com.example.maps", "Maps", 10124, 2 * 1024);
        AcceleActivity screen = openFromHome();

        lock(rows(screen).get("com.example.maps"));
        settle();
        // Ticking Maps' row again after locking it must still leave Maps running, so it stays the
        // only row once Notes is stopped.
        rows(screen).get("com.example.maps").performClick();
        speedUp(screen);

        assertEquals("[com.example.maps]", rows(screen).keySet().toString());
    }
}
