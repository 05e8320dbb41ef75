/*
 * Raw Comparator that casts both arguments to AppPermission and defers to the adapter's
 * compareOps, so sorting follows that adapter's op index.
 */
package com.brilanor.appmaster.module.permission.view.adapter;

import com.brilanor.appmaster.module.permission.model.ops.AppPermission;

import java.util.Comparator;

final class OpComparator implements Comparator {

    private final OpsDetailAdapter adapter;

    private OpComparator(OpsDetailAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Only way to build one, since the constructor is private.
     */
    public static Comparator forAdapter(OpsDetailAdapter adapter) {
        return new OpComparator(adapter);
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        return this.adapter.compareOps((AppPermission) lhs, (AppPermission) rhs);
    }
}
