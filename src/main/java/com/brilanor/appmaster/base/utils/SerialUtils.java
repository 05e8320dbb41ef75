/*
 * Writes one object to a file with Java serialization and reads it back. Failures are logged as
 * warnings and never thrown: a failed write is silent, and a failed read returns null.
 */
package com.brilanor.appmaster.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps a Serializable object in a file.
 */
public class SerialUtils {

    public static void writeObject(Object object, File file) {
        ObjectOutputStream out = null;
        try {
            // FileOutputStream replaces any existing content of the file.
            out = new ObjectOutputStream(new FileOutputStream(file));
            out.writeObject(object);
        } catch (Exception e) {
            Logger.logWarn("SerialUtils", String.valueOf(e));
        } finally {
            // Runs on success and failure alike. out is still null if opening failed, which
            // CloseUtils skips.
            CloseUtils.close(out);
        }
    }

    /**
     * The object read back, or null when the file cannot be read.
     */
    public static Object readObject(File file) {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // The caller must cast the result. A missing file, damaged content or a changed class
            // all end in the catch and return null.
            return in.readObject();
        } catch (Exception e) {
            Logger.logWarn("SerialUtils", String.valueOf(e));
            return null;
        } finally {
            CloseUtils.close(in);
        }
    }
}
