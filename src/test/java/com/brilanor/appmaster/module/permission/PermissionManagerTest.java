/*
 * Runs the permission manager screens on Robolectric with app-ops modes and installed packages set
 * through shadows. It then checks the lists built from them, a denial made through the detail
 * dialog, and package broadcasts. Screens are started through start so that closeScreens can
 * destroy them after each test. Loads run on a background queue: the tests wait with
 * TaskScheduler.waitForQueue and by idling the main looper, and one test parks a load inside the
 * app-ops query with the two static latches to control what runs when. Static helpers find rows by
 * tag and views by text or type.
 */
package com.brilanor.appmaster.module.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilanor.appmaster.MainActivity;
import com.brilanor.appmaster.R;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.common.view.common.CustomRadioGroup;
import com.brilanor.appmaster.module.permission.model.AbstractPermissionsManager;
import com.brilanor.appmaster.module.permission.model.PermissionModel;
import com.brilanor.appmaster.module.permission.model.PermissionsManager;
import com.brilanor.appmaster.module.permission.model.ops.AppPermission;
import com.brilanor.appmaster.module.permission.model.ops.OpGroup;
import com.brilanor.appmaster.module.permission.view.activity.OpsDetailActivity;
import com.brilanor.appmaster.module.permission.view.activity.PermissionListFragment;
import com.brilanor.appmaster.module.permission.view.activity.PermissionManagerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PermissionManagerTest.ShadowHeldAppOps.class)
public class PermissionManagerTest {
    /** While set, a load on the data queue counts opsHeld down and waits on it at its app-ops query. */
    private static volatile CountDownLatch opsGate;
    /**
     * Counted down once by a load that has reached the gate, so the test knows the load is parked
     * before it moves on.
     */
    private static volatile CountDownLatch opsHeld;

    /** Robolectric's app-ops service, whose query can hold a load. */
    @Implements(AppOpsManager.class)
    public static class ShadowHeldAppOps extends ShadowAppOpsManager {
        @Implementation
        protected List<AppOpsManager.PackageOps> getPackagesForOps(int[] ops) {
            // The gate is read once into a local, so a test that clears opsGate after a load has
            // passed the check still releases that load with the same latch.
            CountDownLatch gate = opsGate;
            // Only loads on the thread named data-queue are held; calls from any other thread pass
            // straight through.
            if (gate != null && Thread.currentThread().getName().equals("data-queue")) {
                opsHeld.countDown();
                await(gate);
            }
            // After the gate opens, the query answers from Robolectric's recorded modes as usual.
            return super.getPackagesForOps(ops);
        }
    }

