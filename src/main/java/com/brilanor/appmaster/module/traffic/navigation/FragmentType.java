/*
 * Enumerates four fragment kinds and converts each one to and from its ordinal or its name.
 */
package com.brilanor.appmaster.module.traffic.navigation;

public enum FragmentType {
    ROOT_FRAGMENT,
    /**
     * 监控对象设置
     */
    PKG_SETTING_FRAGMENT,
    /**
     * 自动保存设置
     */
    AUTOSAVE_SETTING_FRAGMENT,
    /**
     * 流量明细
     */
    TRAFFIC_DETAIL_FRAGMENT;

    /**
     * Clamps bad input to the first constant, so -1 and 9 both yield ROOT_FRAGMENT, while 2 yields
     * AUTOSAVE_SETTING_FRAGMENT.
     */
    public static FragmentType fromOrdinal(int ordinal) {
        if (ordinal < 0 || ordinal >= FragmentType.values().length) {
            ordinal = 0;
        }

        return FragmentType.values()[ordinal];
    }

    /**
     * valueOf throws for any name that matches no constant.
     */
    public static FragmentType fromName(String name) {
        return FragmentType.valueOf(name);
    }

    public static String nameOf(FragmentType screenLevel) {
        return screenLevel.name();
    }

    public static int ordinalOf(FragmentType screenLevel) {
        return screenLevel.ordinal();
    }
}
