/*
 * Contract shared by the app list adapters: callers push a new AppItem collection with setItems
 * and reorder the shown rows with sort, whose argument SortType limits to the two constants below.
 */
package com.brilanor.appmaster.module.appmrg.view.adapter;

import android.support.annotation.IntDef;

import com.brilanor.appmaster.module.appmrg.b.a.AppItem;

import java.util.Collection;

/**
 * 由各个Adapter实现，允许被外面修改App列表
 */
public interface AppListUpdater {
    /**
     * 设置App列表，通知Adapter更改
     */
    void setItems(Collection<AppItem> pkgList);


    //排序

    /**
     * 如果有新的排序方式，这了添加写常量，和新的排序规则
     */
    @SuppressWarnings("WeakerAccess")
    int SORT_SIZE = 0x66;
    @SuppressWarnings("WeakerAccess")
    int SORT_NAME = 0x67;

    void sort(@SortType int sortType);

    @IntDef({SORT_SIZE, SORT_NAME})
    @interface SortType{}

}
