/*
 * Loads and shows the detail of one title. As the ApiClient callback, onResult parses the reply,
 * keeps its body and fills the collapsing toolbar, the poster and the episode grid. The menu later
 * hands the kept body to the list screen. An episode click either starts playback or opens
 * payment, depending on the item's free flag and the global VIP level.
 */
package com.pellaria.xhb.phone.presenter;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.pellaria.xhb.phone.activity.DetailActivity;
import com.pellaria.xhb.phone.activity.ListActivity;
import com.pellaria.xhb.phone.activity.PayActivity;
import com.pellaria.xhb.phone.activity.PlayActivity;
import com.pellaria.xhb.phone.activity.base.BaseActivity;
import com.pellaria.xhb.phone.adapter.DetailSetAdapter;
import com.pellaria.xhb.phone.bean.DetailAll;
import com.pellaria.xhb.phone.bean.DetailBody;
import com.pellaria.xhb.phone.bean.DetailItem;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.util.ApiClient;
import com.pellaria.xhb.phone.util.ImageUtils;
import com.lidroid.xutils.util.LogUtils;

public class DetailPresenter
        implements Toolbar.OnMenuItemClickListener, View.OnClickListener,
        AdapterView.OnItemClickListener, ApiClient.ResponseCallback {

    private DetailActivity activity;
    private DetailBody body;

    public void attach(BaseActivity activity) {
        this.activity = (DetailActivity) activity;
    }

    @Override
    public void onResult(String result) {
        DetailAll mDetailAll = JSON.parseObject(result, DetailAll.class);
        // Only a header status of "1" updates the screen; otherwise the reply is only logged and
        // body keeps its previous value.
        if (TextUtils.equals(mDetailAll.getHeader().getStatus(), "1")) {
            body = mDetailAll.getBody();
            // Stored globally; ListPresenter passes it to each download it queues.
            AppConfig.playLength = body.getPlayLength();
            activity.getCollapsingToolbarLayout().setTitle(body.getcName());
            ImageUtils.loadPosterImage(activity.getImageView(), body.getIbi());
            activity.getRecyclerView().setAdapter(new DetailSetAdapter(activity,
                    body.getSeries(), AppConfig.columnCount, false, this));
            // Snapshots the VIP level in effect when this detail was loaded.
            AppConfig.lastVipLevel = AppConfig.vipLevel;
        } else {
            LogUtils.d("The responseInfo is not format.");
        }
    }

    @Override
    public void onClick(View v) {
        activity.playSound();
        activity.onBackPressed();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.playSound();
        Intent mIntent = new Intent(activity, ListActivity.class);
        // Passes the body from the last successful onResult.
        mIntent.putExtra("activityList", body);
        activity.startActivity(mIntent);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        activity.playSound();
        DetailItem item = (DetailItem) parent.getAdapter().getItem(position);
        // Free items ("1") always play; other items play only when AppConfig.vipLevel is "1", and
        // otherwise the payment screen opens with no extras.
        if (TextUtils.equals(item.getIsFree(), "1")) {
            playItem(item);
        } else {
            if (TextUtils.equals(AppConfig.vipLevel, "1")) {
                playItem(item);
            } else {
                Intent mIntent = new Intent(activity, PayActivity.class);
                activity.startActivity(mIntent);
            }
        }
    }

    private void playItem(DetailItem item) {
        Intent mIntent = new Intent(activity, PlayActivity.class);
        // PlayActivity gets only the item's link, under the "activityPlay" key.
        mIntent.putExtra("activityPlay", item.getLink());
        Log.i("TAG", "detail--link-->" + item.getLink());
        activity.startActivity(mIntent);
    }
}