    private static void await(CountDownLatch latch) {
        try {
            // A latch not reached within 20 s fails the test instead of hanging it.
            assertTrue(latch.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            // On interrupt the flag is restored and the method returns without failing.
            Thread.currentThread().interrupt();
        }
    }
    private static final String PKG = "com.example.snapper";
    private static final int UID = 10077;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        // Screens are destroyed in reverse start order, so a screen opened from another closes
        // before it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    /** Clicks the home row and returns the Intent it started, or null. */
    private Intent clickHomeRow() {
        Activity home = start(new Intent(app, MainActivity.class), MainActivity.class);
        home.findViewById(R.id.home_permission).performClick();
        // Null when the click started nothing, as on an unprivileged phone.
        return shadowOf(home).getNextStartedActivity();
    }

    private <T extends Activity> T start(Intent intent, Class<T> type) {
        // setup takes the activity through create, start and resume, and keeping the controller
        // lets closeScreens end it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Lets the main thread run, the 300 ms retries included, until the list has rows. */
    private static RecyclerView awaitRows(RecyclerView list) throws Exception {
        // Up to 100 rounds: 20 ms of real time lets the background load progress, then 300 ms of
        // looper time runs any delayed retry posted meanwhile, at most about 2 s real and 30 s
        // simulated.
        for (int i = 0; i < 100 && list.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertTrue("rows shown", list.getChildCount() > 0);
        return list;
    }

    private static RecyclerView list(FragmentActivity screen, int type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Every fragment is taken to be a PermissionListFragment; the one whose mode matches
            // the requested tab is used.
            if (((PermissionListFragment) f).getMode() == type) {
                return (RecyclerView) f.getView().findViewById(R.id.soft_list);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    private static View rowOf(RecyclerView list, Object key) {
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            // Op rows are tagged with an OpGroup and matched by op code, app rows with an
            // AppPermission and matched by package name; an Integer key equals the boxed op code.
            if (key.equals(tag instanceof OpGroup ? ((OpGroup) tag).getOp() : ((AppPermission) tag).getPkgName())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + key);
    }

    @Test
    public void onAPrivilegedPhoneTheListsComeFromAppOpsAndADenialReachesAppOpsAndTheList() throws Exception {
        // Flags the app itself as a system app, the privileged case under test; without this flag
        // the home row shows the root dialog instead, as the last test checks.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // SDK 35 has no sOpNames: the table as an older device holds it, one name per op code.
        String[] opNames = new String[AppOpsManager.OP_READ_EXTERNAL_STORAGE + 1];
        for (int op = 0; op < opNames.length; op++) {
            // Each slot holds the app-ops name of its code, for codes up to
            // OP_READ_EXTERNAL_STORAGE.
            opNames[op] = AppOpsManager.opToName(op);
        }
        PermissionsManager.opNames = opNames;
        // The lookup must map the name back to its op code through the table just set.
        assertEquals(AppOpsManager.OP_FINE_LOCATION, PermissionsManager.getOpCode("FINE_LOCATION"));

        PackageInfo snapper = new PackageInfo();
        snapper.packageName = PKG;
        snapper.applicationInfo = new ApplicationInfo();
        snapper.applicationInfo.packageName = PKG;
        snapper.applicationInfo.nonLocalizedLabel = "Snapper";
        snapper.applicationInfo.uid = UID;
        shadowOf(app.getPackageManager()).installPackage(snapper);
        shadowOf(app.getPackageManager()).addPackage(app.getPackageManager().getPackageInfo(PKG, 0), new PackageStats(PKG));
        // Camera stays allowed and fine location is ignored, so the app counts two listed ops, one
        // of them disabled.
        appOps.setMode(AppOpsManager.OP_CAMERA, UID, PKG, AppOpsManager.MODE_ALLOWED);
        appOps.setMode(AppOpsManager.OP_FINE_LOCATION, UID, PKG, AppOpsManager.MODE_IGNORED);
        // WAKE_LOCK has no label here, so it is not listed.
        appOps.setMode(AppOpsManager.OP_WAKE_LOCK, UID, PKG, AppOpsManager.MODE_ALLOWED);
        // The broadcast and its queued reloads bring the installed package and its modes into the
        // model before any screen opens.
        packageBroadcast(Intent.ACTION_PACKAGE_ADDED);

        PermissionManagerActivity screen = start(clickHomeRow(), PermissionManagerActivity.class);
        // PERM_LIST holds one row per op, APP_LIST one row per app.
        RecyclerView byOp = awaitRows(list(screen, PermissionListFragment.PERM_LIST));
        OpGroup camera = (OpGroup) rowOf(byOp, AppOpsManager.OP_CAMERA).getTag();
        assertEquals(app.getString(R.string.per_26), camera.getName());
        assertEquals("[" + PKG + "]", camera.getPkgNames().toString());
        // An allowed op counts as unchanged, while the ignored location op below counts as one
        // change.
        assertEquals(0, camera.getChangedCount());
        OpGroup location = (OpGroup) rowOf(byOp, AppOpsManager.OP_FINE_LOCATION).getTag();
        assertEquals(1, location.getChangedCount());
        // Not even the model keeps an entry for the wake lock op.
        assertNull(PermissionModel.getInstance().getOpInfo(AppOpsManager.OP_WAKE_LOCK));

        AppPermission byApp = (AppPermission) rowOf(awaitRows(list(screen, PermissionListFragment.APP_LIST)), PKG).getTag();
        assertEquals("Snapper", byApp.getAppName());
        // Camera and fine location are counted, wake lock is left out, and only the ignored
        // location counts as disabled.
        assertEquals(2, byApp.getOpCount());
        assertEquals(1, byApp.getDisabledOpCount());

        // Camera's apps, then the app's row, then "deny" in the dialog.
        rowOf(byOp, AppOpsManager.OP_CAMERA).performClick();
        OpsDetailActivity detail = start(shadowOf(screen).getNextStartedActivity(), OpsDetailActivity.class);
        assertEquals(app.getString(R.string.per_26), detail.getTitle().toString());
        rowOf(awaitRows((RecyclerView) detail.findViewById(R.id.list_view)), PKG).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        CustomRadioGroup choices = find(dialog.getWindow().getDecorView(), CustomRadioGroup.class);
        choices.getChildAt(1).performClick();
        // Runs any main-thread work the choice left before the dialog and app ops are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(!dialog.isShowing());
        // The denial sets MODE_IGNORED for the app's uid, which raises camera's changed count to 1
        // and the app's disabled count from 1 to 2.
        assertEquals(AppOpsManager.MODE_IGNORED, appOps.checkOpNoThrow(AppOpsManager.OP_CAMERA, UID, PKG));
        assertEquals(1, PermissionModel.getInstance().getOpInfo(AppOpsManager.OP_CAMERA).getChangedCount());
        assertEquals(2, PermissionModel.getInstance().getPermissionInfo(PKG).getDisabledOpCount());

        // An updated app keeps its ops; a removed one leaves the op groups and the lists.
        packageBroadcast(Intent.ACTION_PACKAGE_CHANGED);
        assertEquals(2, PermissionModel.getInstance().getPermissionInfo(PKG).getOpCount());
        // Deleting the package first means any reload after the broadcast finds no such package.
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        packageBroadcast(Intent.ACTION_PACKAGE_REMOVED);
        assertEquals(0, PermissionModel.getInstance().getOpInfo(AppOpsManager.OP_CAMERA).getPkgNames().size());
        // The app list's adapter is empty, so the removed app was its only row.
        assertEquals(0, list(screen, PermissionListFragment.APP_LIST).getAdapter().getItemCount());
    }

    private void packageBroadcast(String action) {
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + PKG)));
        // Runs the receivers on the main thread before waiting on the queue.
        shadowOf(Looper.getMainLooper()).idle();
        // Once for the app list's change, once for the permission lists' turn after it.
        TaskScheduler.waitForQueue(2);
        TaskScheduler.waitForQueue(2);
        // Runs any main-thread work the finished loads left, so the lists are current when the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPackageWithNoEntriesTravelsInAParcel() {
        Parcel parcel = Parcel.obtain();
        // Null entries are the case under test.
        new AbstractPermissionsManager.PackageOps(PKG, UID, null).writeToParcel(parcel, 0);
        // Rewinds so reading starts at the first byte written.
        parcel.setDataPosition(0);
        AbstractPermissionsManager.PackageOps copy = AbstractPermissionsManager.PackageOps.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(PKG, copy.mPackageName);
        // Null entries come back as an empty list, not as null.
        assertEquals(0, copy.mEntries.size());
    }

    @Test
    public void aLoadLeftRunningByAClosedScreenLeavesTheNextScreenWaitingForItsOwn() {
        Intent intent = new Intent(app, PermissionManagerActivity.class);
        // Both latches are set before the screen starts, so its first load parks in the app-ops
        // query.
        opsHeld = new CountDownLatch(1);
        opsGate = new CountDownLatch(1);
        ActivityController<PermissionManagerActivity> first = Robolectric.buildActivity(PermissionManagerActivity.class, intent).setup();
        // Returns once the first load sits at the gate.
        await(opsHeld);
        // The first screen is gone while its load is still held.
        first.pause().stop().destroy();
        // The data queue is held after the first load, before the second screen's own.
        CountDownLatch holding = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // holding is signalled when this task starts, which can only happen after the first load
        // has finished; release lets the task end.
        TaskScheduler.schedule(2, () -> {
            holding.countDown();
            await(release);
        });
        // The second screen's load queues behind the holding task.
        start(intent, PermissionManagerActivity.class);
        CountDownLatch gate = opsGate;
        // Cleared before the gate opens, so the second screen's load is not held too.
        opsGate = null;
        gate.countDown();
        await(holding);
        // The first load has finished, yet the data stays uninitialised: a load left by a closed
        // screen doesn't count for the next screen.
        assertFalse(PermissionModel.getInstance().isDataInited());
        release.countDown();
        TaskScheduler.waitForQueue(2);
        // Only the second screen's own load, run after release, marks the data ready.
        assertTrue(PermissionModel.getInstance().isDataInited());
    }

    @Test
    public void onAnUnprivilegedPhoneTheRootDialogShowsInstead() {
        // Without the system flag no activity starts.
        assertNull(clickHomeRow());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(hasText(dialog.getWindow().getDecorView(), app.getString(R.string.widgets_enable_system_app)));
    }

    public static boolean hasText(View view, String text) {
        // Depth-first: matches a TextView's whole text exactly, then searches the children; public
        // so other test classes can look for dialog text.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first; the view itself counts, and null means no match anywhere below it.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
