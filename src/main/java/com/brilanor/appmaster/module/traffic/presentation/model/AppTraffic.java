/*
 * Holds one app's traffic figures for display, along with its identity, icon and per-network
 * status flags. TrafficInfoMapper fills it. TrafficMonitorModel may clear its status flags, and
 * TrafficComparator orders instances by traffic.
 */
package com.brilanor.appmaster.module.traffic.presentation.model;

import android.graphics.drawable.Drawable;

public class AppTraffic {
    private String appName;
    private String pkgName;
    private String version;
    /**
     * Kept as Integer because null marks an entry with no app info behind it.
     */
    private Integer uid;

    private long trafficMobile;
    private long trafficWifi;
    private long trafficTime;

    /**
     * Both networks start as true. TrafficMonitorModel.update sets a flag to false when the uid is
     * on that network's blocked list.
     */
    private boolean wifiStatus = true;
    private boolean mobileStatus = true;

    /**
     * Marked transient, so Java serialization and serializers that honour the keyword skip the
     * Drawable. toString leaves it out as well.
     */
    private transient Drawable icon;
    private boolean systemApp;

    public void setTrafficMobile(long trafficMobile) {
        this.trafficMobile = trafficMobile;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setWifiStatus(boolean wifiStatus) {
        this.wifiStatus = wifiStatus;
    }

    public boolean isWifiStatus() {
        return wifiStatus;
    }

    public void setTrafficWifi(long trafficWifi) {
        this.trafficWifi = trafficWifi;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setMobileStatus(boolean mobileStatus) {
        this.mobileStatus = mobileStatus;
    }

    public boolean isMobileStatus() {
        return mobileStatus;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setTrafficTime(long trafficTime) {
        this.trafficTime = trafficTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public String getAppName() {
        return appName;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getVersion() {
        return version;
    }

    public Integer getUid() {
        return uid;
    }

    public long getTrafficMobile() {
        return trafficMobile;
    }

    public long getTrafficWifi() {
        return trafficWifi;
    }

    @Override
    public String toString() {
        return "appName="+appName+", pkgName="+pkgName+", version=" + version+", uid="+uid+", systemApp="+systemApp
                +", trafficMobile="+trafficMobile+", trafficWifi="+trafficWifi+", trafficTime="+trafficTime+", wifiStatus="+wifiStatus+", mobileStatus="+mobileStatus;
    }

}
