/*
 * Turns stored per-app traffic records into display objects and into bar-chart buckets.
 * toPresentation looks up the app's label, version, icon and uid by package name and copies the
 * record's traffic figures beside them. toPresentationList applies toPresentation to each record.
 * toChartEntries picks a time grid from the period code and sums mobile and wifi traffic into one
 * bar per hour or per day, walking a time-sorted record list only once.
 */
package com.brilanor.appmaster.module.traffic.mapper;

import android.text.format.DateUtils;

import com.brilanor.appmaster.R;
import com.brilanor.appmaster.application.CcmtApplication;
import com.brilanor.appmaster.base.utils.DateRangeUtils;
import com.brilanor.appmaster.base.utils.Logger;
import com.brilanor.appmaster.module.common.appinfomrg.AppInfoModel;
import com.brilanor.appmaster.module.common.appinfomrg.entity.AppInfo;
import com.brilanor.appmaster.module.common.view.chart.a.BarEntry;
import com.brilanor.appmaster.module.traffic.presentation.model.AppTraffic;
import com.brilanor.appmaster.module.traffic.service.data.entity.TrafficInfoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrafficInfoMapper {
    /**
     * Fields are filled only when AppInfoModel knows the package. Otherwise the result keeps its
     * defaults: null name, package and uid, zero traffic, and both statuses true.
     * TrafficMonitorModel.update later drops such entries because their uid is null.
     */
    public static AppTraffic toPresentation(TrafficInfoEntity netInfoEntity){
        AppTraffic info = new AppTraffic();
        AppInfo appInfo = AppInfoModel.getInstance().getAppInfo(netInfoEntity.getPkgName());
        if(appInfo != null){
            info.setAppName(appInfo.getLabel());
            info.setVersion(appInfo.getVersionName());

            info.setPkgName(netInfoEntity.getPkgName());
            // An app without its own icon gets the bundled default icon, so getIcon on a matched
            // entry is never null.
            info.setIcon(appInfo.getIcon() == null ? CcmtApplication.getContext().getResources().getDrawable(R.drawable.default_app_icon) : appInfo.getIcon());
            info.setUid(appInfo.getUid());
            info.setSystemApp(netInfoEntity.isSystemApp());
            info.setTrafficMobile(netInfoEntity.getTrafficMobile());
            info.setTrafficWifi(netInfoEntity.getTrafficWifi());

            info.setTrafficTime(netInfoEntity.getTrafficTime());
        }

        Logger.logDebug("TrafficInfoEntityMapper", " trafficInfo="+netInfoEntity + "  appInfo=" + appInfo + "  info="+info);
        return info;
    }

    /**
     * Null or empty input yields Collections.emptyList(), which cannot be added to. Any other
     * input gives one AppTraffic per record, in the same order, including records that matched no
     * app.
     */
    public static List<AppTraffic> toPresentationList(List<TrafficInfoEntity> netInfoEntityList){
        List<AppTraffic> infoList;
        if(netInfoEntityList == null || netInfoEntityList.isEmpty()){
            infoList = Collections.emptyList();
        } else {
            infoList = new ArrayList<>(netInfoEntityList.size());
            for(TrafficInfoEntity entity : netInfoEntityList){
                AppTraffic info = toPresentation(entity);
                infoList.add(info);
            }
        }

        return infoList;
    }

    /**
     * Period codes 1, 2 and 4 give 24 hourly bars across today's range, with x values 0 to 23.
     * Codes 17, 18 and 20 give one bar per whole day of the month range, with x values starting at
     * 1. Any other code gives no bars.
     */
    public static List<BarEntry> toChartEntries(List<TrafficInfoEntity> list, int period) {
        long start = 0L;
        long step = 0L;
        int length;
        // offset added to the x value of each entry
        int offset;

        switch (period) {
            case 1:
            case 2:
            case 4:
                long[] todayRange = DateRangeUtils.getTodayRange();
                start = todayRange[0];
                step = DateUtils.HOUR_IN_MILLIS;
                length = 24;
                offset = 0;
                break;

            case 17:
            case 18:
            case 20:
                long[] customRange = DateRangeUtils.getWholeMonthRange();
                // The division truncates, so a range of 30.5 days yields 30 bars and the partial
                // day is not charted.
                length = (int) ((customRange[1] - customRange[0]) / DateUtils.DAY_IN_MILLIS);
                start = customRange[0];
                step = DateUtils.DAY_IN_MILLIS;
                offset = 1;
                break;

            default:
                length = 0;
                offset = 0;
                break;
        }

        //存放数据的List
        List<BarEntry> entryList = new ArrayList<BarEntry>(length);

        //当查询数据为空时
        if(list == null || list.size() == 0){
            // With no data the full axis is still produced, as zero-height bars.
            for(int i = 0; i < length; i++){
                BarEntry entry = new BarEntry(i + offset, 0, 0);
                entryList.add(entry);
            }
            return entryList;
        }

        int count = list.size();
        // the entries are walked once; the cursor keeps its place between buckets
        int index = 0;
        // The cursor only moves forward, so the list must be sorted by traffic time, ascending.
        // For records at 00:30, 00:45 and 02:10, hour 0 sums the first two. Hour 1 stops at 02:10
        // and stays zero. Hour 2 then picks up 02:10. A record before the current bucket matches
        // neither branch and is skipped. Records after the last bucket are never counted.
        for(int i = 0; i < length; i++){
            long end = start+step;
            float mobile = 0;
            float wifi = 0;

            for(; index < count; index++){
                TrafficInfoEntity info = list.get(index);
                if (info == null) {
                    continue;
                }
                // Buckets are half-open, [start, end), so a record exactly on a boundary counts
                // toward the later bar.
                if(info.getTrafficTime() >= start && info.getTrafficTime() < end){
                    mobile += info.getTrafficMobile();
                    wifi += info.getTrafficWifi();
                } else if(info.getTrafficTime() >= end){
                    break;
                }
            }

            // Moves the window by one step for the next bar. The step is a fixed hour or day, so
            // days of a different length are not adjusted for.
            start += step;
            BarEntry entry = new BarEntry(i + offset, mobile, wifi);
            entryList.add(entry);
        }

        return entryList;
    }


}
