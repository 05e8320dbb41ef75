package com.brilanor.appmaster.module.common.processes.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Reads the real /proc, so these tests need a Linux host.
 */
public class AndroidAppProcessTest {

    private static int selfPid() throws Exception {
        // /proc/self resolves to the directory named by this process's pid.
        return Integer.parseInt(new File("/proc/self").getCanonicalFile().getName());
    }

    @Test
    public void readsTheCpuTimesOfARunningProcess() throws Exception {
        // A shell of its own, named with ") (" as an app's process name may be, spins in user
        // mode and forks nothing; it is stopped so that its times hold still while read.
        File dir = Files.createTempDirectory("stat").toFile();
        // The kernel takes the command name from the file name run, so the stat line shows "(a)
        // (b)" inside its parentheses.
        File shell = new File(dir, "a) (b");
        Files.createSymbolicLink(shell.toPath(), Paths.get("/bin/sh"));
        // $$ makes the shell print its own pid first.
        Process busy = new ProcessBuilder(shell.getPath(), "-c", "echo $$; while :; do :; done").start();
        try {
            int pid = Integer.parseInt(new BufferedReader(
                    new InputStreamReader(busy.getInputStream())).readLine().trim());
            long deadline = System.currentTimeMillis() + 10000;
            // Waits up to 10 s for user time to pass one clock tick, so the > 0 check below holds.
            while (Stat.get(pid).getUserTime() == 0 && System.currentTimeMillis() < deadline) {
                Thread.sleep(50);
            }
            // The pause lets the stop take effect before stat and the raw file are read. Both then
            // see the same times.
            new ProcessBuilder("kill", "-STOP", String.valueOf(pid)).start().waitFor();
            Thread.sleep(100);

            Stat stat = Stat.get(pid);
            // Fields 14 to 17 of the line as the kernel writes it: pid (comm) state, then 10 more.
            Matcher line = Pattern.compile("^\\d+ \\(.*\\) (?:\\S+ ){11}(\\d+) (\\d+) (\\d+) (\\d+) ")
                    .matcher(new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/stat"))));
            assertTrue(line.find());
            assertTrue(stat.getUserTime() > 0);
            // The shell forks nothing, so both child times stay 0.
            assertEquals(0, stat.getChildUserTime());
            assertEquals(Long.parseLong(line.group(1)), stat.getUserTime());
            assertEquals(Long.parseLong(line.group(2)), stat.getSystemTime());
            assertEquals(Long.parseLong(line.group(3)), stat.getChildUserTime());
            assertEquals(Long.parseLong(line.group(4)), stat.getChildSystemTime());
        } finally {
            busy.destroyForcibly();
            busy.waitFor();
            shell.delete();
            dir.delete();
        }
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
