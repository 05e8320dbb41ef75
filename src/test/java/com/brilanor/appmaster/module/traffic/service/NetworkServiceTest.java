/*
 * Robolectric tests that drive NetworkService through its binder the way a client process would,
 * with every call marshalled through a Parcel. The two shadows answer the device's network-stats
 * queries from the static map `moved`, and each query consumes its network type's entry. The
 * helpers install packages, set the active network, load bytes into `moved` and fire the poll
 * broadcast, then idle the main looper so the service's work finishes before the test checks
 * anything. The tests cover per-app charging by network, plan and setting round trips, the usage
 * alert, the night and lock data cuts, polling after destroy, and iptables rules for a blocked
 * uid.
 */
package com.brilanor.appmaster.module.traffic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.app.AlarmManager;
import android.telephony.TelephonyManager;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.brilanor.appmaster.module.common.event.EventBus;
import com.brilanor.appmaster.module.common.root.IptablesController.IptablesState;
import com.brilanor.appmaster.module.traffic.network.TrafficDataManager;
import com.brilanor.appmaster.module.traffic.settings.TrafficPreferences;
import com.brilanor.appmaster.module.common.receiver.NetServiceReceiver;
import com.brilanor.appmaster.module.traffic.service.data.entity.AutoSaveSettingInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficPackageInfoEntity;
import com.brilanor.appmaster.module.traffic.service.data.storage.TrafficPackageStore;
import com.brilanor.appmaster.module.traffic.settings.TrafficSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import traffic.network.remote.service.aidl.INetwork;

