/*
 * A titled grid block that fills a FillGridView from one of two models. A ContentBody is given the
 * primary-colour title, with a landscape adapter on tablets and a portrait adapter otherwise. Any
 * other object is treated as a DetailSet. Its title gets the normal tab colour, and the isNum flag
 * picks a list or a detail adapter. For list adapters, users whose vipLevel is "0" only see the
 * free items.
 */
package com.pellaria.xhb.phone.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.adapter.item.ContentGridLandscapeAdapter;
import com.pellaria.xhb.phone.adapter.item.ContentGridPortraitAdapter;
import com.pellaria.xhb.phone.adapter.item.DetailGridAdapter;
import com.pellaria.xhb.phone.adapter.item.ListGridAdapter;
import com.pellaria.xhb.phone.bean.ContentBody;
import com.pellaria.xhb.phone.bean.DetailItem;
import com.pellaria.xhb.phone.bean.DetailSet;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.util.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class ContentLayout extends LinearLayout {
    /**
     * Kept from initViews, so that setData can build adapters later.
     */
    private Context context;

    private TextView titleView;
    private FillGridView gridView;

    public ContentLayout(Context context) {
        super(context);
        initViews(context);
    }

    public ContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ContentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Inflates the layout with this view as its root, so the two findViewById calls below
        // search inside this view.
        View.inflate(context, R.layout.fragment_content_item, this);
        titleView = (TextView) findViewById(R.id.fragment_item_title);
        gridView = (FillGridView) findViewById(R.id.fragment_item_images);
    }

    /**
     * The column count is set on the grid and also passed to each adapter, so both agree on the
     * width of a row. Any object that is not a ContentBody is cast to DetailSet, and another type
     * throws ClassCastException.
     */
    public void setData(Object mObject, int columnNums, boolean isNum, AdapterView.OnItemClickListener mItemClickListener) {
        gridView.setNumColumns(columnNums);
        if (mObject instanceof ContentBody) {
            ContentBody mContentBody = (ContentBody) mObject;
            titleView.setTextColor(ResourceUtils.getColor(R.color.colorPrimary));
            titleView.setText(mContentBody.getcName());
            if (AppConfig.isTablet) {
                gridView.setAdapter(new ContentGridLandscapeAdapter(context, mContentBody.getItems(),columnNums,false));
            } else {
                gridView.setAdapter(new ContentGridPortraitAdapter(context, mContentBody.getItems(), columnNums));
            }
        } else {
            DetailSet mDetailSet = (DetailSet) mObject;
            titleView.setTextColor(ResourceUtils.getColor(R.color.tabLayoutNormal));
            titleView.setText(mDetailSet.getName());
            if (isNum) {
                // A vipLevel of "0" is the signed-out or free level that clearSession assigns.
                // Such users get only the free entries.
                if (TextUtils.equals(AppConfig.vipLevel,"0")) {
                    gridView.setAdapter(new ListGridAdapter(context, filterFreeItems(mDetailSet), columnNums));
                } else {
                    gridView.setAdapter(new ListGridAdapter(context, mDetailSet.getContents(), columnNums));
                }
            } else {
                gridView.setAdapter(new DetailGridAdapter(context, mDetailSet.getContents(), columnNums));
            }
        }
        // The listener is set on every path, after the adapter, so clicks refer to the rows of the
        // adapter just set.
        gridView.setOnItemClickListener(mItemClickListener);
    }

    @NonNull
    private List<DetailItem> filterFreeItems(DetailSet mDetailSet) {
        List<DetailItem> list = new ArrayList<>();
        for (DetailItem mDetailItem : mDetailSet.getContents()) {
            if (TextUtils.equals(mDetailItem.getIsFree(),"1")) {
                list.add(mDetailItem);
            }
        }
        return list;
    }
}
