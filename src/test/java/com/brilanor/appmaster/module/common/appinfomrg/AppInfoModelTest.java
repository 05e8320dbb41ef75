/*
 * Checks the AppInfoModel singleton against Robolectric's package manager. At start-up its list
 * must hold the app itself with label, uid and icon. An install and then a removal broadcast for a
 * package must update the model's lookups and reach a registered listener. broadcast sends the
 * package intent, runs the main looper so receivers get it, then waits on task queue 2, so the
 * assertions right after it see the finished update.
 */
package com.brilanor.appmaster.module.common.appinfomrg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;
import com.brilanor.appmaster.module.common.event.TaskScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppInfoModelTest {

    @Test
    public void startUpLoadsTheInstalledApps() {
        Application app = RuntimeEnvironment.getApplication();
        AppInfo self = null;
        // Walks the whole list, keeping the last entry whose package matches the app.
        for (AppInfo info : AppInfoModel.getInstance().getAppInfoList()) {
            if (app.getPackageName().equals(info.getPackageName())) {
                self = info;
            }
        }
        assertNotNull(self);
        assertEquals("App Master", self.getLabel());
        // The model's uid must equal the one the platform assigned the app.
        assertEquals(app.getApplicationInfo().uid, self.getUid());
        assertNotNull(self.getIcon());
    }

    @Test
    public void installAndRemovalReachTheListeners() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();
        // Each callback records a line, so the order and content of calls can be compared at once.
        AppInfoListener<AppInfo> listener = new AppInfoListener<AppInfo>() {
            @Override
            public void onAdded(AppInfo info) {
                heard.add("added " + info.getPackageName() + " " + info.getLabel() + " " + info.isSystemApp());
            }

            @Override
            public void onRemoved(AppInfo info) {
                heard.add("removed " + info.getPackageName());
            }

            @Override
            public void onUpdated(AppInfo info) {
                heard.add("updated " + info.getPackageName());
            }
        };
        AppInfoModel model = AppInfoModel.getInstance();
        model.addListener(listener);
        // The model is a shared singleton, so the listener is removed in finally even if an
        // assertion fails.
        try {
            PackageInfo notes = new PackageInfo();
            notes.packageName = "com.example.notes";
            notes.versionName = "2.1";
            notes.applicationInfo = new ApplicationInfo();
            notes.applicationInfo.packageName = notes.packageName;
            notes.applicationInfo.nonLocalizedLabel = "Notes";
            notes.applicationInfo.uid = 10123;
            // FLAG_SYSTEM makes isSystemApp report true in the added line; uid 10123 feeds the uid
            // lookup below.
            notes.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
            shadowOf(app.getPackageManager()).installPackage(notes);
            broadcast(app, Intent.ACTION_PACKAGE_ADDED, notes.packageName);
            // Exactly one call so far: onAdded, carrying the label and the system flag.
            assertEquals("[added com.example.notes Notes true]", heard.toString());
            assertEquals("2.1", model.getAppInfo(notes.packageName).getVersionName());
            assertEquals(notes.packageName, model.getAppInfosByUid(10123).get(0).getPackageName());

            shadowOf(app.getPackageManager()).deletePackage(notes.packageName);
            broadcast(app, Intent.ACTION_PACKAGE_REMOVED, notes.packageName);
            // The removal is the second call heard, and both the package and the uid lookups are
            // cleared.
            assertEquals("removed com.example.notes", heard.get(1));
            assertNull(model.getAppInfo(notes.packageName));
            assertTrue(model.getAppInfosByUid(10123).isEmpty());
        } finally {
            model.removeListener(listener);
        }
    }

    private static void broadcast(Application app, String action, String pkg) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
        TaskScheduler.waitForQueue(2);
    }
}
