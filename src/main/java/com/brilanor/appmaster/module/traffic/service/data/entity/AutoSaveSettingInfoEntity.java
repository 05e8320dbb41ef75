/*
 * Holds the traffic-saving switches and their values as one object that can cross Android
 * component boundaries through a Parcel, be overwritten from another copy and be compared with
 * one. The constructor and resetToDefaults fill every field, with three of them chosen by the
 * running SDK level, and the two window setters fall back to the same default strings on empty
 * input. The static parseTimeRange turns a pair of HH:mm strings, such as the stored window start
 * and end, into the absolute millisecond bounds of the window that is in progress or comes next.
 */
package com.brilanor.appmaster.module.traffic.service.data.entity;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.brilanor.appmaster.base.utils.DataUtils;
import com.brilanor.appmaster.base.utils.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AutoSaveSettingInfoEntity implements Parcelable {
    private boolean isTrafficOverAlertEnable;  //显示流量超出一定值提示
    private int trafficOverAlertLimit;  //预警百分比
    /**
     * Set to 3 on LOLLIPOP and later and to 1 before by resetToDefaults; other values arrive only
     * through the setter or a Parcel.
     */
    private int trafficOverAlertTrafficHintType;//提示方式

    private boolean isNewInstalledAppWifiEnable;  //新安装应用禁止联网 默认开启

    private boolean isNewInstalledAppMobileEnable;

    private boolean isTimezoneDisableNetworkEnable;  //设置期间暂停移动网络
    /**
     * Kept as an HH:mm string, the form parseTimeRange parses; default 00:00, with 07:00 for the
     * end.
     */
    private String timezoneDisableNetWorkStart;
    private String timezoneDisableNetWorkEnd;

    private boolean isLockDisableNetworkEnable;
    /**
     * Default 5; this class applies no unit to it.
     */
    private int lockDisableNetWorkTimeLength;

    private boolean isDisableMobileWhenWifiOpened;  //打开 Wi-Fi后暂停移动网络


    /**
     * Starts from the defaults rather than Java zero values, so two fresh instances on the same
     * SDK level compare equal.
     */
    public AutoSaveSettingInfoEntity(){
        resetToDefaults();
    }

    /**
     * Overwrites all eleven fields, so it can also return an existing instance to its initial
     * state.
     */
    public void resetToDefaults(){
        isTrafficOverAlertEnable = true;
        trafficOverAlertLimit = 90;
        isNewInstalledAppWifiEnable = true;
        // The SDK level decides the hint type and whether time-window and lock-based disabling
        // start switched on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            trafficOverAlertTrafficHintType = 3;
            isTimezoneDisableNetworkEnable = false;
            isLockDisableNetworkEnable = false;
        } else{
            trafficOverAlertTrafficHintType = 1;
            isTimezoneDisableNetworkEnable = true;
            isLockDisableNetworkEnable = true;
        }
        isNewInstalledAppMobileEnable = true;
        // These strings match the fallbacks used by the two window setters.
        timezoneDisableNetWorkStart = "00:00";
        timezoneDisableNetWorkEnd = "07:00";
        lockDisableNetWorkTimeLength = 5;
        isDisableMobileWhenWifiOpened = true;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a new field must go at the same
     * position in both, or every later field is read from the wrong bytes. Any nonzero byte reads
     * back as true.
     */
    protected AutoSaveSettingInfoEntity(Parcel in) {
        isTrafficOverAlertEnable = in.readByte() != 0;
        trafficOverAlertLimit = in.readInt();
        trafficOverAlertTrafficHintType = in.readInt();
        isNewInstalledAppWifiEnable = in.readByte() != 0;
        isNewInstalledAppMobileEnable = in.readByte() != 0;
        isTimezoneDisableNetworkEnable = in.readByte() != 0;
        timezoneDisableNetWorkStart = in.readString();
        timezoneDisableNetWorkEnd = in.readString();
        isLockDisableNetworkEnable = in.readByte() != 0;
        lockDisableNetWorkTimeLength = in.readInt();
        isDisableMobileWhenWifiOpened = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as one byte, 1 or 0.
        dest.writeByte((byte) (isTrafficOverAlertEnable ? 1 : 0));
        dest.writeInt(trafficOverAlertLimit);
        dest.writeInt(trafficOverAlertTrafficHintType);
        dest.writeByte((byte) (isNewInstalledAppWifiEnable ? 1 : 0));
        dest.writeByte((byte) (isNewInstalledAppMobileEnable ? 1 : 0));
        dest.writeByte((byte) (isTimezoneDisableNetworkEnable ? 1 : 0));
        dest.writeString(timezoneDisableNetWorkStart);
        dest.writeString(timezoneDisableNetWorkEnd);
        dest.writeByte((byte) (isLockDisableNetworkEnable ? 1 : 0));
        dest.writeInt(lockDisableNetWorkTimeLength);
        dest.writeByte((byte) (isDisableMobileWhenWifiOpened ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // Zero because nothing written here is a file descriptor.
        return 0;
    }
    /**
     * Android's Parcel machinery finds this static field by name to rebuild single instances and
     * arrays.
     */
    public static final Creator<AutoSaveSettingInfoEntity> CREATOR = new Creator<AutoSaveSettingInfoEntity>() {
        @Override
        public AutoSaveSettingInfoEntity createFromParcel(Parcel in) {
            return new AutoSaveSettingInfoEntity(in);
        }

        @Override
        public AutoSaveSettingInfoEntity[] newArray(int size) {
            return new AutoSaveSettingInfoEntity[size];
        }
    };

    public boolean isTrafficOverAlertEnable() {
        return isTrafficOverAlertEnable;
    }

    public void setTrafficOverAlertEnable(boolean trafficOverAlertEnable) {
        isTrafficOverAlertEnable = trafficOverAlertEnable;
    }

    public int getTrafficOverAlertLimit() {
        return trafficOverAlertLimit;
    }

    public void setTrafficOverAlertLimit(int trafficOverAlertLimit) {
        this.trafficOverAlertLimit = trafficOverAlertLimit;
    }

    public boolean isNewInstalledAppWifiEnable() {
        return isNewInstalledAppWifiEnable;
    }

    public void setNewInstalledAppWifiEnable(boolean newInstalledAppWifiEnable) {
        isNewInstalledAppWifiEnable = newInstalledAppWifiEnable;
    }

    public boolean isNewInstalledAppMobileEnable() {
        return isNewInstalledAppMobileEnable;
    }

    public void setNewInstalledAppMobileEnable(boolean newInstalledAppMobileEnable) {
        isNewInstalledAppMobileEnable = newInstalledAppMobileEnable;
    }

    public boolean isTimezoneDisableNetworkEnable() {
        return isTimezoneDisableNetworkEnable;
    }

    public void setTimezoneDisableNetworkEnable(boolean timezoneDisableNetworkEnable) {
        isTimezoneDisableNetworkEnable = timezoneDisableNetworkEnable;
    }

    public String getTimezoneDisableNetWorkStart() {
        return timezoneDisableNetWorkStart;
    }

    /**
     * Null or empty input stores 00:00, the same value resetToDefaults uses; any other text is
     * stored unchecked.
     */
    public void setTimezoneDisableNetWorkStart(String timezoneDisableNetWorkStart) {
        if(TextUtils.isEmpty(timezoneDisableNetWorkStart)){
            this.timezoneDisableNetWorkStart = "00:00";
        } else{
            this.timezoneDisableNetWorkStart = timezoneDisableNetWorkStart;
        }

    }

    public String getTimezoneDisableNetWorkEnd() {
        return timezoneDisableNetWorkEnd;
    }

    /**
     * Null or empty input stores 07:00, matching resetToDefaults.
     */
    public void setTimezoneDisableNetWorkEnd(String timezoneDisableNetWorkEnd) {
        if(TextUtils.isEmpty(timezoneDisableNetWorkEnd)){
            this.timezoneDisableNetWorkEnd = "07:00";
        } else{
            this.timezoneDisableNetWorkEnd = timezoneDisableNetWorkEnd;
        }
    }

    public boolean isLockDisableNetworkEnable() {
        return isLockDisableNetworkEnable;
    }

    public void setLockDisableNetworkEnable(boolean lockDisableNetworkEnable) {
        isLockDisableNetworkEnable = lockDisableNetworkEnable;
    }

    public int getLockDisableNetWorkTimeLength() {
        return lockDisableNetWorkTimeLength;
    }

    public void setLockDisableNetWorkTimeLength(int lockDisableNetWorkTimeLength) {
        this.lockDisableNetWorkTimeLength = lockDisableNetWorkTimeLength;
    }

    public boolean isDisableMobileWhenWifiOpened() {
        return isDisableMobileWhenWifiOpened;
    }

    public void setDisableMobileWhenWifiOpened(boolean disableMobileWhenWifiOpened) {
        isDisableMobileWhenWifiOpened = disableMobileWhenWifiOpened;
    }

    public int getTrafficOverAlertTrafficHintType() {
        return trafficOverAlertTrafficHintType;
    }

    public void setTrafficOverAlertTrafficHintType(int trafficOverAlertTrafficHintType) {
        this.trafficOverAlertTrafficHintType = trafficOverAlertTrafficHintType;
    }

    @Override
    public String toString() {
        // Produces one line listing every field, without the class name, for logs.
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(" {")
        .append(" isTrafficOverAlertEnable=").append(isTrafficOverAlertEnable)
        .append(", ")
        .append(" trafficOverAlertLimit=").append(trafficOverAlertLimit)
                .append(", ")
                .append(" trafficOverAlertTrafficHintType=").append(trafficOverAlertTrafficHintType)
                .append(", ")

                .append(" isNewInstalledAppWifiEnable=").append(isNewInstalledAppWifiEnable)
                .append(", ")
                .append(" isNewInstalledAppMobileEnable=").append(isNewInstalledAppMobileEnable)
                .append(", ")
                .append(" isTimezoneDisableNetworkEnable=").append(isTimezoneDisableNetworkEnable)
                .append(", ")
                .append(" timezoneDisableNetWorkStart=").append(timezoneDisableNetWorkStart)
                .append(", ")
                .append(" timezoneDisableNetWorkEnd=").append(timezoneDisableNetWorkEnd)
                .append(", ")
                .append(" isLockDisableNetworkEnable=").append(isLockDisableNetworkEnable)
                .append(", ")
                .append(" lockDisableNetWorkTimeLength=").append(lockDisableNetWorkTimeLength)
                .append(", ")
                .append(" isDisableMobileWhenWifiOpened=").append(isDisableMobileWhenWifiOpened)
                .append("}");
        return stringBuilder.toString();
    }

    /**
     * Returns a two-element array of epoch milliseconds for the window that contains now or starts
     * after it: it builds today's start, moves forward by an hour count to reach the end, then
     * shifts both by one day when now falls outside.
     */
    public static long[] parseTimeRange(String startTimeStr,  String endTimeStr){
        // Only the hour and minute of each parsed Date are used below.
        SimpleDateFormat df=new SimpleDateFormat("HH:mm");
        try {
            Date startDate= df.parse(startTimeStr);
            Date endDate = df.parse(endTimeStr);
            long[] timeRange = new long[2];
            // Read once so both shift checks compare against the same instant.
            long curCalendarTime = System.currentTimeMillis();

            // Keeps today's date in the default time zone and replaces only the time of day.
            Calendar startCalendar = Calendar.getInstance();
            int startHour = startDate.getHours();
            int startMinute = startDate.getMinutes();
            startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
            startCalendar.set(Calendar.MINUTE, startDate.getMinutes());
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);
            long finialStartTime = startCalendar.getTimeInMillis();
            int endHour = endDate.getHours();
            int endMinute = endDate.getMinutes();
            int diffHour = 0;
            // Hours to move forward from the start: 23:00 to 07:00 gives 24 + 7 - 23 = 8, landing
            // on 07:00 the next day; 08:30 to 09:10 gives 1.
            if(endHour >= startHour){
                diffHour = endHour - startHour;
            } else{
                diffHour = 24 + endHour - startHour;
            }
            // Example: 08:30 to 08:10 becomes 24 hours ahead with minute 10, so the end is 08:10
            // the next day; equal times such as 08:00 to 08:00 keep 0, giving an end equal to the
            // start.
            if((diffHour == 0) && (endMinute < startMinute)){// 同一小时内结束分钟早于开始分钟，结束时间在第二天
                diffHour = 24;
            }
            // Adds whole hours and lets Calendar roll the date, then overwrites the minute: 08:30
            // plus 1 hour is 09:30, and minute 10 gives 09:10.
            startCalendar.add(Calendar.HOUR,diffHour);
            startCalendar.set(Calendar.MINUTE, endDate.getMinutes());
            long finialEndTime = startCalendar.getTimeInMillis();
            //如果currenTime >= end，则移到下一天
            if(curCalendarTime >= finialEndTime){
                // Example for 00:00 to 07:00 at 10:00: the end is today 07:00 and already past, so
                // the window becomes tomorrow 00:00 to 07:00.
                finialStartTime += DateUtils.DAY_IN_MILLIS;
                finialEndTime += DateUtils.DAY_IN_MILLIS;
            } else if (curCalendarTime < finialEndTime - DateUtils.DAY_IN_MILLIS) {
                // Still inside the window that began yesterday, such as 02:00 in 23:00 to 07:00.
                finialStartTime -= DateUtils.DAY_IN_MILLIS;
                finialEndTime -= DateUtils.DAY_IN_MILLIS;
            }
            // Debug trace of the chosen bounds and the current time.
            Logger.logDebug("NetworkService", " startTime=" + DataUtils.formatDate(finialStartTime)
                    + " endTime=" + DataUtils.formatDate(finialEndTime) + " curTime=" + DataUtils.formatDate(curCalendarTime));
            // Index 0 holds the start and index 1 the end.
            timeRange[0] = finialStartTime;
            timeRange[1] = finialEndTime;
            return timeRange;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only when either string fails to parse, so callers must check for null.
        return null;
    }

    /**
     * Overwrites all eleven fields with entity's values through its getters; entity must not be
     * null.
     */
    public void copyFrom(AutoSaveSettingInfoEntity entity){
        this.isTrafficOverAlertEnable = entity.isTrafficOverAlertEnable();
        this.trafficOverAlertLimit = entity.getTrafficOverAlertLimit();
        this.trafficOverAlertTrafficHintType = entity.getTrafficOverAlertTrafficHintType();
        this.isNewInstalledAppWifiEnable = entity.isNewInstalledAppWifiEnable();
        this.isNewInstalledAppMobileEnable = entity.isNewInstalledAppMobileEnable();
        this.isTimezoneDisableNetworkEnable = entity.isTimezoneDisableNetworkEnable();
        this.timezoneDisableNetWorkStart = entity.getTimezoneDisableNetWorkStart();
        this.timezoneDisableNetWorkEnd = entity.getTimezoneDisableNetWorkEnd();
        this.isLockDisableNetworkEnable = entity.isLockDisableNetworkEnable();
        this.lockDisableNetWorkTimeLength = entity.getLockDisableNetWorkTimeLength();
        this.isDisableMobileWhenWifiOpened = entity.isDisableMobileWhenWifiOpened();
    }

    @Override
    public boolean equals(Object object){
        boolean result = false;
        if(object instanceof AutoSaveSettingInfoEntity){
            AutoSaveSettingInfoEntity entity2 = (AutoSaveSettingInfoEntity) object;

            if(this.isTrafficOverAlertEnable == entity2.isTrafficOverAlertEnable
                    && this.trafficOverAlertLimit == entity2.trafficOverAlertLimit
                    && this.trafficOverAlertTrafficHintType == entity2.trafficOverAlertTrafficHintType
                    && this.isNewInstalledAppWifiEnable == entity2.isNewInstalledAppWifiEnable
                    && this.isNewInstalledAppMobileEnable == entity2.isNewInstalledAppMobileEnable
                    && this.isTimezoneDisableNetworkEnable == entity2.isTimezoneDisableNetworkEnable
                    && this.timezoneDisableNetWorkStart.equals(entity2.timezoneDisableNetWorkStart)
                    && this.timezoneDisableNetWorkEnd.equals(entity2.timezoneDisableNetWorkEnd)
                    && this.isLockDisableNetworkEnable == entity2.isLockDisableNetworkEnable
                    && this.lockDisableNetWorkTimeLength == entity2.lockDisableNetWorkTimeLength
                    && this.isDisableMobileWhenWifiOpened == entity2.isDisableMobileWhenWifiOpened ){
                result = true;
            }

        }
        return result;
    }
}
