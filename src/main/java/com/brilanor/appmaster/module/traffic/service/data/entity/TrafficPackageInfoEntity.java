/*
 * Holds a user's data-plan settings: the total as entered for display with its unit, a separate
 * stored total, and the cycle length, type and start day, plus trafficType. Instances cross
 * component boundaries as a Parcelable, and checkValidity reports the first range problem it finds
 * as a numeric code. copyFrom overwrites one instance from another, while equals compares only
 * five fields.
 */
package com.brilanor.appmaster.module.traffic.service.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TrafficPackageInfoEntity implements Parcelable {
    /**
     * resetDefaults leaves this field untouched, so it stays 0 on a new instance and keeps its
     * value on a later reset.
     */
    private int trafficType;
    private long trafficTotalForDisplay;              //用户设置的套餐流量
    private int trafficUnitForDisplay;           //用户设置的流量单位
    private long trafficTotal;           //用户设置的流量
    private int trafficTimePerCycle;     //用户设置的每隔几个月统计一次
    private int trafficCycleType;        //用户设置的周期类型
    private int trafficStartDay;         //用户设置的周期天

    /**
     * Every field ends up 0, so checkValidity returns 2 for a fresh instance until a start day
     * from 1 to 31 is set.
     */
    public TrafficPackageInfoEntity(){
        resetDefaults();
    }

    /**
     * Zeroes six of the seven fields; trafficType keeps its current value.
     */
    public void resetDefaults(){
        trafficTimePerCycle = 0;             //用户设置的每隔几个月统计一次

        trafficCycleType = 0;                //用户设置的周期类型

        trafficStartDay = 0;             //用户设置的周期天
        trafficTotal = 0;           //用户设置的流量
        trafficTotalForDisplay = 0;              //用户设置的套餐流量

        trafficUnitForDisplay = 0;           //用户设置的流量单位

    }

    /**
     * Reads in a different order from the field declarations but the same order writeToParcel
     * writes; both must change together or later values land in the wrong fields.
     */
    protected TrafficPackageInfoEntity(Parcel in) {
        trafficType = in.readInt();
        trafficTimePerCycle = in.readInt();
        trafficCycleType = in.readInt();
        trafficStartDay = in.readInt();
        trafficTotal = in.readLong();
        trafficTotalForDisplay = in.readLong();
        trafficUnitForDisplay = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must stay in step with the Parcel constructor.
        dest.writeInt(trafficType);
        dest.writeInt(trafficTimePerCycle);
        dest.writeInt(trafficCycleType);
        dest.writeInt(trafficStartDay);
        dest.writeLong(trafficTotal);
        dest.writeLong(trafficTotalForDisplay);
        dest.writeInt(trafficUnitForDisplay);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TrafficPackageInfoEntity> CREATOR = new Creator<TrafficPackageInfoEntity>() {
        @Override
        public TrafficPackageInfoEntity createFromParcel(Parcel in) {
            return new TrafficPackageInfoEntity(in);
        }

        @Override
        public TrafficPackageInfoEntity[] newArray(int size) {
            return new TrafficPackageInfoEntity[size];
        }
    };

    public int getTrafficType() {
        return trafficType;
    }

    public void setTrafficType(int trafficType) {
        this.trafficType = trafficType;
    }

    public int getTrafficTimePerCycle() {
        return trafficTimePerCycle;
    }

    public void setTrafficTimePerCycle(int trafficTimePerCycle) {
        this.trafficTimePerCycle = trafficTimePerCycle;
    }

    public int getTrafficCycleType() {
        return trafficCycleType;
    }

    public void setTrafficCycleType(int trafficCycleType) {
        this.trafficCycleType = trafficCycleType;
    }

    public int getTrafficStartDay() {
        return trafficStartDay;
    }

    public void setTrafficStartDay(int trafficStartDay) {
        this.trafficStartDay = trafficStartDay;
    }


    public long getTrafficTotal() {
        return trafficTotal;
    }

    public void setTrafficTotal(long trafficTotal) {
        this.trafficTotal = trafficTotal;
    }


    public long getTrafficTotalForDisplay() {
        return trafficTotalForDisplay;
    }

    public void setTrafficTotalForDisplay(long trafficTotalForDisplay) {
        this.trafficTotalForDisplay = trafficTotalForDisplay;
    }

    public int getTrafficUnitForDisplay() {
        return trafficUnitForDisplay;
    }

    public void setTrafficUnitForDisplay(int trafficUnitForDisplay) {
        this.trafficUnitForDisplay = trafficUnitForDisplay;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TrafficPackageInfoEntity{");
        sb.append(", trafficType=").append(trafficType);
        sb.append(", trafficTotalForDisplay=").append(trafficTotalForDisplay);
        sb.append(", trafficUnitForDisplay=").append(trafficUnitForDisplay);
        sb.append(", trafficTotal=").append(trafficTotal);
        sb.append(", trafficTimePerCycle=").append(trafficTimePerCycle);
        sb.append(", trafficCycleType=").append(trafficCycleType);
        sb.append(", trafficStartDay=").append(trafficStartDay);
        sb.append('}');
        return sb.toString();
    }

    /**
     * Returns 0 when both checks pass, 1 when only the total is out of range, and 2 whenever the
     * start day is out of range: total 0 with day 15 gives 1, total 5 with day 0 gives 2.
     */
    public int checkValidity(){
        int result = 0;
        // The upper bound 1024^4 = 1099511627776 is allowed; the leading L keeps the product in
        // long arithmetic, since in int it would overflow to 0.
        if((trafficTotal > 1024L*1024*1024*1024) || (trafficTotal <= 0L)){
            result = 1;
        }
        // Runs after the total check and overwrites its result, so a bad total together with a bad
        // day reports 2.
        if ((trafficStartDay < 1) || (trafficStartDay>31)){
            result = 2;
        }
        return result;
    }

    /**
     * Copies all seven fields from entity through its getters; entity must not be null.
     */
    public void copyFrom(TrafficPackageInfoEntity entity){
        this.trafficType = entity.getTrafficType();
        this.trafficTotal = entity.getTrafficTotal();
        this.trafficTimePerCycle = entity.getTrafficTimePerCycle();
        this.trafficCycleType = entity.getTrafficCycleType();
        this.trafficStartDay = entity.getTrafficStartDay();
        this.trafficTotalForDisplay = entity.getTrafficTotalForDisplay();
        this.trafficUnitForDisplay= entity.getTrafficUnitForDisplay();
    }

    @Override
    public boolean equals(Object object){
        boolean result = false;
        if(object instanceof TrafficPackageInfoEntity){
            TrafficPackageInfoEntity entity2 = (TrafficPackageInfoEntity) object;

            if(this.trafficTimePerCycle == entity2.trafficTimePerCycle
                    && this.trafficCycleType == entity2.trafficCycleType
                    && this.trafficStartDay == entity2.trafficStartDay
                    && this.trafficTotalForDisplay == entity2.trafficTotalForDisplay
                    && this.trafficUnitForDisplay == entity2.trafficUnitForDisplay){
                result = true;
            }

       }
       return result;
    }
}
