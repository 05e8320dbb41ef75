package com.brilanor.appmaster.base.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {
    /**
     * Children are deleted first because File.delete only removes an empty directory. A null
     * listFiles result is skipped, and the parent delete then just fails.
     */
    public static void deleteRecursively(File file){
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if(files != null){
                for (File child : files)
                    deleteRecursively(child);
            }
        }
        boolean result = file.delete();
        Logger.logDebug("FileUtil"," deleteFile result:" + result + " path:" + file.getPath() );
    }

    /**
     * Returns false for a null or empty path without touching the file system.
     */
    public static boolean fileExists(String path){
        if(TextUtils.isEmpty(path))
            return false;
        File f = new File(path);
        return f.exists();
    }
}
