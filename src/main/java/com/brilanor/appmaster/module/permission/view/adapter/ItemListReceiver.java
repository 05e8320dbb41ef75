/*
 * Lets a caller hand a new item list to an adapter.
 */
package com.brilanor.appmaster.module.permission.view.adapter;

import java.util.List;

public interface ItemListReceiver<T> {
    void setItems(List<T> items);
}
