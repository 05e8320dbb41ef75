package com.brilanor.appmaster.module.appmrg;

import static com.brilanor.appmaster.Device.packageInfo;
import static com.brilanor.appmaster.Device.setRooted;
import static com.brilanor.appmaster.Device.suLog;
import static com.brilanor.appmaster.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilanor.appmaster.MainActivity;
import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.DefaultSubscriber;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.module.appmrg.b.a.AppItem;
import com.brilanor.appmaster.module.appmrg.view.AppManagerActivity;
import com.brilanor.appmaster.module.appmrg.view.RestoreFreezedAppActivity;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoModel;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.common.root.ProcessQueryTask;
import com.brilanor.appmaster.module.common.view.dropdownmenu.DropdownListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Four apps, all with uid 0: user apps Alpha (30 MB) and beta (5 MB), and system apps Clock (10
 * MB) and Radio (20 MB).
 */
@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    private static final long MB = 1024 * 1024;
    private final List<ActivityController<?>> started = new ArrayList<>();
    private Application app;

    @Before
    public void installApps() {
        app = RuntimeEnvironment.getApplication();
        install("com.example.alpha", "Alpha", 0, 30 * MB);
        install("com.example.beta", "beta", 0, 5 * MB);
        install("com.example.sys.clock", "Clock", ApplicationInfo.FLAG_SYSTEM, 10 * MB);
        install("com.example.sys.radio", "Radio", ApplicationInfo.FLAG_SYSTEM, 20 * MB);
        // The app list loads on task queue 2.
        AppInfoModel.getInstance().refresh();
        TaskScheduler.waitForQueue(2);
        // The package sizes come back on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void closeScreens() {
        // Screens close in reverse order of starting, the topmost first.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }

    @Test
    public void listsTheUserAndSystemAppsOfTheDeviceBySizeThenByName() {
        AppManagerActivity activity = startFromHome();
        Fragment user = page(activity, 1);
        Fragment system = page(activity, 2);
        // The list is ordered by size, then by name. App Master, the app itself, has no size
        // given, so it comes last and adds nothing to the 35 MB.
        assertEquals(Arrays.asList("Alpha", "beta", "App Master"), names(user));
        assertEquals(Arrays.asList("Radio", "Clock"), names(system));
        // The count is passed as text: 3 apps, 30 MB + 5 MB = 35 MB.
        assertEquals(activity.getString(R.string.appmrg_top_text, "3", DataUtils.formatFileSize(activity, 35 * MB)),
                text(user, R.id.message));
        // 20 MB + 10 MB = 30 MB across the two system apps.
        assertEquals(activity.getString(R.string.appmrg_top_system_text, "2", DataUtils.formatFileSize(activity, 30 * MB)),
                text(system, R.id.message));
        // With nothing checked, the button is disabled.
        assertFalse(user.getView().findViewById(R.id.uninstall_btn).isEnabled());

        // The order menu's second entry sorts by name, upper and lower case alike.
        user.getView().findViewById(R.id.spinner_btn).performClick();
        ((DropdownListView) user.getView().findViewById(R.id.dropdownOrder)).container.getChildAt(2).performClick();
        pump();
        // Compared without case, "Alpha" comes before "App Master" (l before p), and "beta" comes
        // last.
        assertEquals(Arrays.asList("Alpha", "App Master", "beta"), names(user));
    }

    @Test
    public void withoutRootEachCheckedAppGoesToTheSystemUninstallScreen() {
        setRooted(false);
        AppManagerActivity activity = startFromHome();
        Fragment user = page(activity, 1);
        // The offset is taken before any action, so the check at the end sees only this test's su
        // commands.
        int logged = suLog().length();
        row(user, "beta").performClick();
        row(user, "Alpha").performClick();
        assertEquals(activity.getString(R.string.appmrg_uninstall_btn_text, 2, DataUtils.formatFileSize(activity, 35 * MB)),
                text(user, R.id.uninstall_btn));

        user.getView().findViewById(R.id.uninstall_btn).performClick();
        List<String> asked = new ArrayList<>();
        // This drains every activity started, one uninstall screen per checked app.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, intent.getAction());
            asked.add(intent.getDataString());
        }
        // The screens can start in any order, so they are sorted before comparing.
        asked.sort(null);
        assertEquals(Arrays.asList("package:com.example.alpha", "package:com.example.beta"), asked);
        assertEquals("", suLog().substring(logged));
    }

    @Test
    public void withRootTheCheckedAppsAreUninstalledThroughSuAndCounted() {
        setRooted(true);
        AppManagerActivity activity = startFromHome();
        Fragment user = page(activity, 1);
        row(user, "beta").performClick();
        // The offset is taken after checking and before uninstalling.
        int logged = suLog().length();
        user.getView().findViewById(R.id.uninstall_btn).performClick();

        String tip = activity.getString(R.string.appmrg_uninstall_confirm_tip, 1);
        waitFor(() -> showing(tip) != null);
        showing(tip).findViewById(R.id.btn_positive).performClick();
        // Success is counted only after the removal below is reported.
        waitFor(() -> suLog().substring(logged).contains("pm uninstall com.example.beta\n"));
        // The phone removes the package as pm uninstall does.
        shadowOf(app.getPackageManager()).deletePackage("com.example.beta");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.beta")));
        // The toast confirms one app uninstalled.
        waitFor(() -> (activity.getString(R.string.appmrg_uninstall_successed, 1)).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Arrays.asList("Alpha", "App Master"), names(user));
    }

    @Test
    public void withRootAConfirmedUninstallOfAnAppThatChangedSinceItsCheckSendsNothing() {
        setRooted(true);
        AppManagerActivity activity = startFromHome();
        Fragment user = page(activity, 1);
        row(user, "beta").performClick();
        // The phone reports a change of beta after the check, and the model holds a fresh item.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, Uri.parse("package:com.example.beta")));
        pump();
        int logged = suLog().length();
        user.getView().findViewById(R.id.uninstall_btn).performClick();

        // The confirm tip counts 0: the fresh item from the change broadcast is not the checked
        // one.
        String tip = activity.getString(R.string.appmrg_uninstall_confirm_tip, 0);
        waitFor(() -> showing(tip) != null);
        showing(tip).findViewById(R.id.btn_positive).performClick();
        pump();
        // With nothing confirmed as checked, no pm uninstall is sent.
        assertFalse(suLog().substring(logged).contains("pm uninstall"));
    }

    @Test
    public void anAppInstalledWhileThePageShowsIsListedAndARotationKeepsTwoOrders() {
        AppManagerActivity activity = startFromHome();
        install("com.example.gamma", "Gamma", 0, 50 * MB);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.gamma")));
        // The new app shows up only after its broadcast is handled.
        waitFor(() -> names(page(activity, 1)).contains("Gamma"));

        // recreate stands in for a rotation; the controller then holds the new instance.
        started.get(started.size() - 1).recreate();
        pump();
        AppManagerActivity rotated = (AppManagerActivity) started.get(started.size() - 1).get();
        // The two orders and the divider between them.
        assertEquals(3, ((DropdownListView) page(rotated, 1).getView().findViewById(R.id.dropdownOrder)).container.getChildCount());
    }

    @Test
    public void aFrozenSystemAppIsRestoredThroughSu() {
        setRooted(true);
        AppManagerActivity activity = startFromHome();
        Fragment system = page(activity, 2);
        int logged = suLog().length();
        freeze(system, "Radio");
        // The freeze dialog is found by the app's name.
        String title = "Radio";
        waitFor(() -> showing(title) != null);
        showing(title).findViewById(R.id.btn_positive).performClick();
        // A frozen app leaves the system list.
        waitFor(() -> names(system).equals(Arrays.asList("Clock")));
        assertTrue(suLog().substring(logged).contains("pm disable-user com.example.sys.radio\n"));
        assertEquals(Arrays.asList("com.example.sys.radio"), CommonConfigureModel.getInstance().getFreezedApps());
        // The button now offers to restore 1 frozen app of 20 MB.
        assertEquals(activity.getString(R.string.appmrg_restore_btn_text, 1, DataUtils.formatFileSize(activity, 20 * MB)),
                text(system, R.id.uninstall_btn));

        system.getView().findViewById(R.id.uninstall_btn).performClick();
        // start also checks that the button opened RestoreFreezedAppActivity.
        RestoreFreezedAppActivity restore = start(RestoreFreezedAppActivity.class, shadowOf(activity).getNextStartedActivity());
        RecyclerView list = (RecyclerView) restore.findViewById(R.id.soft_list);
        assertEquals(Arrays.asList("Radio"), names(list));
        list.getChildAt(0).findViewById(R.id.restore_btn).performClick();
        // The restore screen finishes once the app is enabled again.
        waitFor(restore::isFinishing);
        assertTrue(suLog().substring(logged).contains("pm enable com.example.sys.radio\n"));
        assertTrue(CommonConfigureModel.getInstance().getFreezedApps().isEmpty());

        // On resume the page reloads, and the restored Radio is listed again in size order.
        system.onResume();
        pump();
        assertEquals(Arrays.asList("Radio", "Clock"), names(system));
    }

    @Test
    public void withoutRootFreezingAsksForRoot() {
        setRooted(false);
        AppManagerActivity activity = startFromHome();
        Fragment system = page(activity, 2);
        int logged = suLog().length();
        View freeze = row(system, "Radio").getCustomView();
        // The tap happens while su is set to refuse.
        refuseSu(activity, freeze::performClick);
        String message = activity.getString(R.string.appmrg_uninstall_systemapp_noroot_message);
        waitFor(() -> showing(message) != null);
        assertFalse(suLog().substring(logged).contains("pm disable-user"));
        assertEquals(Arrays.asList("Radio", "Clock"), names(system));
    }

    /**
     * The phone's su refuses the job: the shell ends before it, as it does for "exit". The root
     * queue is held until both are in it.
     */
    static void refuseSu(Activity activity, Runnable job) {
        CountDownLatch held = new CountDownLatch(1);
        // This holds queue 1 so that the exit task and the job's root work both queue behind it.
        // Release then runs them in the order queued.
        TaskScheduler.schedule(1, () -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Queued first, "exit" ends the su shell before the job's commands reach it.
        new ProcessQueryTask().execute(new DefaultSubscriber<>(),
                ProcessQueryTask.RootCommandBuilder.of(activity).setCommand("exit").setShowDialog(false).setReportFailure(false));
        job.run();
        held.countDown();
    }

    private void freeze(Fragment system, String name) {
        row(system, name).getCustomView().performClick();
    }

    private AppManagerActivity startFromHome() {
        MainActivity home = start(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        home.findViewById(R.id.home_appmrg).performClick();
        return start(AppManagerActivity.class, shadowOf(home).getNextStartedActivity());
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        pump();
        return controller.get();
    }

    private static Fragment page(AppManagerActivity activity, int type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // fragment_type 1 is the user page and 2 is the system page.
            if (fragment.getArguments().getInt("fragment_type") == type) {
                return fragment;
            }
        }
        throw new AssertionError("no page " + type);
    }

    private static String text(Fragment page, int id) {
        return ((TextView) page.getView().findViewById(id)).getText().toString();
    }

    private static List<String> names(Fragment page) {
        return names((RecyclerView) page.getView().findViewById(R.id.soft_list));
    }

    private static List<String> names(RecyclerView list) {
        // A RecyclerView creates rows only once laid out. 1080 × 4000 px is tall enough to show
        // every app in these tests.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Rows on the restore screen carry their item on the restore button, not on the row.
            Object tag = row.getTag() != null ? row.getTag() : row.findViewById(R.id.restore_btn).getTag();
            names.add(((AppItem) tag).getAppName());
        }
        return names;
    }

    private static com.brilanor.appmaster.module.common.view.common.LinearItemView row(Fragment page, String name) {
        RecyclerView list = page.getView().findViewById(R.id.soft_list);
        // The names are read in child order, so the index in the list is also the child index.
        int index = names(list).indexOf(name);
        assertTrue(name + " listed", index >= 0);
        return (com.brilanor.appmaster.module.common.view.common.LinearItemView) list.getChildAt(index);
    }

    private static Dialog showing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only showing dialogs count, and one TextView must hold exactly the given text.
            if (dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text)) {
                return dialog;
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void install(String pkg, String label, int flags, long size) {
        // FLAG_INSTALLED is added so that the package manager treats the app as installed.
        PackageInfo info = packageInfo(pkg, label, 0, flags | ApplicationInfo.FLAG_INSTALLED);
        info.versionName = "1.0";
        PackageStats stats = new PackageStats(pkg);
        // The whole size is given as code size.
        stats.codeSize = size;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    /** Lets the task queues and the main thread's timed tasks run for a while. */
    private static void pump() {
        // Ten rounds of 200 ms give 2 s of main-looper time.
        for (int i = 0; i < 10; i++) {
            TaskScheduler.waitForQueue(2);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }
}
