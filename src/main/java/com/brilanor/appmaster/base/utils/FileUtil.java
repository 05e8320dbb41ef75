/*
 * Small file helpers: recursive deletion that removes children before their directory, a null-safe
 * existence check on a path string, and MIME type lookup from a file's extension through Android's
 * MimeTypeMap.
 */
package com.brilanor.appmaster.base.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileUtil {
    public static void deleteRecursively(File file){
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if(files != null){
                for (File child : files)
                    deleteRecursively(child);
            }
        }
        // This runs after the children are gone, because deleting a directory only succeeds when
        // it is empty. The result is only logged, never returned.
        boolean result = file.delete();
        Logger.logDebug("FileUtil"," deleteFile result:" + result + " path:" + file.getPath() );
    }

    public static boolean fileExists(String path){
        if(TextUtils.isEmpty(path))
            return false;
        File f = new File(path);
        return f.exists();
    }

    /**
     * The MIME type of the file's extension, or any type when it has none that is known.
     */
    public static String getMimeType(File file) {
        String name = file.getName();
        // lastIndexOf gives -1 when there is no dot, so +1 yields 0 and the whole name becomes the
        // extension, e.g. "README" looks up "readme".
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return type == null ? "*/*" : type;
    }
}
