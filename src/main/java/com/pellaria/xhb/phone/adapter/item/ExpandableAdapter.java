/*
 * Feeds an ExpandableListView from two parallel arrays: groupTitles gives one row per group, and
 * childTitles[i] holds the child labels under group i. Group and child rows inflate different
 * layouts. Each row keeps its own view holder in its tag, so a recycled row skips findViewById.
 */
package com.pellaria.xhb.phone.adapter.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.adapter.base.BaseExpandableAdapter;

public class ExpandableAdapter extends BaseExpandableAdapter {

	private String[] groupTitles;
	/**
	 * Its outer length must be at least groupTitles.length. A shorter array makes getChildrenCount
	 * throw ArrayIndexOutOfBoundsException for the later groups.
	 */
	private String[][] childTitles;

	private class GroupViewHolder {

		private TextView titleView;

	}

	private class ChildViewHolder {

		private TextView titleView;

	}

	public ExpandableAdapter(Context mContext, String[] groupTitles, String[][] childTitles) {
		// context is inherited from BaseExpandableAdapter, and both view methods use it to get a
		// LayoutInflater.
		context = mContext;
		this.groupTitles = groupTitles;
		this.childTitles = childTitles;
	}

	@Override
	public int getGroupCount() {
		return groupTitles.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return childTitles[groupPosition].length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupTitles[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childTitles[groupPosition][childPosition];
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder;
		// A null convertView means there is no recycled row. In that case the method inflates one,
		// looks up the title once and stores the holder in the tag. Otherwise it reuses the stored
		// holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_user_title, parent, false);
			holder = new GroupViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.user_list_title);
			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		holder.titleView.setText((String) getGroup(groupPosition));
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		// Children use their own layout and holder class. The cast below relies on the list
		// handing back only child rows here.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_user_list, parent, false);
			holder = new ChildViewHolder();
			holder.titleView = (TextView) convertView.findViewById(R.id.user_list_item);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		holder.titleView.setText((String) getChild(groupPosition, childPosition));
		return convertView;
	}
}
