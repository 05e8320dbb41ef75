/*
 * Shared stateless comparator for descending package size; the arguments are swapped into
 * Long.compare, so for sizes 12 and 3 the result is negative and the size-12 item comes first.
 */
package com.brilanor.appmaster.module.appmrg.view.adapter;

import com.brilanor.appmaster.module.appmrg.b.a.AppItem;

import java.util.Comparator;

class UserSizeComparator implements Comparator {
    private final static UserSizeComparator instance = new UserSizeComparator();
    private UserSizeComparator() {}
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
