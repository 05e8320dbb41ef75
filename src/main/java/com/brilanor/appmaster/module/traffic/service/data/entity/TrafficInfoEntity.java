/*
 * Carries one app's traffic record, namely package name, system-app flag, mobile and Wi-Fi
 * counters and the time of its last update, as a Parcelable. The no-argument constructor leaves
 * every field at its Java default, with pkgName null, while the other sets only the package name.
 */
package com.brilanor.appmaster.module.traffic.service.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TrafficInfoEntity implements Parcelable {
    private String pkgName;
    private boolean systemApp;
    private long trafficMobile;
    private long trafficWifi;


    private long trafficTime;//应用流量更新的上次时间

    public TrafficInfoEntity() {

    }

    public TrafficInfoEntity(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Reads in the order writeToParcel writes, so both must change together; a null pkgName
     * survives the trip because readString and writeString carry null.
     */
    protected TrafficInfoEntity(Parcel in) {
        pkgName = in.readString();
        systemApp = in.readByte() != 0;
        trafficMobile = in.readLong();
        trafficWifi = in.readLong();
        trafficTime = in.readLong();
    }

    /**
     * Android's Parcel machinery uses this field to rebuild instances and arrays.
     */
    public static final Creator<TrafficInfoEntity> CREATOR = new Creator<TrafficInfoEntity>() {
        @Override
        public TrafficInfoEntity createFromParcel(Parcel in) {
            return new TrafficInfoEntity(in);
        }

        @Override
        public TrafficInfoEntity[] newArray(int size) {
            return new TrafficInfoEntity[size];
        }
    };

    public String getPkgName() {
        return pkgName;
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

    public long getTrafficMobile() {
        return trafficMobile;
    }

    public void setTrafficMobile(long trafficMobile) {
        this.trafficMobile = trafficMobile;
    }

    public long getTrafficWifi() {
        return trafficWifi;
    }

    public void setTrafficWifi(long trafficWifi) {
        this.trafficWifi = trafficWifi;
    }

    public long getTrafficTime() {
        return trafficTime;
    }

    public void setTrafficTime(long trafficTime) {
        this.trafficTime = trafficTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String toString() {
        // Renders all five fields for logs.
        final StringBuilder sb = new StringBuilder("TrafficInfoEntity{");
        sb.append("pkgName='").append(pkgName).append('\'');
        sb.append(", systemApp=").append(systemApp);
        sb.append(", trafficMobile=").append(trafficMobile);
        sb.append(", trafficWifi=").append(trafficWifi);
        sb.append(", trafficTime=").append(trafficTime);
        sb.append('}');
        return sb.toString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pkgName);
        // Stored as one byte, 1 or 0; the reader treats any nonzero byte as true.
        dest.writeByte((byte) (systemApp ? 1 : 0));
        dest.writeLong(trafficMobile);
        dest.writeLong(trafficWifi);
        dest.writeLong(trafficTime);
    }
}
