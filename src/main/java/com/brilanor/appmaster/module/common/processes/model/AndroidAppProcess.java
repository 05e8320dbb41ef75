package com.brilanor.appmaster.module.common.processes.model;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * A running process of an app, read from /proc: its pid, its process name and its package. A
 * process whose uid is not an app's (system daemons, the kernel's threads) is refused.
 */
public class AndroidAppProcess {

    /**
     * The first uid that Android gives to an app.
     */
    private static final int FIRST_APPLICATION_UID = 10000;

    protected final int pid;
    protected final String name;

    public AndroidAppProcess(int pid) throws IOException, NotAndroidAppProcessException {
        // The name is read before the uid. A process that ends before its files are read makes
        // FileReader throw FileNotFoundException, which is an IOException.
        this(pid, readCmdline(pid));
    }

    public AndroidAppProcess(int pid, String name) throws IOException, NotAndroidAppProcessException {
        this.pid = pid;
        this.name = name;
        // A non-app uid throws from the constructor, so no instance is ever returned for such a
        // process.
        if (readUid(pid) < FIRST_APPLICATION_UID) {
            throw new NotAndroidAppProcessException(pid);
        }
    }

    /**
     * The process name up to its first ':', e.g. "com.example.app" for "com.example.app:remote".
     */
    public String getPackageName() {
        return name.split(":")[0];
    }

    private static String readCmdline(int pid) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
        try {
            String line = reader.readLine();
            if (line == null) {
                // An empty cmdline gives an empty name, and its package name is then empty too.
                return "";
            }
            // The arguments are separated by NUL characters; the first is the process name.
            int end = line.indexOf('\0');
            return (end < 0 ? line : line.substring(0, end)).trim();
        } finally {
            reader.close();
        }
    }

    private static int readUid(int pid) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // "Uid:" is followed by the real, effective, saved and file system uids.
                if (line.startsWith("Uid:")) {
                    // Only the real uid is used, e.g. "Uid:\t10057\t10057\t10057\t10057" gives
                    // 10057.
                    return Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                }
            }
        } finally {
            reader.close();
        }
        // Reached only when the file has no "Uid:" line.
        throw new IOException("no uid in /proc/" + pid + "/status");
    }

    public static class NotAndroidAppProcessException extends Exception {
        public NotAndroidAppProcessException(int pid) {
            super("process " + pid + " is not an app's");
        }
    }
}
