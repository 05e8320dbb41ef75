/*
 * Holds one cleanable app row: its display data, the process ids gathered for its package, the
 * summed memory of those processes, and flags for selection and locking. It is a plain mutable
 * holder with no checks, filled by callers through its setters.
 */
package com.brilanor.appmaster.module.accele.model;

import android.graphics.drawable.Drawable;
import android.support.v4.util.ArraySet;

import java.util.Set;

public class CleanItem {

    /**
     * Kept apart from locked; the shown code only stores and returns this flag.
     */
    private boolean lockOn;
    private Drawable icon;
    private CharSequence label;
    /**
     * ArraySet keeps each pid once, so adding the same pid twice leaves a single entry.
     */
    private Set<Integer> pids = new ArraySet<>();
    private boolean checked;
    /**
     * The presenter adds each process's memory to the current value, so for a package with
     * processes of 10 MB and 5 MB this ends at 15 MB.
     */
    private long memorySize;
    private String cacheDir;
    private int viewType;
    private String packageName;
    private String name;
    /**
     * The presenter drops an item when this is true, so locked packages never enter the scanned
     * list.
     */
    private boolean locked;
    private String apkPath;

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setMemorySize(long memorySize) {
        this.memorySize = memorySize;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }

    public void addPid(Integer pid) {
        pids.add(pid);
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setLockOn(boolean lockOn) {
        this.lockOn = lockOn;
    }

    public boolean isLockOn() {
        return lockOn;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public CharSequence getLabel() {
        return label;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isLocked() {
        return locked;
    }

    public long getMemorySize() {
        return memorySize;
    }

    public int getViewType() {
        return viewType;
    }

    public String getName() {
        return name;
    }

    public String getCacheDir() {
        return cacheDir;
    }

    public String getApkPath() {
        return apkPath;
    }

    @Override
    public String toString() {
        final StringBuilder stringBuilder = new StringBuilder();
        // Only the package name and memory size are printed, giving text such as "[ packageName=x,
        // memorySize=1024 ]".
        stringBuilder.append("[ packageName=").append(packageName).append(", memorySize=").append(memorySize).append(" ]");
        return stringBuilder.toString();
    }
}
