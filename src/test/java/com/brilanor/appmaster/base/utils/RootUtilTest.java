/*
 * Runs RootUtil's two root operations from a started MainActivity and reads back what su logged,
 * checking only the part written since each test began. Uninstalling a system app must remove its
 * APK by path, then run pm uninstall, then announce the package on event 10. Promoting the app
 * itself must copy its own APK into the system partition between a read-write and a read-only
 * remount. It must also store the target path and show a dialog.
 */
package com.brilanor.appmaster.base.utils;

import static com.brilanor.appmaster.Device.suLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.brilanor.appmaster.MainActivity;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;
import com.brilanor.appmaster.module.common.view.common.CustomAlertDialog;
import com.brilanor.appmaster.module.common.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RootUtilTest {

    @Test
    public void uninstallsASystemAppByRemovingItsApkAsRootAndTellsItIsGone() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.sys";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // FLAG_SYSTEM together with a sourceDir under /system is what the test expects to see
        // removed by path.
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        info.applicationInfo.sourceDir = "/system/app/Sys/Sys.apk";
        shadowOf(activity.getPackageManager()).installPackage(info);
        final String[] gone = new String[1];
        // Event 10's listener gets the package name as its third argument, and the array carries
        // it out of the lambda.
        EventBus.getInstance().subscribe(10, (EventBus.EventListener<Object, String>) (event, obj, pkg) -> gone[0] = pkg);
        // The log's length so far, so that only the commands this test sends are compared.
        int logged = suLog().length();

        RootUtil.uninstallSystemApp(activity, "com.example.sys");
        // Drains the main looper until the event has arrived or 15 s pass; on a timeout the
        // assertion below sees null.
        for (long end = System.currentTimeMillis() + 15000; gone[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        assertEquals("com.example.sys", gone[0]);
        String sent = suLog().substring(logged);
        assertTrue(sent, sent.contains("rm -rf /system/app/Sys/Sys.apk\n"));
        assertTrue(sent, sent.endsWith("pm uninstall com.example.sys\n"));
    }

    @Test
    public void promotesItselfToASystemAppByCopyingItsApkAsRootThenAsksForARestart() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int logged = suLog().length();

        RootUtil.promoteToSystemApp(activity, null, null, 0);
        // Waits the same way, this time for the restart dialog, a CustomAlertDialog.
        for (long end = System.currentTimeMillis() + 15000; !(ShadowDialog.getLatestDialog() instanceof CustomAlertDialog)
                && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        String sent = suLog().substring(logged);
        String target = "/system/priv-app/AppMaster/AppMaster.apk";
        assertTrue(sent, sent.startsWith("mount -o remount,rw -t /dev/block/mtdblock0 /system\n"));
        assertTrue(sent, sent.contains("cp " + activity.getPackageResourcePath() + " " + target + "\n"));
        assertTrue(sent, sent.endsWith("mount -o remount,ro -t /dev/block/mtdblock0 /system\n"));
        assertEquals(target, CommonConfigureModel.getInstance().getAppmastarApkPathInSystem());
        // Not a system app until the phone restarts.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
