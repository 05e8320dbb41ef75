package com.brilanor.appmaster.base.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
     * Copies the input to the output byte for byte, then closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Both streams are closed even when the copy fails, so the caller must not use them
        // afterwards.
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
        } finally {
            CloseUtils.close(in);
            CloseUtils.close(out);
        }
    }
}
