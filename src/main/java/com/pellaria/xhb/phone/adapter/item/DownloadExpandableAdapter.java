/*
 * Drives an expandable list of downloads grouped under titles. groupTitles holds one title per
 * group, and childItems holds the matching list of DownloadInfo for each group at the same index.
 * Group rows show the title. Child rows show the video's image, its padded index with its name,
 * and its formatted play length, with a divider only under a group's last child. Both kinds of row
 * reuse views through holders kept in the tag, and the context field is inherited from
 * BaseExpandableAdapter.
 */
package com.pellaria.xhb.phone.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.adapter.base.BaseExpandableAdapter;
import com.pellaria.xhb.phone.bean.DownloadInfo;
import com.pellaria.xhb.phone.util.ImageUtils;
import com.pellaria.xhb.phone.util.ResourceUtils;
import com.pellaria.xhb.phone.util2.AppUtils;

import java.util.List;

public class DownloadExpandableAdapter extends BaseExpandableAdapter {

    private List<String> groupTitles;
    private List<List<DownloadInfo>> childItems;
    /**
     * Used only to size child images through ImageUtils.loadColumnImage.
     */
    private int columns;

    public DownloadExpandableAdapter(Context context, List<String> groupTitles, List<List<DownloadInfo>> childItems,
                                     int columns) {
        this.context = context;
        this.groupTitles = groupTitles;
        this.childItems = childItems;
        this.columns = columns;
    }

    @Override
    public int getGroupCount() {
        // The group count follows the title list alone, so childItems needs an entry for every
        // title index.
        int count = 0;
        if (groupTitles != null) {
            count = groupTitles.size();
        }
        return count;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        if (childItems != null) {
            // A null childItems gives no children for any group; otherwise the group position must
            // be within childItems.
            count = childItems.get(groupPosition).size();
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        String title = null;
        if (groupTitles != null) {
            title = groupTitles.get(groupPosition);
        }
        return title;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        DownloadInfo downloadInfo = null;
        if (childItems != null) {
            // Two-level lookup: the group's list first, then the child within it.
            downloadInfo = childItems.get(groupPosition).get(childPosition);
        }
        return downloadInfo;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_down_title, parent, false);
            holder = new GroupHolder();
            holder.title = (TextView) convertView.findViewById(R.id.down_list_title);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The cast holds because getGroup returns only a String or null.
        holder.title.setText((String) getGroup(groupPosition));

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_down_list, parent, false);
            holder = new ChildHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.down_list_image);
            holder.subTitle = (TextView) convertView.findViewById(R.id.down_list_subTitle);
            holder.length = (TextView) convertView.findViewById(R.id.down_list_length);
            holder.divider = (FrameLayout) convertView.findViewById(R.id.down_list_divide);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        DownloadInfo info = (DownloadInfo) getChild(groupPosition, childPosition);
        // The child image is sized by the column count given at construction.
        ImageUtils.loadColumnImage(holder.image, info.getImageUrl(), columns);
        // The subtitle is the video index passed through AppUtils.padTwoDigits, a space, then the
        // video name.
        holder.subTitle.setText(String.format("%s %s",
                AppUtils.padTwoDigits(info.getVideoIndex()), info.getVideoName()));
        // The play length fills the down_length string resource through
        // ResourceUtils.getFormattedString.
        holder.length.setText(ResourceUtils.getFormattedString(R.string.down_length, info.getPlayLength()));

        // Example: in a group of three children, only the child at position 2 has isLastChild true
        // and shows the divider. Both branches set visibility, so reused rows drop a stale
        // divider.
        if (isLastChild) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ChildHolder {
        private ImageView image;
        private TextView subTitle;
        private TextView length;
        private FrameLayout divider;
    }

    private class GroupHolder {
        private TextView title;
    }
}
