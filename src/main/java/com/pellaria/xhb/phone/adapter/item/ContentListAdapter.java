/*
 * Backs a list in which each row is a ContentLayout given one item, the shared column count and
 * the click listener. Numbering is always off here, while DetailSetAdapter lets its caller choose
 * it. Rows reuse the layout and holder through the view's tag.
 */
package com.pellaria.xhb.phone.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.adapter.base.BaseListAdapter;
import com.pellaria.xhb.phone.widget.ContentLayout;

import java.util.List;

public class ContentListAdapter extends BaseListAdapter {

    private AdapterView.OnItemClickListener clickListener;

    public ContentListAdapter(Context context, List<?> items, int columns,
                              AdapterView.OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.columns = columns;
        this.clickListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentListHolder holder = null;
        // Only a new row is inflated and searched, while a reused row returns its cached
        // ContentLayout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fragment_content_list, parent, false);
            holder = new ContentListHolder();
            holder.contentLayout = (ContentLayout) convertView.findViewById(R.id.content_list_layout);
            convertView.setTag(holder);
        } else {
            holder = (ContentListHolder) convertView.getTag();
        }

        // getItem returns an untyped Object, which goes to setData as it is. A null items list
        // gives zero rows, so this line is not reached in that case.
        holder.contentLayout.setData(getItem(position), columns, false, clickListener);
        return convertView;
    }

    private class ContentListHolder {
        private ContentLayout contentLayout;
    }
}
