package com.brilanor.appmaster.base.utils;

import java.io.Closeable;

public class CloseUtils {

    /**
     * Closes a cursor, reader or stream; null is skipped and a failure to close is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            Logger.logWarn("CloseUtils", String.valueOf(e));
        }
    }
}
