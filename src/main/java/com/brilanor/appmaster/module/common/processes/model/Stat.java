package com.brilanor.appmaster.module.common.processes.model;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * A process's CPU times from /proc/[pid]/stat, in clock ticks.
 */
public class Stat {

    private final String[] fields;

    private Stat(String[] fields) {
        this.fields = fields;
    }

    public static Stat get(int pid) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/stat"));
        try {
            String line = reader.readLine();
            if (line == null) {
                // An empty stat file is reported as an IOException rather than as missing fields.
                throw new IOException("empty /proc/" + pid + "/stat");
            }
            // The name in brackets may hold spaces, so the fields are split after its last ')':
            // fields[0] is then the state, the third field of the line.
            return new Stat(line.substring(line.lastIndexOf(')') + 2).split(" "));
        } finally {
            reader.close();
        }
    }

    private long field(int number) {
        // Numbers count the line's fields from 1, and fields[0] is field 3, so field 14 is
        // fields[11].
        return Long.parseLong(fields[number - 3]);
    }

    public long getUserTime() {
        return field(14);
    }

    public long getSystemTime() {
        return field(15);
    }

    public long getChildUserTime() {
        return field(16);
    }

    public long getChildSystemTime() {
        return field(17);
    }
}
