/*
 * Partial expandable-list adapter that fixes the id and selection rules for its subclasses: group
 * and child ids are just their positions, they are declared unstable, and every child can be
 * clicked.
 */
package com.pellaria.xhb.phone.adapter.base;

import android.content.Context;
import android.widget.BaseExpandableListAdapter;

/**
 * Shared ids and flags. Subclasses set context and supply the counts, items and views.
 */
public abstract class BaseExpandableAdapter extends BaseExpandableListAdapter {

    protected Context context;

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids repeat across groups, since each group's first child is 0; because
        // hasStableIds is false, the list does not use them to follow rows.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable, or the list never reports a child click.
        return true;
    }
}