/**
 * The traffic service as its screens reach it: through the binder, with the device's network
 * stats set by the shadows below (Robolectric has no NetworkStatsManager of its own).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {NetworkServiceTest.ShadowStatsManager.class, NetworkServiceTest.ShadowStats.class})
public class NetworkServiceTest {
    /** Per network type, the bytes each uid moved since the last query. */
    static final Map<Integer, Map<Integer, Long>> moved = new HashMap<>();

    // Ignores subscriber and time range and builds stats only from the bytes queued for this
    // network type, removing them so a second query before the next poll sees no buckets and no
    // bytes are counted twice.
    @Implements(NetworkStatsManager.class)
    public static class ShadowStatsManager {
        @Implementation
        protected NetworkStats querySummary(int networkType, String subscriberId, long start, long end) {
            // NetworkStats has no usable public constructor, so one is made by reflection and its
            // shadow is filled with the buckets.
            NetworkStats stats = ReflectionHelpers.callConstructor(NetworkStats.class);
            ShadowStats shadow = Shadow.extract(stats);
            Map<Integer, Long> bytes = moved.remove(networkType);
            if (bytes != null) {
                for (Map.Entry<Integer, Long> e : bytes.entrySet()) {
                    // two buckets (say, foreground and background) per uid
                    shadow.buckets.add(new long[]{e.getKey(), e.getValue() / 2, 0});
                    // The transmitted half takes the remainder, so received plus transmitted
                    // always equals the queued value even when it is odd: 1001 bytes give 500
                    // received and 501 sent.
                    shadow.buckets.add(new long[]{e.getKey(), 0, e.getValue() - e.getValue() / 2});
                }
            }
            return stats;
        }
    }

    // Replays the buckets queued by querySummary as {uid, received, transmitted} triples, in
    // insertion order.
    @Implements(NetworkStats.class)
    public static class ShadowStats {
        final List<long[]> buckets = new ArrayList<>();
        /**
         * Cursor into buckets; it only moves forward, so each bucket is handed out once.
         */
        int next;

        @Implementation
        protected boolean hasNextBucket() {
            return next < buckets.size();
        }

        @Implementation
        protected boolean getNextBucket(NetworkStats.Bucket bucket) {
            // Past the end it still fills the bucket, with uid 0 and no bytes, and reports true.
            long[] b = next < buckets.size() ? buckets.get(next++) : new long[3];
            // Bucket's fields are written through their private names by reflection.
            ReflectionHelpers.setField(bucket, "mUid", (int) b[0]);
            ReflectionHelpers.setField(bucket, "mRxBytes", b[1]);
            ReflectionHelpers.setField(bucket, "mTxBytes", b[2]);
            return true;
        }
    }

    private Application app;
    private ServiceController<NetworkService> controller;
    private NetworkService service;
    // Proxy to the service binder; every test talks to the service through it.
    private INetwork network;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        installStats(app);
        // Four packages, the last two sharing uid 10052, which the charging test relies on.
        install(app, "com.example.maps", 10050);
        install(app, "com.example.chat", 10051);
        install(app, "com.example.shared.one", 10052);
        install(app, "com.example.shared.two", 10052);
        // Mobile is the active network when the service starts.
        connect(app, ConnectivityManager.TYPE_MOBILE);
        // the alarms' intents are built once per process; each test has an application of its own
        ReflectionHelpers.callStaticMethod(TrafficAlarms.class, "registerAlarmIntents");
        // Only create runs here; binding is done by hand below so the binder can be wrapped.
        controller = Robolectric.buildService(NetworkService.class).create();
        service = controller.get();
        // Wrapping the service binder in remote makes asInterface return a proxy, so entities
        // cross as parcels and their Parcelable code is exercised.
        network = INetwork.Stub.asInterface(remote(service.onBind(new Intent(app, NetworkService.class))));
    }

    @After
    public void tearDown() {
        // Every test leaves a live service here; the destroy test builds a fresh one for this
        // reason.
        controller.destroy();
    }

    /** The device's network stats service, answered by the shadows above. */
    public static void installStats(Application app) throws Exception {
        // The map is static and outlives each test, so leftover bytes must be dropped before the
        // next service starts.
        moved.clear();
        // The manager gets a null stats binder; querySummary is shadowed, so that query never
        // reaches it.
        Object manager = ReflectionHelpers.callConstructor(NetworkStatsManager.class,
                ClassParameter.from(Context.class, app),
                ClassParameter.from(Class.forName("android.net.INetworkStatsService"), null));
        ShadowContextImpl context = Shadow.extract(app.getBaseContext());
        // Registered on the base context so getSystemService on the application returns this
        // manager.
        context.setSystemService(Context.NETWORK_STATS_SERVICE, manager);
    }

    // Adds a package that requested and was granted INTERNET, under the given uid; several
    // packages may share one uid.
    public static void install(Application app, String pkg, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        info.requestedPermissions = new String[]{Manifest.permission.INTERNET};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    public static void connect(Application app, int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks a connected network of the given type as active.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** A binder that the client cannot short-cut to the local object: every call is parcelled. */
    private static IBinder remote(final IBinder binder) {
        // queryLocalInterface returning null stops asInterface from short-cutting to the service
        // object, and onTransact forwards each parcelled call to the real binder.
        return new android.os.Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        };
    }

    /** The uids move these bytes on that network; then the service is asked to poll. */
    public static void poll(Application app, int type, long... uidBytes) {
        Map<Integer, Long> bytes = new HashMap<>();
        for (int i = 0; i < uidBytes.length; i += 2) {
            bytes.put((int) uidBytes[i], uidBytes[i + 1]);
        }
        // Replaces any bytes for this type that no query has consumed yet.
        moved.put(type, bytes);
        app.sendBroadcast(new Intent(NetServiceReceiver.networkServiceAction));
        // Runs the broadcast receiver and whatever it posts, so the poll is finished when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Saves a plan of type 1, the key the tests also pass to getTrafficSummary and
    // getTrafficPackage, and returns the local object for further edits.
    private TrafficPackageInfoEntity plan(long total) throws RemoteException {
        TrafficPackageInfoEntity plan = new TrafficPackageInfoEntity();
        plan.setTrafficType(1);
        plan.setTrafficTotal(total);
        plan.setTrafficTotalForDisplay(total);
        plan.setTrafficStartDay(1);
        network.saveTrafficPackage(plan);
        return plan;
    }

    // Returns the first entity for the package or null; callers dereference it, so a missing
    // package fails the test.
    private TrafficInfoEntity find(List<TrafficInfoEntity> list, String pkg) {
        for (TrafficInfoEntity e : list) {
            if (e.getPkgName().equals(pkg)) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void pollChargesEachAppItsBytesByNetwork() throws Exception {
        // Lets the work posted by onCreate run before the plan is saved.
        shadowOf(Looper.getMainLooper()).idle();
        plan(1L << 30);
        poll(app, ConnectivityManager.TYPE_MOBILE, 10050, 1000, 10051, 3000, 10052, 500);
        connect(app, ConnectivityManager.TYPE_WIFI);
        // The service is told through the event bus before the wifi bytes are polled.
        EventBus.getInstance().post(3, true, null);
        shadowOf(Looper.getMainLooper()).idle();
        poll(app, ConnectivityManager.TYPE_WIFI, 10050, 7000);

        long now = System.currentTimeMillis();
        // A window of one hour either side of now holds every record these polls made.
        List<TrafficInfoEntity> list = network.queryTrafficInfos(now - 3600_000L, now + 3600_000L);
        // All four installed packages are listed, including both that share uid 10052.
        assertEquals(4, list.size());
        assertEquals(1000, find(list, "com.example.maps").getTrafficMobile());
        assertEquals(7000, find(list, "com.example.maps").getTrafficWifi());
        assertEquals(3000, find(list, "com.example.chat").getTrafficMobile());
        // a uid shared by two packages is charged once
        assertEquals(500, find(list, "com.example.shared.one").getTrafficMobile()
                + find(list, "com.example.shared.two").getTrafficMobile());
        // 1000 + 3000 + 500 = 4500 mobile bytes; the 7000 wifi bytes are not in this summary.
        assertEquals(4500, network.getTrafficSummary(1));
    }

    @Test
    public void planAndSettingsRoundTrip() throws Exception {
        // 2L << 30 is 2 GiB, 2147483648 bytes, beyond int range, so the total must survive the
        // parcel as a long.
        TrafficPackageInfoEntity plan = plan(2L << 30);
        plan.setTrafficUnitForDisplay(1);
        plan.setTrafficTimePerCycle(1);
        plan.setTrafficCycleType(1);
        // A second save of type 1 replaces the first, as the equality below shows.
        network.saveTrafficPackage(plan);
        TrafficPackageInfoEntity back = network.getTrafficPackage(1);
        // The entity that came back through two parcels equals the one sent, field for field as
        // its equals defines.
        assertEquals(plan, back);
        assertEquals(2L << 30, back.getTrafficTotal());

        AutoSaveSettingInfoEntity setting = network.getAutoSaveSetting();
        setting.setTrafficOverAlertLimit(70);
        setting.setLockDisableNetworkEnable(true);
        setting.setLockDisableNetWorkTimeLength(15);
        setting.setTimezoneDisableNetWorkStart("23:30");
        network.saveAutoSaveSetting(setting);
        assertEquals(setting, network.getAutoSaveSetting());
        assertEquals(70, network.getAutoSaveSetting().getTrafficOverAlertLimit());

        // The service reports ready only once auto-save is enabled.
        assertFalse(network.isReady());
        network.setAutoSaveEnabled(true);
        assertTrue(network.isReady());

        network.deleteTrafficPackage(1);
        // After a delete the service still returns an entity, with a total of 0, rather than null.
        assertEquals(0, network.getTrafficPackage(1).getTrafficTotal());
    }

    @Test
    public void alertLimitWarnsOnceAndANewCycleRearmsIt() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        network.setAutoSaveEnabled(true);
        AutoSaveSettingInfoEntity setting = network.getAutoSaveSetting();
        setting.setTrafficOverAlertTrafficHintType(3);
        network.saveAutoSaveSetting(setting);
        // A plan of 10000 bytes, so 9500 used is 95% of it.
        plan(10000);

        // 9500 of the 10000 bytes crosses the alert limit and shows a dialog.
        poll(app, ConnectivityManager.TYPE_MOBILE, 10050, 9500);
        Dialog first = ShadowDialog.getLatestDialog();
        assertNotNull(first);
        assertTrue(first.isShowing());
        first.dismiss();

        poll(app, ConnectivityManager.TYPE_MOBILE, 10050, 100);
        // Usage grows to 9600 but the latest dialog is still the dismissed one: the alert fires
        // once per cycle.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // the cycle ends: the next summary starts a new one
        TrafficSettings.getInstance().setTrafficCycleEndtimeMobile(System.currentTimeMillis() - 1);
        // With the cycle end in the past, asking for the summary starts a new cycle whose usage is
        // 0.
        assertEquals(0, network.getTrafficSummary(1));
        poll(app, ConnectivityManager.TYPE_MOBILE, 10050, 9500);
        // A fresh 9500 bytes in the new cycle raises a new dialog instance.
        assertTrue(ShadowDialog.getLatestDialog() != first);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // a start day of 31 on a 30-day month: the cycle holds that day, so its used bytes stay
        TrafficSettings.getInstance().setTrafficStartdayMobile(31);
        Calendar day = Calendar.getInstance();
        day.set(2025, Calendar.APRIL, 30, 12, 0);
        // startCycle works out the bounds of the cycle holding the given time; the day must lie
        // between start and end.
        TrafficPackageStore.getInstance().startCycle(1, day.getTimeInMillis());
        assertTrue(TrafficSettings.getInstance().getTrafficCycleStarttimeMobile() <= day.getTimeInMillis()
                && day.getTimeInMillis() <= TrafficSettings.getInstance().getTrafficCycleEndtimeMobile());
    }

    private boolean dataOn() {
        // Reads the mobile data switch that the service turns off and on.
        return ((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled();
    }

    @Test
    public void nightWindowAndLockCutSwitchDataOffAndBack() throws Exception {
        // Data starts on, so each cut is seen as a change.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDataEnabled(true);
        network.setAutoSaveEnabled(true);
        AutoSaveSettingInfoEntity setting = network.getAutoSaveSetting();
        setting.setTimezoneDisableNetworkEnable(true);
        setting.setTimezoneDisableNetWorkStart("23:00");
        setting.setTimezoneDisableNetWorkEnd("06:30");
        setting.setLockDisableNetworkEnable(true);
        setting.setLockDisableNetWorkTimeLength(5);
        network.saveAutoSaveSetting(setting);

        // the night window: its two daily alarms, start then end
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Saving the settings schedules exactly two alarms, and the lock cut adds none.
        assertEquals(2, alarms.size());
        // The earlier trigger is the window's start and the later one its end.
        ShadowAlarmManager.ScheduledAlarm start = alarms.get(0).getTriggerAtMs() < alarms.get(1).getTriggerAtMs() ? alarms.get(0) : alarms.get(1);
        ShadowAlarmManager.ScheduledAlarm end = start == alarms.get(0) ? alarms.get(1) : alarms.get(0);
        assertEquals(AlarmManager.INTERVAL_DAY, start.getIntervalMs());
        // From 23:00 to 06:30 the next day is 1 h to midnight plus 6.5 h, 27,000,000 ms.
        assertEquals(7 * 3600_000L + 30 * 60_000L, end.getTriggerAtMs() - start.getTriggerAtMs());
        // The alarm's intent is sent directly instead of moving the clock to its trigger time.
        start.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dataOn());
        end.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dataOn());

        // the lock cut: data goes off five minutes after the screen locks, and back on unlock
        EventBus.getInstance().post(1, true, null);
        // idleFor advances the looper clock and runs the tasks that fall due; four minutes is one
        // short of the 5 set above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        assertTrue(dataOn());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(dataOn());
        // This post turns data back on at once, without waiting for a delay.
        EventBus.getInstance().post(2, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dataOn());

        // a window from two hours ahead to one hour ahead has run since yesterday: it starts now
        Calendar clock = Calendar.getInstance();
        clock.add(Calendar.HOUR_OF_DAY, 1);
        // End is one hour ahead and start two hours ahead, so the window wraps past midnight and
        // lasts 23 hours. At 10:15 it runs from 12:15 to 11:15 the next day, which holds 10:15.
        setting.setTimezoneDisableNetWorkEnd(String.format("%02d:%02d", clock.get(Calendar.HOUR_OF_DAY), clock.get(Calendar.MINUTE)));
        clock.add(Calendar.HOUR_OF_DAY, 1);
        setting.setTimezoneDisableNetWorkStart(String.format("%02d:%02d", clock.get(Calendar.HOUR_OF_DAY), clock.get(Calendar.MINUTE)));
        network.saveAutoSaveSetting(setting);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // The earlier alarm is due now or already past, so the window begins immediately.
        assertTrue(Math.min(alarms.get(0).getTriggerAtMs(), alarms.get(1).getTriggerAtMs()) <= System.currentTimeMillis());
    }

    @Test
    public void destroyedServicePollsNoMore() throws Exception {
        // Lets onCreate's work run so the destroy below stops a fully started service.
        shadowOf(Looper.getMainLooper()).idle();
        controller.destroy();
        // Bytes are queued without the broadcast; only a poll the service schedules by itself
        // could consume them.
        moved.put(ConnectivityManager.TYPE_MOBILE, new HashMap<>(Collections.singletonMap(10050, 1000L)));
        // An hour on the looper clock would run any repeating poll left behind.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // The entry is still there, so no stats query ran after destroy.
        assertTrue(moved.containsKey(ConnectivityManager.TYPE_MOBILE));
        // A new service so tearDown has a live one to destroy.
        controller = Robolectric.buildService(NetworkService.class).create();
    }

    @Test
    public void appBlockedOnMobileGetsItsIptablesRulesThroughSu() throws Exception {
        File log = new File("target/su.log");
        // Deleted first so the file holds only this run's commands.
        log.delete();
        // A one-element array lets the lambda store the callback's result.
        final IptablesState[] done = new IptablesState[1];
        // Blocks uid 10051 with mode 2 and allowed set to false.
        TrafficDataManager.controlNetwork(app, Collections.singletonList(10051), 2, false, state -> done[0] = state);
        long end = System.currentTimeMillis() + 10000;
        // The callback can come after work outside the main looper, so the loop idles and sleeps
        // in 20 ms steps until it arrives or 10 seconds pass.
        while (done[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Null here means the 10-second wait ran out.
        assertNotNull(done[0]);
        assertEquals(0, done[0].exitCode);
        assertEquals(Collections.singletonList(10051), TrafficPreferences.getInstance().getBlockedMobileUids());
        String commands = new String(Files.readAllBytes(log.toPath()));
        // The uid gets a rule appended to the mobile chain that jumps to the reject chain.
        assertTrue(commands, commands.contains("iptables -A afwall-3g-home -m owner --uid-owner 10051 -j afwall-reject"));
        // The block is for mobile only; the wifi chain gets no rule for this uid.
        assertFalse(commands, commands.contains("afwall-wifi-wan -m owner --uid-owner 10051"));

        // allowed again, its rule is gone from the next run
        log.delete();
        done[0] = null;
        // The same uid and mode with allowed set to true lift the block.
        TrafficDataManager.controlNetwork(app, Collections.singletonList(10051), 2, true, state -> done[0] = state);
        end = System.currentTimeMillis() + 10000;
        while (done[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The preference list is emptied once the uid is allowed.
        assertTrue(TrafficPreferences.getInstance().getBlockedMobileUids().isEmpty());
        // The new run writes no rule at all for uid 10051.
        assertFalse(new String(Files.readAllBytes(log.toPath())).contains("--uid-owner 10051"));
    }
}
