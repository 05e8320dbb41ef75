package com.brilanor.appmaster.module.autostart;

import static com.brilanor.appmaster.Device.packageInfo;
import static com.brilanor.appmaster.Device.setRooted;
import static com.brilanor.appmaster.Device.suLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.brilanor.appmaster.MainActivity;
import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.activity.DefaultSubscriber;
import com.brilanor.appmaster.module.autostart.model.AutostartInfo;
import com.brilanor.appmaster.module.autostart.view.AutoStartActivity;
import com.brilanor.appmaster.module.autostart.view.AutoStartFragment;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.common.root.ProcessQueryTask;
import com.brilanor.appmaster.module.permission.PermissionManagerTest;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {
    private static final String NOTES = "com.example.notes";
    private static final String CLOCK = "com.example.clock";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final File suLog = new File(System.getenv("SU_LOG"));
    private final File suDenied = new File(suLog.getPath() + ".deny");

    @After
    public void closeScreens() {
        suDenied.delete();
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    private void install(String pkg, String label, int uid, int flags) throws Exception {
        PackageInfo info = packageInfo(pkg, label, uid, flags);
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addPackage(app.getPackageManager().getPackageInfo(pkg, 0), new PackageStats(pkg));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
        TaskScheduler.waitForQueue(2);
    }

    /** The phone holds a user app and a system app; the screen opens from its home row. */
    private AutoStartActivity open() throws Exception {
        install(NOTES, "Notes", 10201, 0);
        install(CLOCK, "Clock", 10202, ApplicationInfo.FLAG_SYSTEM);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(home);
        home.get().findViewById(R.id.home_autostart).performClick();
        ActivityController<AutoStartActivity> screen = Robolectric.buildActivity(AutoStartActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        screens.add(screen);
        return screen.get();
    }

    private static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertTrue(done.getAsBoolean());
    }

    private static View tab(AutoStartActivity screen, int type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (((AutoStartFragment) f).getMode() == type) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** The tab's rows by package, once it shows its apps. */
    private static List<View> rows(View tab) throws Exception {
        RecyclerView list = (RecyclerView) tab.findViewById(R.id.soft_list);
        await(() -> list.getChildCount() > 0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static View row(View tab, String pkg) throws Exception {
        for (View row : rows(tab)) {
            if (pkg.equals(((AutostartInfo) row.getTag()).getPkgName())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void theTabsHoldTheUserAndTheSystemAppsAndTheButtonCountsTheOnes() throws Exception {
        AutoStartActivity screen = open();
        View user = tab(screen, AutoStartFragment.TYPE_USERS);
        View system = tab(screen, AutoStartFragment.TYPE_SYSTEM);
        assertTrue(row(user, NOTES) != null);
        assertEquals(null, row(user, CLOCK));
        assertTrue(row(system, CLOCK) != null);
        assertEquals(null, row(system, NOTES));
        int on = 0;
        for (View row : rows(user)) {
            on += ((AutostartInfo) row.getTag()).isEnabled() ? 1 : 0;
        }
        assertEquals(app.getString(R.string.autostart_one_key_disable, on),
                ((Button) user.findViewById(R.id.forbit_allapps_autostart_btn)).getText().toString());
    }

    @Test
    public void switchingAnAppOffWithRootForbidsItAndABootStopsItThroughSu() throws Exception {
        setRooted(true);
        CommonConfigureModel.getInstance().removeForbitApp(NOTES);
        View notes = row(tab(open(), AutoStartFragment.TYPE_USERS), NOTES);
        assertTrue(((AutostartInfo) notes.getTag()).isEnabled());
        notes.performClick();
        await(() -> CommonConfigureModel.getInstance().getForbitApps().contains(NOTES));
        assertFalse(((AutostartInfo) notes.getTag()).isEnabled());

        // The last boot ended in a power-off that sent no shutdown broadcast.
        CommonConfigureModel.getInstance().setBootReceiverRunned(true);
        long logged = suLog.length();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> suLog().substring((int) logged).contains("am force-stop " + NOTES + "\n"));
    }

    @Test
    public void withoutRootNothingChangesAndTheRootMessageShows() throws Exception {
        setRooted(false);
        View notes = row(tab(open(), AutoStartFragment.TYPE_USERS), NOTES);
        boolean wasOn = ((AutostartInfo) notes.getTag()).isEnabled();
        List<String> forbidden = CommonConfigureModel.getInstance().getForbitApps();
        // No root: su refuses. A shell opened earlier is ended first.
        Files.write(suDenied.toPath(), new byte[0]);
        boolean[] ended = new boolean[1];
        new ProcessQueryTask().execute(new DefaultSubscriber<ProcessQueryTask.ProcessQueryResult>() {
            @Override
            public void onComplete() {
                ended[0] = true;
            }
        }, ProcessQueryTask.RootCommandBuilder.of(app).setCommand("exit").setShowDialog(false).setReportFailure(false));
        await(() -> ended[0]);

        notes.performClick();
        await(() -> ShadowDialog.getLatestDialog().isShowing() && PermissionManagerTest.hasText(
                ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.autostart_noroot_message)));
        assertEquals(wasOn, ((AutostartInfo) notes.getTag()).isEnabled());
        assertEquals(forbidden, CommonConfigureModel.getInstance().getForbitApps());
    }
}
