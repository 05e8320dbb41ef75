/*
 * Stateless shared comparator that orders AppItem objects by app name, ignoring case, so "alpha"
 * sorts before "Beta"; both arguments are cast to AppItem, so the sorted list must hold only
 * AppItem objects.
 */
package com.brilanor.appmaster.module.appmrg.view.adapter;

import com.brilanor.appmaster.module.appmrg.b.a.AppItem;

import java.util.Comparator;

final class NameComparator implements Comparator {
    private final static NameComparator instance = new NameComparator();
    private NameComparator() {}
    public static Comparator getInstance() {
        return instance;
    }

    @Override
    public int compare(Object first, Object second) {
        AppItem a = (AppItem) first;
        AppItem b = (AppItem) second;
        return a.getAppName().compareToIgnoreCase(b.getAppName());
    }
}
