package com.brilanor.appmaster.module.common.processes.tasks;

import static com.brilanor.appmaster.Device.setRooted;
import static com.brilanor.appmaster.Device.suLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;

import com.brilanor.appmaster.base.activity.DefaultSubscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KillProcessUseCaseTest {

    private static List<String> kill(String pkg) throws Exception {
        final List<String> stopped = new ArrayList<>();
        final boolean[] done = new boolean[1];
        new KillProcessUseCase().execute(new DefaultSubscriber<String>() {
            @Override
            public void onNext(String pkgName) {
                super.onNext(pkgName);
                stopped.add(pkgName);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                done[0] = true;
            }
        }, Collections.singletonList(pkg));
        for (long end = System.currentTimeMillis() + 15000; !done[0] && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("kill finished", done[0]);
        return stopped;
    }

    @Test
    public void forceStopsThroughSuOnARootedPhoneAndKillsTheBackgroundOtherwise() throws Exception {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        setRooted(true);
        int logged = suLog().length();
        assertEquals(Collections.singletonList("com.example.app"), kill("com.example.app"));
        assertEquals("am force-stop  com.example.app\n", suLog().substring(logged));
        assertNull(shadowOf(am).getBackgroundPackage());

        setRooted(false);
        logged = suLog().length();
        assertEquals(Collections.singletonList("com.example.other"), kill("com.example.other"));
        assertEquals("com.example.other", shadowOf(am).getBackgroundPackage());
        assertEquals(logged, suLog().length());
    }
}
