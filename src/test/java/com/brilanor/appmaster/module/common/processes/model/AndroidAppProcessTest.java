package com.brilanor.appmaster.module.common.processes.model;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

public class AndroidAppProcessTest {

    private static int selfPid() throws Exception {
        return Integer.parseInt(new File("/proc/self").getCanonicalFile().getName());
    }

    @Test
    public void readsTheCpuTimesOfARunningProcess() throws Exception {
        Stat stat = Stat.get(selfPid());
        // This JVM has been busy in user mode; the fields around utime (major faults, stime of
        // children) are far smaller or zero.
        assertTrue(stat.getUserTime() > 0);
        assertTrue(stat.getUserTime() > stat.getChildUserTime());
        assertTrue(stat.getSystemTime() >= 0 && stat.getChildSystemTime() >= 0);
    }

    @Test
    public void refusesAProcessThatIsNotAnApp() throws Exception {
        // This JVM runs under a system uid, below the first app uid.
        for (int pid : new int[] {1, selfPid()}) {
            try {
                new AndroidAppProcess(pid);
                fail("process " + pid + " taken for an app");
            } catch (AndroidAppProcess.NotAndroidAppProcessException expected) {
            }
        }
    }
}
