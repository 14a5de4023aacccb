/*
 * Fills a grid of DetailItem cells, each with an image, an overlay background, a lock icon and the
 * item's index text. The lock and overlay show only when AppConfig.vipLevel is not "1" and the
 * item's isFree is not "1"; either value being "1" hides both. The overlay is given the image's
 * layout params so that it covers the same area.
 */
package com.pellaria.xhb.phone.adapter.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.adapter.base.BaseListAdapter;
import com.pellaria.xhb.phone.bean.DetailItem;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.util.ImageUtils;

import java.util.List;

public class DetailGridAdapter extends BaseListAdapter {

        public DetailGridAdapter(Context context, List<?> items, int columns) {
            this.context = context;
            this.items = items;
            this.columns = columns;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DetailGridHolder holder = null;
            // Only a new cell is inflated and has its four views looked up; a reused cell returns
            // its holder from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.detail_content_grid, parent, false);
                holder = new DetailGridHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.detail_grid_image);
                holder.background = (ImageView) convertView.findViewById(R.id.detail_grid_bg);
                holder.lock = (ImageView) convertView.findViewById(R.id.detail_grid_lock);
                holder.series = (TextView) convertView.findViewById(R.id.detail_grid_series);
                convertView.setTag(holder);
            } else {
                holder = (DetailGridHolder) convertView.getTag();
            }

            DetailItem item = (DetailItem) getItem(position);
            ImageUtils.loadColumnImage(holder.image, item.getImg(), columns);
            // This runs after loadColumnImage, so the overlay receives the image's layout params
            // as they stand at that point.
            holder.background.setLayoutParams(holder.image.getLayoutParams());
            // vipLevel为1时,隐藏锁定图标和遮罩
            if (TextUtils.equals(AppConfig.vipLevel, "1")) {
                hideLockAndBackground(holder);
            } else {
                // Example: with a vipLevel other than "1", isFree "1" hides both views while
                // isFree "0" shows both. Every branch sets both views, so a recycled cell cannot
                // keep the lock from its previous item.
                if (TextUtils.equals(item.getIsFree(), "1")) {
                    hideLockAndBackground(holder);
                } else {
                    holder.background.setVisibility(View.VISIBLE);
                    holder.lock.setVisibility(View.VISIBLE);
                }
            }
            // The index text is set last and in every case, whatever the lock state.
            holder.series.setText(item.getIndex());

            return convertView;
        }

        /**
         * GONE is used rather than INVISIBLE, so the hidden views take no space.
         */
        private void hideLockAndBackground(DetailGridHolder holder) {
            holder.background.setVisibility(View.GONE);
            holder.lock.setVisibility(View.GONE);
        }

        private class DetailGridHolder {
            private ImageView image;
            private ImageView background;
            private ImageView lock;
            private TextView series;
        }
    }
