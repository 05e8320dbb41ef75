/*
 * Runs the traffic monitor screens against a real NetworkService instance whose binder is handed
 * to bindService, with network stats fed through NetworkServiceTest's shadows. setUp installs two
 * apps, records their mobile and Wi-Fi usage and binds the service. Each test opens a screen,
 * drives it with clicks and text, and uses waitFor until the asynchronous loads or the service
 * reflect the change. tearDown destroys the screens opened through open or start, then the
 * service, and resets the rooted flag. Several checks read private fields through
 * ReflectionHelpers, so those field names must match the classes under test.
 */
package com.brilanor.appmaster.module.traffic.presentation;

import static com.brilanor.appmaster.Device.setRooted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilanor.appmaster.MainActivity;
import com.brilanor.appmaster.R;
import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.base.utils.DateRangeUtils;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoModel;
import com.brilanor.appmaster.module.common.config.CommonConfigureModel;
import com.brilanor.appmaster.module.common.event.EventBus;
import com.brilanor.appmaster.module.common.event.TaskScheduler;
import com.brilanor.appmaster.module.common.root.IptablesController;
import com.brilanor.appmaster.module.common.root.IptablesController.IptablesStatus;
import com.brilanor.appmaster.module.common.view.chart.a.BarDataSet;
import com.brilanor.appmaster.module.common.view.chart.a.BarEntry;
import com.brilanor.appmaster.module.common.view.chart.chart.BarChart;
import com.brilanor.appmaster.module.common.view.common.LinearItemView;
import com.brilanor.appmaster.module.permission.PermissionManagerTest;
import com.brilanor.appmaster.module.traffic.presentation.model.AppTraffic;
import com.brilanor.appmaster.module.traffic.presentation.model.TrafficMonitorModel;
import com.brilanor.appmaster.module.traffic.presentation.view.TrafficSettingHeaderView;
import com.brilanor.appmaster.module.traffic.presentation.view.activity.TrafficMonitorActivity;
import com.brilanor.appmaster.module.traffic.repository.impl.TrafficInfoRepositoryImpl;
import com.brilanor.appmaster.module.traffic.service.NetworkService;
import com.brilanor.appmaster.module.traffic.service.NetworkServiceTest;
import com.brilanor.appmaster.module.traffic.service.data.TrafficDataService;
import com.brilanor.appmaster.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficInfoEntity;
import com.brilanor.appmaster.module.traffic.settings.TrafficPreferences;

import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppOpsManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import traffic.network.remote.service.aidl.INetwork;

