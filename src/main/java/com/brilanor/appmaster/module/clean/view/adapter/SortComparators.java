/*
 * Comparators that order clean list items.
 */
package com.brilanor.appmaster.module.clean.view.adapter;

import com.brilanor.appmaster.module.clean.model.entity.CacheItemInfo;

import java.util.Comparator;

/**
 * Orders of the clean lists.
 */
public class SortComparators {

    /**
     * Largest first.
     */
    public static Comparator<CacheItemInfo> bySize() {
        // Arguments are swapped to give descending size, and Long.compare avoids the overflow a
        // subtraction could hit.
        return (left, right) -> Long.compare(right.size, left.size);
    }
}
