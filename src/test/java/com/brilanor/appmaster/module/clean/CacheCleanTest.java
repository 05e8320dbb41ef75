/*
 * Drives the cache-clean screen end to end under Robolectric, with a temporary folder standing in
 * as external storage. Each test plants installed packages and files of set sizes, then opens the
 * clean screen through the home screen's clean button and waits for the scan. It then checks one
 * of four things: the found groups and their sizes, which files a clean deletes, the big-file
 * detail delete, or a repeated scan. setUp must run before any scan so that every planted path
 * resolves under the folder root. The until helper pumps the main looper and sleeps so background
 * work can finish, and fails after twenty seconds.
 */
package com.brilanor.appmaster.module.clean;

import static com.brilanor.appmaster.Device.packageInfo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brilanor.appmaster.MainActivity;
import com.brilanor.appmaster.R;
import com.brilanor.appmaster.module.clean.model.CleanTypes.CacheType;
import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;
import com.brilanor.appmaster.module.clean.presenter.CachePresenter;
import com.brilanor.appmaster.module.clean.view.CacheCleanActivity;
import com.brilanor.appmaster.module.clean.view.DeapCacheDetailActivity;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanTest {
    /**
     * Binary megabyte held as a long, so products such as 22 * MB are computed in long arithmetic.
     */
    private static final long MB = 1024 * 1024;

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so files planted by one test
     * never reach another.
     */
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The scan must see this root as mounted external storage before startFromHome opens the
        // screen.
        ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void scanFindsEachCategoryWithSizesThoughASizeQueryFails() throws Exception {
        putJunk();
        // the device answers the music app's size query with no stats
        Field stats = ShadowPackageManager.class.getDeclaredField("packageStatsMap");
        stats.setAccessible(true);
        ((Map<?, ?>) stats.get(null)).remove("com.android.music");
        CacheCleanActivity activity = startFromHome();
        ExpandableListAdapter found = scanned(activity);

        // Only the browser was installed with stats, whose cacheSize install sets to 64 KiB, so it
        // is the group's single child.
        CacheItemInfo system = group(found, CacheType.SYSTEM_CACHE);
        assertEquals(1, system.children.size());
        assertEquals("com.android.browser", system.children.get(0).packageName);
        assertEquals(64 * 1024, system.size);

        CacheItemInfo apps = group(found, CacheType.APP_CACHE);
        // 22 MB is the browser's 15 MB page.bin plus its 1 MB t.bin plus the music app's 6 MB
        // art.bin; the 1 MB DCIM photo is not counted.
        assertEquals(22 * MB, apps.size);
        CacheItemInfo browser = child(apps, "com.android.browser");
        // 16 MB from the two browser files, which become its two entries.
        assertEquals(16 * MB, browser.size);
        assertEquals(2, browser.children.size());
        assertEquals(6 * MB, child(apps, "com.android.music").size);
        // the user opens the browser's row: its entries follow it, largest first
        int at = apps.children.indexOf(browser);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.clean_scan_list);
        // Finds the adapter position of the app group so its child row can be built and clicked;
        // group() has already failed the test if no such group exists.
        int appGroup = 0;
        while (found.getGroup(appGroup) != apps) {
            appGroup++;
        }
        // Clicking the row inserts its entries right after it: page.bin at 15 MB at at + 1, then
        // t.bin at 1 MB at at + 2.
        found.getChildView(appGroup, at, false, null, list).performClick();
        assertEquals(15 * MB, apps.children.get(at + 1).size);
        assertEquals(MB, apps.children.get(at + 2).size);

        CacheItemInfo apks = group(found, CacheType.USELESS_APK_CACHE);
        // Two copies of the same old.apk resource, so the group's size is twice one copy's length.
        assertEquals(2, apks.children.size());
        assertEquals(2 * new File(storage.getRoot(), "Download/old.apk").length(), apks.size);
    }

    @Test
    public void cleaningTheChosenItemsDeletesExactlyThoseFiles() throws Exception {
        putJunk();
        CacheCleanActivity activity = startFromHome();
        ExpandableListAdapter found = scanned(activity);
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.clean_scan_list);

        // the user unticks the music app's cache
        int appGroup = found.getGroupCount() - 1;
        for (int i = 0; i < found.getGroupCount(); i++) {
            if (((CacheItemInfo) found.getGroup(i)).cacheType == CacheType.APP_CACHE) {
                appGroup = i;
            }
        }
        // Clicks the checkbox in the music app's row, leaving the browser's row chosen.
        for (int i = 0; i < found.getChildrenCount(appGroup); i++) {
            if ("com.android.music".equals(((CacheItemInfo) found.getChild(appGroup, i)).packageName)) {
                LinearItemView row = (LinearItemView) found.getChildView(appGroup, i, false, null, list);
                ((CheckBox) row.getCustomView()).performClick();
            }
        }
        Button action = (Button) activity.findViewById(R.id.clean_action_btn);
        assertEquals(app.getString(R.string.common_clean), action.getText().toString());
        TextView header = (TextView) activity.findViewById(R.id.clean_size_text);
        // Read after the untick, so it holds the size of the chosen items only.
        String chosen = header.getText().toString();
        action.performClick();
        // The button switches from common_clean to clean_finish once the clean has run.
        until(() -> action.getText().toString().equals(app.getString(R.string.clean_finish)));
        // the header tells what was cleaned, not all that was found
        assertEquals(chosen, header.getText().toString());

        // Both browser files and both APK copies were chosen and are gone; the unticked music
        // cache and the photo, never found as junk, remain.
        assertFalse(file("Android/data/com.android.browser/cache/page.bin").exists());
        assertFalse(file("Android/data/com.android.browser/files/u1/thumbs/t.bin").exists());
        assertFalse(file("Download/old.apk").exists());
        assertFalse(file("Download/old/old.apk").exists());
        assertTrue(file("Android/data/com.android.music/cache/art.bin").exists());
        assertTrue(file("DCIM/photo.jpg").exists());
    }

    @Test
    public void bigFileListAndDetailDelete() throws Exception {
        // Only the 12 MB file should appear as a big file; the 1 MB clip is expected to stay off
        // the list.
        sized("Movies/film.mkv", 12 * MB);
        sized("Movies/clip.mkv", MB);
        CacheCleanActivity activity = startFromHome();
        Button action = (Button) activity.findViewById(R.id.clean_action_btn);
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.clean_result_list);
        // With no cache junk planted, the scan ends straight into the result list, which is
        // awaited at two rows.
        until(() -> results.getAdapter().getItemCount() == 2);
        assertEquals(app.getString(R.string.clean_finish), action.getText().toString());

        // The RecyclerView creates view holders only when laid out, so it is measured and laid out
        // at 480 by 800 for findViewHolderForAdapterPosition(1) to return a holder.
        results.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        results.layout(0, 0, 480, 800);
        View bigFiles = results.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.desc_itemview);
        // The row's view carries its CacheItemInfo as the tag.
        CacheItemInfo row = (CacheItemInfo) bigFiles.getTag();
        assertEquals(CacheType.BIG_FILE_CACHE, row.cacheType);
        assertEquals(12 * MB, row.size);
        assertEquals(app.getString(R.string.clean_more_delete_bigfile_title, 1, Formatter.formatFileSize(app, 12 * MB)), row.description);
        assertEquals("film.mkv", row.children.get(0).description);
        bigFiles.performClick();

        // Robolectric records the started activity rather than launching it, so the detail screen
        // is built from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        DeapCacheDetailActivity detail = Robolectric.buildActivity(DeapCacheDetailActivity.class, intent).setup().get();
        Button clean = (Button) detail.findViewById(R.id.clean_btn);
        // Clean stays disabled until something is selected.
        assertFalse(clean.isEnabled());
        ((CheckBox) detail.findViewById(R.id.select_checkbox)).performClick();
        // After selecting, the button shows a count of 1 and the formatted 12 MB.
        assertEquals(app.getString(R.string.clean_more_clean_button, 1, Formatter.formatFileSize(app, 12 * MB)),
                clean.getText().toString());
        clean.performClick();
        // Deleting the only big file removes its row, leaving one.
        until(() -> results.getAdapter().getItemCount() == 1);

        assertFalse(file("Movies/film.mkv").exists());
        assertTrue(file("Movies/clip.mkv").exists());
    }

    @Test
    public void aSecondScanOfTheSameScreenFindsTheSameSize() throws Exception {
        install("com.android.music", null);
        // A single 6 MB cache file, so both scans should report 6 MB.
        sized("Android/data/com.android.music/cache/art.bin", 6 * MB);
        CacheCleanActivity activity = startFromHome();
        RecyclerView results = (RecyclerView) activity.findViewById(R.id.clean_result_list);
        until(() -> results.getAdapter().getItemCount() > 0);
        // presenter is a private field, reached by reflection.
        Field field = CacheCleanActivity.class.getDeclaredField("presenter");
        field.setAccessible(true);
        CachePresenter presenter = (CachePresenter) field.get(activity);
        boolean[] shown = {false};
        // The observer is added after the first scan's results are in, so only a change from the
        // second scan sets the flag.
        results.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                shown[0] = true;
            }
        });

        presenter.startScan();
        until(() -> shown[0]);
        // Expects 6 MB again and not 12 MB: the second scan's total does not add to the first.
        assertEquals(6 * MB, presenter.getFoundSize());
    }

    private void putJunk() throws Exception {
        // The browser gets stats, so it shows as system cache; the music app gets none.
        install("com.android.browser", new PackageStats("com.android.browser"));
        install("com.android.music", null);
        sized("Android/data/com.android.browser/cache/page.bin", 15 * MB);
        sized("Android/data/com.android.browser/files/u1/thumbs/t.bin", MB);
        sized("Android/data/com.android.music/cache/art.bin", 6 * MB);
        sized("DCIM/photo.jpg", MB);
        for (String path : new String[]{"Download/old.apk", "Download/old/old.apk"}) {
            // The old.apk resource sits beside this test class and is copied to both paths.
            try (InputStream in = getClass().getResourceAsStream("old.apk")) {
                File apk = file(path);
                apk.getParentFile().mkdirs();
                Files.copy(in, apk.toPath());
            }
        }
    }

    private void install(String packageName, PackageStats stats) {
        PackageInfo info = packageInfo(packageName, packageName, 0, ApplicationInfo.FLAG_INSTALLED);
        if (stats != null) {
            // Overwrites any cacheSize the caller set, so every package with stats reports 64 KiB.
            stats.cacheSize = 64 * 1024;
            shadowOf(app.getPackageManager()).addPackage(info, stats);
        } else {
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        // The broadcast lets the app learn of the package; idling the main looper delivers it, and
        // waitForQueue(2) then waits for work queued on queue 2.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packageName)));
        shadowOf(Looper.getMainLooper()).idle();
        TaskScheduler.waitForQueue(2);
    }

    private File file(String path) {
        return new File(storage.getRoot(), path);
    }

    private void sized(String path, long size) throws Exception {
        File file = file(path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // setLength gives the file exactly that length without writing data.
            out.setLength(size);
        }
    }

    private CacheCleanActivity startFromHome() {
        // Starts the home screen from the launcher intent and clicks home_clean, so the clean
        // screen is built from the very intent the home screen sent.
        Activity home = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        home.findViewById(R.id.home_clean).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(CacheCleanActivity.class, intent).setup().get();
    }

    /** Waits for the cache scan to end with the list of what it found. */
    private ExpandableListAdapter scanned(CacheCleanActivity activity) {
        ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.clean_scan_list);
        until(() -> list.getVisibility() == View.VISIBLE);
        return list.getExpandableListAdapter();
    }

    /**
     * Returns the first group of the given type, or fails the test naming the missing type.
     */
    private static CacheItemInfo group(ExpandableListAdapter adapter, CacheType type) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            CacheItemInfo group = (CacheItemInfo) adapter.getGroup(i);
            if (group.cacheType == type) {
                return group;
            }
        }
        throw new AssertionError("no " + type);
    }

    /**
     * Returns the first child with that package, or fails the test naming it.
     */
    private static CacheItemInfo child(CacheItemInfo group, String packageName) {
        for (CacheItemInfo child : group.children) {
            if (packageName.equals(child.packageName)) {
                return child;
            }
        }
        throw new AssertionError("no " + packageName);
    }

    private static void until(BooleanSupplier done) {
        // Each pass checks the condition first, then advances the main looper clock by 100 ms to
        // run posted and delayed tasks, then sleeps 20 ms so background threads can progress;
        // after 20 s the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