/**
 * The traffic screens, opened from the home row, over the traffic service bound as the app binds
 * it, with the device's network stats set through the shadows of NetworkServiceTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NetworkServiceTest.ShadowStatsManager.class, NetworkServiceTest.ShadowStats.class})
public class TrafficScreensTest {
    // Installed with uids 10050 and 10051 in setUp.
    private static final String MAPS = "com.example.maps";
    private static final String CHAT = "com.example.chat";

    private Application app;
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private ServiceController<NetworkService> service;
    // Client view of the service binder, used to read back what the screens saved.
    private INetwork network;
    // Deleted in setUp so each test reads only its own su commands.
    private final File suLog = new File("target/su.log");

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        suLog.delete();
        // The subscriber id set below is the same value stored as the SIM IMSI, so the two agree.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSubscriberId("460001234");
        TrafficPreferences.getInstance().setSimImsi("460001234");
        NetworkServiceTest.installStats(app);
        NetworkServiceTest.install(app, MAPS, 10050);
        NetworkServiceTest.install(app, CHAT, 10051);
        AppInfoModel.getInstance().refresh();
        // Waits for queue 2 to drain after the refresh, so the app info is ready before the
        // service starts.
        TaskScheduler.waitForQueue(2);
        NetworkServiceTest.connect(app, ConnectivityManager.TYPE_MOBILE);

        // The service is created but not bound through the app; its binder is taken straight from
        // onBind.
        service = Robolectric.buildService(NetworkService.class).create();
        IBinder binder = service.get().onBind(new Intent(app, NetworkService.class));
        // From here on, any bindService call for NetworkService gets this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkService.class), binder);
        // The repository is a singleton that may still hold a binder from an earlier test;
        // clearing it makes it bind again and get this one.
        ReflectionHelpers.setField(TrafficInfoRepositoryImpl.getInstance(), "network", null);
        network = INetwork.Stub.asInterface(binder);
        shadowOf(Looper.getMainLooper()).idle();
        // Mobile traffic: maps 30 000 bytes and chat 80 000, 110 000 in all.
        NetworkServiceTest.poll(app, ConnectivityManager.TYPE_MOBILE, 10050, 30000, 10051, 80000);
        NetworkServiceTest.connect(app, ConnectivityManager.TYPE_WIFI);
        EventBus.getInstance().post(3, true, null);
        // Wi-Fi traffic: maps 90 000 bytes, chat none.
        NetworkServiceTest.poll(app, ConnectivityManager.TYPE_WIFI, 10050, 90000);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // The service goes after the screens that use it.
        service.destroy();
        // The rooted flag is static, so a test that sets it must not leak into the next one.
        setRooted(false);
    }

    private TrafficMonitorActivity open() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        screens.add(main);
        Activity home = main.get();
        home.findViewById(R.id.home_traffic).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The intent the home row built, so the screen opens with the extras the app itself
        // passes.
        return start(intent);
    }

    private TrafficMonitorActivity start(Intent intent) {
        ActivityController<TrafficMonitorActivity> screen = Robolectric.buildActivity(TrafficMonitorActivity.class, intent).setup();
        screens.add(screen);
        // Runs the posted main-thread work so the screen has started its loads.
        shadowOf(Looper.getMainLooper()).idle();
        return screen.get();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A 10 s real-time limit; each round runs the main looper and then sleeps 20 ms so
        // background threads can progress.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static List<AppTraffic> rows(RecyclerView list) {
        // Reads the adapter's private items list, the rows it currently holds.
        return ReflectionHelpers.getField(list.getAdapter(), "items");
    }

    @Test
    public void listShowsDayAndMonthTrafficSortedAndItsMobileSwitchBlocksTheApp() throws Exception {
        long[] today = DateRangeUtils.getTodayRange();
        long monthStart = DateRangeUtils.getMonthRange()[0];
        // False on the 1st of the month, when the month and today start together and no earlier
        // record can be stored.
        boolean earlierThisMonth = monthStart < today[0];
        if (earlierThisMonth) {
            TrafficInfoEntity old = new TrafficInfoEntity(CHAT);
            old.setTrafficMobile(500000);
            old.setTrafficTime(monthStart);
            // A record at the month's first moment counts for the month but not for today.
            new TrafficDataService().insertTrafficInfo(old);
        }
        TrafficMonitorActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.allapps_traffic_listview);
        waitFor(() -> rows(list).size() >= 2);
        List<AppTraffic> day = rows(list);
        // Maps leads with 30 000 mobile and 90 000 Wi-Fi bytes; chat follows with 80 000 mobile.
        assertEquals(MAPS, day.get(0).getPkgName());
        assertEquals(30000, day.get(0).getTrafficMobile());
        assertEquals(90000, day.get(0).getTrafficWifi());
        assertEquals(CHAT, day.get(1).getPkgName());
        assertEquals(80000, day.get(1).getTrafficMobile());

        // the month
        View spinner = activity.findViewById(R.id.app_traffic_summary_title);
        spinner.performClick();
        // The summary title keeps its menu in a private popup field.
        PopupWindow menu = ReflectionHelpers.getField(spinner, "popup");
        menu.getContentView().findViewById(R.id.traffic_summary_month).performClick();
        // chat used more than maps this month, unless today is the 1st
        waitFor(() -> rows(list).get(0).getPkgName().equals(earlierThisMonth ? CHAT : MAPS));
        AppTraffic chat = rows(list).get(earlierThisMonth ? 0 : 1);
        // Chat's month is its earlier 500 000 plus today's 80 000 when the old record exists.
        assertEquals(earlierThisMonth ? 580000 : 80000, chat.getTrafficMobile());

        // A fixed 480 x 800 layout makes the list create its row views.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are tagged with the model's AppTraffic objects, so identity finds maps' row.
            if (list.getChildAt(i).getTag() == TrafficMonitorModel.getInstance().getAppTraffic(MAPS)) {
                row = list.getChildAt(i);
            }
        }
        View mobile = row.findViewById(R.id.app_mobile_traffic_ctl_layout);
        CheckBox box = (CheckBox) row.findViewById(R.id.app_mobile_traffic_ctl);
        // Checked means mobile data is allowed for the app.
        assertTrue(box.isChecked());
        // on a phone without root the block fails: the root dialog shows, the box and the saved
        // list stay as they were
        setRooted(false);
        File suDenied = new File(suLog.getPath() + ".deny");
        // An empty file at the su log path plus .deny, present only for this click and removed in
        // the finally block even if the wait times out.
        Files.write(suDenied.toPath(), new byte[0]);
        IptablesController.state = IptablesStatus.INIT;
        try {
            mobile.performClick();
            waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && PermissionManagerTest.hasText(
                    ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.traffic_root_dialog_message)));
        } finally {
            suDenied.delete();
            // su failed once: the firewall keeps from su until the app starts again
            IptablesController.state = IptablesStatus.INIT;
        }
        assertTrue(box.isChecked());
        // 10050 is maps' uid, which must not have been saved as blocked.
        assertFalse(TrafficPreferences.getInstance().getBlockedMobileUids().contains(10050));
        ShadowDialog.getLatestDialog().dismiss();

        // with root the mobile switch of maps blocks it, through su
        setRooted(true);
        mobile.performClick();
        // An unchecked box shows the block went through.
        waitFor(() -> !box.isChecked());
        assertTrue(TrafficPreferences.getInstance().getBlockedMobileUids().contains(10050));
        String log = new String(Files.readAllBytes(suLog.toPath()));
        // The su log must record the iptables rule that sends uid 10050 to the reject target.
        assertTrue(log, log.contains("-A afwall-3g-home -m owner --uid-owner 10050 -j afwall-reject"));
    }

    @Test
    public void planSettingSavesAndTheHeaderShowsWhatRemains() throws Exception {
        TrafficMonitorActivity activity = open();
        TextView button = (TextView) activity.findViewById(R.id.traffic_set_setting_btn);
        // Boolean.TRUE.equals also covers a tag that is still null.
        waitFor(() -> Boolean.TRUE.equals(button.getTag()));
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.findViewById(R.id.view_pager);
        // The settings page is added asynchronously, so its fields are looked up only once they
        // exist.
        waitFor(() -> activity.findViewById(R.id.set_useful_traffic) != null);
        ((TextView) activity.findViewById(R.id.set_useful_traffic)).setText("1");
        ((TextView) activity.findViewById(R.id.set_useful_traffic_unit)).setText("GB");
        ((TextView) activity.findViewById(R.id.set_start_time)).setText("1");
        ((TextView) activity.findViewById(R.id.set_cycle)).setText("1");
        ((TextView) activity.findViewById(R.id.set_cycle_type)).setText(R.string.traffic_package_setting_cycle_month_unit);
        // Sets 1 GB a month, starting on day 1.
        activity.findViewById(R.id.confirm_btn).performClick();
        // Plan 1 is the mobile plan, and 1 GB is stored in bytes as 1L << 30, 1 073 741 824.
        waitFor(() -> {
            try {
                // the cycle too: an earlier plan of 1 GB may still be the stored one
                return network.getTrafficPackage(1).getTrafficTotal() == 1L << 30
                        && network.getTrafficPackage(1).getTrafficTimePerCycle() == 1
                        && network.getTrafficPackage(1).getTrafficCycleType() == 1;
            } catch (Exception e) {
                // An exception from the remote call fails the test rather than being retried.
                throw new AssertionError(e);
            }
        });
        // back on the list, the header shows the plan less the 30 000 + 80 000 mobile bytes used
        String[] remains = DataUtils.formatFileSize(activity, (1L << 30) - 110000).split(" ");
        // 1 073 741 824 minus 110 000 is 1 073 631 824 bytes; formatFileSize gives a number and a
        // unit separated by a space, and the two are checked against these two views.
        TextView leave = (TextView) activity.findViewById(R.id.traffic_set_leave_tx);
        TextView unit = (TextView) activity.findViewById(R.id.traffic_set_leave_unit);
        waitFor(() -> remains[0].equals(leave.getText().toString()));
        assertEquals(remains[1], unit.getText().toString());
        assertTrue(leave.isShown());

        // the wifi tab holds the wifi plan
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Switches the settings pager to the Wi-Fi page before filling it.
        activity.findViewById(R.id.wifi_page_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The pager's parent keeps its pages in a private SparseArray, and index 1 is the Wi-Fi
        // page.
        SparseArray<View> pages = ReflectionHelpers.getField(page.getParent(), "pages");
        View wifi = pages.get(1);
        ((TextView) wifi.findViewById(R.id.set_useful_traffic)).setText("500");
        ((TextView) wifi.findViewById(R.id.set_useful_traffic_unit)).setText("MB");
        ((TextView) wifi.findViewById(R.id.set_start_time)).setText("1");
        activity.findViewById(R.id.confirm_btn).performClick();
        waitFor(() -> {
            try {
                // Plan 2 is the Wi-Fi plan; 500 MB is 500L << 20, 524 288 000 bytes.
                return network.getTrafficPackage(2).getTrafficTotal() == 500L << 20;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void usageAccessEntryWatchesForTheGrantUntilTheScreenCloses() throws Exception {
        CommonConfigureModel.getInstance().setCheckUsagedataAccessPermission(true);
        // Usage access is denied for the app's own uid, so the entry to its settings is shown.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        try {
            TrafficMonitorActivity activity = open();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.navto_usage_data_access_setting).getVisibility());
            // the month reports the missing access again
            View spinner = activity.findViewById(R.id.app_traffic_summary_title);
            spinner.performClick();
            PopupWindow menu = ReflectionHelpers.getField(spinner, "popup");
            menu.getContentView().findViewById(R.id.traffic_summary_month).performClick();
            // Robolectric's shadow keeps app-op watchers in a static map, and one entry means the
            // screen is watching for the grant.
            Map<?, ?> watchers = ReflectionHelpers.getStaticField(ShadowAppOpsManager.class, "appOpListeners");
            assertEquals(1, watchers.size());
            for (ActivityController<?> screen : screens) {
                screen.pause().stop().destroy();
            }
            // Cleared so tearDown does not destroy these screens a second time.
            screens.clear();
            // Destroying the screens must remove the watcher.
            assertTrue(watchers.isEmpty());
        } finally {
            // The flag is reset even on failure, since the config model is a shared instance that
            // outlives the test.
            CommonConfigureModel.getInstance().setCheckUsagedataAccessPermission(false);
        }
    }

    @Test
    public void queryEndsInAnErrorWhenTheServiceGivesNoBinder() throws Exception {
        // From here on, bindService connects with a null binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, NetworkService.class), null);
        // Subscribed on the io scheduler, off the main thread that waitFor idles.
        TestObserver<AutoSaveSettingInfoEntity> query = TrafficInfoRepositoryImpl.getInstance().getAutoSaveSetting()
                .subscribeOn(Schedulers.io()).test();
        // Exactly one error: the query ends instead of waiting.
        waitFor(() -> query.errorCount() == 1);
    }

    @Test
    public void settingHeaderDrawsItsStarsWithoutADescription() {
        // A null AttributeSet means no description text is set.
        TrafficSettingHeaderView header = new TrafficSettingHeaderView(app, null);
        header.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY));
        header.layout(0, 0, 480, 64);
        header.draw(new Canvas(Bitmap.createBitmap(480, 64, Bitmap.Config.ARGB_8888)));
        // starBounds is private, and a positive width shows the stars were laid out.
        Rect stars = ReflectionHelpers.getField(header, "starBounds");
        assertTrue(stars.width() > 0);
    }

    @Test
    public void detailChartShowsTheAppsHours() throws Exception {
        TrafficMonitorActivity activity = open();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.allapps_traffic_listview);
        waitFor(() -> rows(list).size() >= 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() == TrafficMonitorModel.getInstance().getAppTraffic(MAPS)) {
                // Clicking maps' row opens its detail chart.
                list.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        BarChart chart = (BarChart) activity.findViewById(R.id.traffic_detail_chart);
        // 24 entries, one for each hour of today.
        waitFor(() -> chart.getData() != null && ((BarDataSet) chart.getData()).getEntryCount() == 24);
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        BarDataSet data = (BarDataSet) chart.getData();
        for (int i = 0; i < 24; i++) {
            BarEntry bar = (BarEntry) data.getEntryForIndex(i);
            // Only the current hour has data, maps' 30 000 mobile bytes as positive and 90 000
            // Wi-Fi bytes as negative; every other hour is exactly 0.
            assertEquals(i == hour ? 30000f : 0f, bar.getPositive(), 0f);
            assertEquals(i == hour ? 90000f : 0f, bar.getNegative(), 0f);
        }
        assertEquals(((TextView) activity.findViewById(R.id.app_name)).getText().toString(),
                AppInfoModel.getInstance().getAppInfo(MAPS).getLabel());
    }

    @Test
    public void defenceSettingsSaveAndRestoreDefaults() throws Exception {
        // Opens the screen directly on the tab chosen by the extra value 2, skipping the home row.
        Intent intent = new Intent(app, TrafficMonitorActivity.class)
                .putExtra("com.zhiyoo.safecenter.CURRENT_FRAGMENT_TAG", 2);
        TrafficMonitorActivity activity = start(intent);
        LinearItemView alert = (LinearItemView) activity.findViewById(R.id.traffic_alert_ctl);
        LinearItemView wifi = (LinearItemView) activity.findViewById(R.id.traffic_disable_mobile_when_wifi);
        // the stored settings have arrived: this one is on by default in the store only
        waitFor(() -> "On".equals(((TextView) wifi.getCustomView()).getText().toString()));
        // Turns off the alert and the Wi-Fi option; the alert's text changes at once, before
        // saving.
        alert.getCustomView().performClick();
        wifi.getCustomView().performClick();
        assertEquals("Off", ((TextView) alert.getCustomView()).getText().toString());
        activity.findViewById(R.id.save_setting_btn).performClick();
        waitFor(() -> {
            try {
                // The save reaches the service asynchronously.
                return !network.getAutoSaveSetting().isTrafficOverAlertEnable();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        waitFor(() -> {
            try {
                // The service must report ready before the second setting is read back.
                return network.isReady();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertFalse(network.getAutoSaveSetting().isDisableMobileWhenWifiOpened());

        activity.findViewById(R.id.restore_default_setting_btn).performClick();
        // Restoring defaults shows the alert as on again at once, but only saving stores it.
        assertEquals("On", ((TextView) alert.getCustomView()).getText().toString());
        activity.findViewById(R.id.save_setting_btn).performClick();
        waitFor(() -> {
            try {
                // A freshly constructed entity holds the defaults, so equality means every saved
                // field is back to its default.
                return network.getAutoSaveSetting().equals(new AutoSaveSettingInfoEntity());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
