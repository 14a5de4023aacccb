/*
 * Fills a grid of ContentItem cells, each with an image and a pay icon, and reuses cells through a
 * holder kept in the view's tag. Images load through ImageUtils.loadAdviceImage, using the column
 * count and isAdvice flag set at construction.
 */
package com.pellaria.xhb.phone.adapter.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.adapter.base.BaseListAdapter;
import com.pellaria.xhb.phone.bean.ContentItem;
import com.pellaria.xhb.phone.util.ImageUtils;

import java.util.List;

public class ContentGridLandscapeAdapter extends BaseListAdapter {

    /**
     * Passed through unchanged to loadAdviceImage for every cell.
     */
    private boolean isAdvice;

    public ContentGridLandscapeAdapter(Context context, List<?> items, int columns,
                                       boolean isAdvice) {
        this.context = context;
        this.items = items;
        this.columns = columns;
        this.isAdvice = isAdvice;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentGridLandscapeHolder holder = null;
        // A new cell is inflated and its views are looked up once, while a recycled cell gets its
        // holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.content_grid_landscape, parent, false);
            holder = new ContentGridLandscapeHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.fragment_grid_image);
            holder.payIcon = (ImageView) convertView.findViewById(R.id.fragment_grid_pay);
            convertView.setTag(holder);
        } else {
            holder = (ContentGridLandscapeHolder) convertView.getTag();
        }

        // The cast requires every item to be a ContentItem; any other type throws
        // ClassCastException.
        ContentItem item = (ContentItem) getItem(position);
        ImageUtils.loadAdviceImage(holder.image, item.getImg(), columns, isAdvice);
        // Only an isFree of "1" hides the pay icon, and null or any other value shows it. Both
        // branches set visibility, so a recycled cell never keeps the previous item's state.
        if (TextUtils.equals(item.getIsFree(), "1")) {
            holder.payIcon.setVisibility(View.GONE);
        } else {
            holder.payIcon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ContentGridLandscapeHolder {
        private ImageView image;
        private ImageView payIcon;
    }
}
