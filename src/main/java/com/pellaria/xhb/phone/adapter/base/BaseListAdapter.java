/*
 * Shared base for the list and grid adapters. Subclass constructors set context, items and
 * columns, and subclasses supply getView, while count and item lookup come from items, with null
 * treated as empty.
 */
package com.pellaria.xhb.phone.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter {

    protected Context context;
    protected List<?> items;
    protected int columns;

    @Override
    public int getCount() {
        int count = 0;
        if (items != null) {
            count = items.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        Object item = null;
        if (items != null) {
            item = items.get(position);
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever the list is edited.
        return position;
    }
}
