/*
 * Fills a grid of ContentItem cells, each with an RImageView image and a pay icon. Images load
 * through ImageUtils.loadColumnImage, sized by the column count, and cells are reused through a
 * holder stored in the view's tag.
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
import com.pellaria.xhb.phone.widget.RImageView;

import java.util.List;

public class ContentGridPortraitAdapter extends BaseListAdapter {

    public ContentGridPortraitAdapter(Context context, List<?> items, int columns) {
        this.context = context;
        this.items = items;
        this.columns = columns;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentGridPortraitHolder holder = null;
        // Views are inflated and looked up only for a new cell, because reused cells carry their
        // holder in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.content_grid_portrait, parent, false);
            holder = new ContentGridPortraitHolder();
            holder.image = (RImageView) convertView.findViewById(R.id.fragment_grid_image);
            holder.payIcon = (ImageView) convertView.findViewById(R.id.fragment_grid_pay);
            convertView.setTag(holder);
        } else {
            holder = (ContentGridPortraitHolder) convertView.getTag();
        }

        // The cast requires every item to be a ContentItem; any other type throws
        // ClassCastException.
        ContentItem item = (ContentItem) getItem(position);
        ImageUtils.loadColumnImage(holder.image, item.getImg(), columns);
        // 当isFree等于1时,表示免费不显示支付图标
        if (TextUtils.equals(item.getIsFree(), "1")) {
            // Null or any value other than "1" falls to the else branch and shows the icon.
            // Setting visibility in both branches resets recycled cells.
            holder.payIcon.setVisibility(View.GONE);
        } else {
            holder.payIcon.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ContentGridPortraitHolder {
        private RImageView image;
        private ImageView payIcon;
    }
}
