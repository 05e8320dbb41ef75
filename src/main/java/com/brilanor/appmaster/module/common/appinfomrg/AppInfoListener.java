/*
 * Callbacks AppInfoModel makes when a cached package is added, removed or updated.
 */
package com.brilanor.appmaster.module.common.appinfomrg;

/**
 * 监听AppInfoModel中的列表的更新信息
 */
public interface AppInfoListener<T> {

    void onAdded(T t);

    void onRemoved(T t);

    void onUpdated(T t);
}
