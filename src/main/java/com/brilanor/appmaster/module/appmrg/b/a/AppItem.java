/*
 * Holds one installed app's name, package, version, uid, size, icon and three mutable flags
 * (frozen, system, selected); the app model stores these as map values and hands them to
 * listeners.
 */
package com.brilanor.appmaster.module.appmrg.b.a;

import android.graphics.drawable.Drawable;

public class AppItem {

    private String appName;
    private String pkgName;
    private String version;
    /**
     * Boxed so uid and size can be unset; getPkgSize turns a null size into 0.
     */
    private Integer uid;
    private Long pkgSize;
    private boolean freezed;    //是否冻结
    private boolean systemApp;  //是否为系统应用
    private boolean selected;  //是否选中
    /**
     * Marked transient so Java serialization skips the drawable.
     */
    private transient Drawable icon;

    @Override
    public String toString() {
        // Selected, system and icon fields are not included in this text.
        return "appName="+appName+" pkgName="+pkgName+" version="+version+" uid="+uid+" pkgSize="+pkgSize+" freezed="+freezed;
    }

    /**
     * Set by the app model from freeze events; a null event flag leaves it false.
     */
    public boolean isFreezed() {
        return freezed;
    }

    public void setFreezed(boolean freezed) {
        this.freezed = freezed;
    }

    public void setPkgSize(Long pkgSize) {
        this.pkgSize = pkgSize;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    /**
     * Returns 0 when no size was set, which avoids unboxing a null Long.
     */
    public long getPkgSize() {
        return pkgSize == null ? 0 : pkgSize;
    }

}
