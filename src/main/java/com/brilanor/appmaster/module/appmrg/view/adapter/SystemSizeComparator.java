/*
 * Stateless shared comparator that puts larger packages first: for sizes 5 and 9 it calls
 * Long.compare(9, 5), which is positive, so the size-5 item sorts after the other.
 */
package com.brilanor.appmaster.module.appmrg.view.adapter;

import com.brilanor.appmaster.module.appmrg.b.a.AppItem;

import java.util.Comparator;

class SystemSizeComparator implements Comparator {
    private final static SystemSizeComparator instance = new SystemSizeComparator();
    private SystemSizeComparator() {}

    public static Comparator getInstance() {
        return instance;
    }

    @Override
    public int compare(Object first, Object second) {
        AppItem a = (AppItem)first;
        AppItem b = (AppItem)second;
        return Long.compare(b.getPkgSize(), a.getPkgSize());
    }
}
