/*
 * Holds a list that allows removal while it is being walked: between beginIterate and endIterate,
 * remove only nulls the slot and marks the list dirty, and the endIterate that brings the depth
 * back to zero rebuilds the list without the nulls. Code walking it must skip null entries.
 */
package com.brilanor.appmaster.module.common.event;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 可在遍历过程中删除元素的列表：遍历期间删除只置空，遍历全部结束后再统一清理
 */
public class DeferredList<T> {
    private ArrayList<T> items = new ArrayList<>();
    /**
     * Count of walks in progress, nested ones included; removals are deferred while it is above
     * zero.
     */
    private int iterateDepth;
    private boolean dirty;

    private void compact() {
        dirty = false;
        int size = items.size();
        ArrayList<T> newItems = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            if (items.get(i) != null) {
                newItems.add(items.get(i));
            }
        }
        items = newItems;
    }

    /**
     * 添加对象
     */
    public void add(T value) {
        items.add(value);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Iterator<T> iterator() {
        return items.iterator();
    }

    /**
     * 删除对象
     */
    public void remove(T value) {
        int pos = items.indexOf(value);
        if (pos != -1) {
            if (iterateDepth == 0) {
                items.remove(pos);
            } else {
                dirty = true;
                // set is not a structural change, so an ArrayList iterator already in use does not
                // throw ConcurrentModificationException.
                items.set(pos, null);
            }
        }
    }

    public void beginIterate() {
        iterateDepth++;
    }

    public void endIterate() {
        iterateDepth--;
        if (iterateDepth == 0 && dirty) {
            compact();
        }
    }
}
