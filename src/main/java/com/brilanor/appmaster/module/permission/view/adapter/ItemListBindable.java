/*
 * Lets a caller replace an adapter's items and request a redraw.
 */
package com.brilanor.appmaster.module.permission.view.adapter;

import java.util.List;

public interface ItemListBindable<T> {
    void setItems(List<T> items);
    void notifyDataSetChanged();
}
