/*
 * Holds one app's autostart entry: package and display name, system flag, enabled flag, icon and
 * uid, set and read through plain accessors and printed by toString as just the two names.
 */
package com.brilanor.appmaster.module.autostart.model;

import android.graphics.drawable.Drawable;

public class AutostartInfo {
    /**
     * AutostartModel keys its table by this value, so two entries with the same package replace
     * each other there.
     */
    private String pkgName;
    private String appName;
    private boolean systemApp;
    private boolean enabled;
    /**
     * Marked transient, so Java serialization leaves the icon out.
     */
    private transient Drawable icon;
    private Integer uid;

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    @Override
    public String toString() {
        return "appName="+appName +" pkgName="+pkgName;
    }
}
