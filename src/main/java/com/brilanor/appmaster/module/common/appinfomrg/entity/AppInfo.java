/*
 * Mutable holder of one installed app's label, icon, uid, version, flags and sizes, filled through
 * setters, with a copy constructor that copies every field one by one. AppInfoRegistry's
 * converters read it to build each module's items.
 */
package com.brilanor.appmaster.module.common.appinfomrg.entity;

import android.graphics.drawable.Drawable;

/**
 * One installed package as AppInfoModel caches it: label, icon, uid, version, flags and sizes.
 */
public class AppInfo {
    private Drawable icon;
    /**
     * The app's Linux uid, passed on by the converters to items that need it.
     */
    private int uid;
    private String label;
    private String packageName;
    private String versionName;
    /**
     * Read by the converters to tell system apps from user apps.
     */
    private boolean systemApp;
    private boolean internalStorage;
    private long cacheSize;
    private long dataSize;
    private long codeSize;
    /**
     * Stored as given: setting the cache, data or code size never updates it, so a caller that
     * wants the sum must set it itself.
     */
    private long totalSize;

    /**
     * Leaves every field null, zero or false until the setters run.
     */
    public AppInfo() {
    }

    /**
     * The copy is shallow: both objects share the same Drawable, so changes to that drawable show
     * in each, while the primitives and String fields are independent.
     */
    public AppInfo(AppInfo other) {
        icon = other.icon;
        uid = other.uid;
        label = other.label;
        packageName = other.packageName;
        versionName = other.versionName;
        systemApp = other.systemApp;
        internalStorage = other.internalStorage;
        cacheSize = other.cacheSize;
        dataSize = other.dataSize;
        codeSize = other.codeSize;
        totalSize = other.totalSize;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public void setInternalStorage(boolean internalStorage) {
        this.internalStorage = internalStorage;
    }

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public void setCodeSize(long codeSize) {
        this.codeSize = codeSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
