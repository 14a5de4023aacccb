/*
 * Fills a grid of DetailItem cells, each a TextView showing the item's index, and marks cells
 * whose video already appears in the download service's list. A cell matches when any
 * DownloadInfo's download URL equals either of the item's Cn or En download URLs. Matched cells
 * get the payment_button_normal background and are clickable, while unmatched cells get
 * list_content_normal and are not.
 */
package com.pellaria.xhb.phone.adapter.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.adapter.base.BaseListAdapter;
import com.pellaria.xhb.phone.bean.DetailItem;
import com.pellaria.xhb.phone.bean.DownloadInfo;
import com.pellaria.xhb.phone.service.DownloadService;

import java.util.Iterator;
import java.util.List;

public class ListGridAdapter extends BaseListAdapter {

    public ListGridAdapter(Context context, List<?> items, int columns) {
        this.context = context;
        this.items = items;
        this.columns = columns;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListGridHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_content_grid, parent, false);
            holder = new ListGridHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.list_grid_item);
            convertView.setTag(holder);
        } else {
            holder = (ListGridHolder) convertView.getTag();
        }

        DetailItem item = (DetailItem) getItem(position);
        // 设置标题
        holder.titleView.setText(item.getIndex());
        // 从下载服务中获取相应的列表集合
        List<DownloadInfo> downloadInfoList = DownloadService.getInstance(context).getDownloadList();
        // A linear scan that stops at the first match; an empty download list goes straight to the
        // unmatched styling.
        Iterator<DownloadInfo> iterator = downloadInfoList.iterator();
        while (iterator.hasNext()) {
            DownloadInfo info = iterator.next();
            if (TextUtils.equals(info.getDownloadUrl(), item.getDownloadUrlCn()) ||
                    TextUtils.equals(info.getDownloadUrl(), item.getDownloadUrlEn())) {
                holder.titleView.setBackgroundResource(R.drawable.payment_button_normal);
                holder.titleView.setClickable(true);
                // Returning early skips the unmatched styling below, so a cell never receives
                // both.
                return convertView;
            }
        }

        // Background and clickable are set on both paths, which resets a recycled cell that was
        // matched for an earlier item.
        holder.titleView.setBackgroundResource(R.drawable.list_content_normal);
        holder.titleView.setClickable(false);
        return convertView;
    }

    private class ListGridHolder {
        private TextView titleView;
    }
}
