/*
 * Runs the main screen: it builds the pager tabs from the category reply, reacts to grid and
 * toolbar clicks, and shows the exit dialog. attach caches the activity's fragment and title
 * lists. onResult appends to both, and retry clears both before asking the activity to request
 * categories again. Item clicks record the chosen item's link and name in AppConfig before opening
 * the player or the detail screen.
 */
package com.pellaria.xhb.phone.presenter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.DetailActivity;
import com.pellaria.xhb.phone.activity.DownActivity;
import com.pellaria.xhb.phone.activity.MainActivity;
import com.pellaria.xhb.phone.activity.PayActivity;
import com.pellaria.xhb.phone.activity.PlayActivity;
import com.pellaria.xhb.phone.activity.UserActivity;
import com.pellaria.xhb.phone.activity.base.BaseActivity;
import com.pellaria.xhb.phone.bean.ContentAll;
import com.pellaria.xhb.phone.bean.ContentBody;
import com.pellaria.xhb.phone.bean.ContentItem;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.fragment.MainFragment;
import com.pellaria.xhb.phone.fragment.OtherFragment;
import com.pellaria.xhb.phone.util.ApiClient;
import com.pellaria.xhb.phone.util.ResourceUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

public class MainPresenter
        implements Toolbar.OnMenuItemClickListener, AdapterView.OnItemClickListener,
        ApiClient.ResponseCallback, ApiClient.RetryCallback {

    private MainActivity activity;

    public void attach(BaseActivity activity) {
        this.activity = (MainActivity) activity;
        fragments = this.activity.getFragments();
        titles = this.activity.getTitles();
    }

    /**
     * Filled in pairs by onResult, so titles.get(i) labels fragments.get(i).
     */
    private List<Fragment> fragments;
    private List<String> titles;

    public void showExitDialog() {
        new android.support.v7.app.AlertDialog.Builder(activity)
                .setTitle(R.string.main_dialog_title)
                .setMessage(R.string.main_dialog_message)
                .setPositiveButton(R.string.main_dialog_positive,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Confirming exit resets both hint counters to 0 before the
                                // activity finishes.
                                AppConfig.downloadHintShown = 0;
                                AppConfig.manageHintShown = 0;
                                activity.finish();
                            }
                        })
                .setNegativeButton(R.string.main_dialog_negative,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                .show();
    }

    @Override
    public void onResult(String result) {
        // The main tab is added first on every reply, even a failed one, so a failed reply leaves
        // only that tab. A reply with three bodies ends with four tabs: main, then the bodies in
        // order.
        fragments.add(new MainFragment());
        titles.add(ResourceUtils.getString(R.string.main_title));
        Log.i("tag", result.toString());
        ContentAll contentAll = JSON.parseObject(result, ContentAll.class);
        if (TextUtils.equals(contentAll.getHeader().getStatus(), "1")) {
            List<ContentBody> bodies = contentAll.getBody();
            for (int i = 0, size = bodies.size(); i < size; i++) {
                ContentBody mContentBody = bodies.get(i);
                Fragment otherFragment = new OtherFragment();
                Bundle args = new Bundle();
                // Each category fragment receives its whole ContentBody under "fragmentOther".
                args.putSerializable("fragmentOther", mContentBody);
                otherFragment.setArguments(args);
                fragments.add(otherFragment);
                titles.add(mContentBody.getcName());
            }
        } else {
            LogUtils.d("The responseInfo is not format.");
        }
        // The pager is refreshed after both branches.
        activity.getPagerAdapter().notifyDataSetChanged();
    }

    @Override
    public void retry(String param, ApiClient.ResponseCallback callBack, View view, BaseActivity activity) {
        // Both lists are cleared first because the next onResult appends a new main tab; without
        // the clear, that tab would appear twice.
        fragments.clear();
        titles.clear();
        this.activity.requestCategories();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        activity.playSound();
        // Items that are not a ContentItem are ignored after the sound plays.
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof ContentItem) {
            ContentItem mContentItem = (ContentItem) item;
            // Stored globally before either screen opens; ListPresenter reads them later when
            // queuing downloads.
            AppConfig.bannerLink = mContentItem.getLink();
            AppConfig.bannerName = mContentItem.getcName();
            // Action "2" plays the link directly; any other action opens the detail screen with no
            // extras.
            if (TextUtils.equals(mContentItem.getAction(), "2")) {
                Intent mIntent = new Intent(activity, PlayActivity.class);
                mIntent.putExtra("activityPlay", AppConfig.bannerLink);
                activity.startActivity(mIntent);
            } else {
                Intent mIntent = new Intent(activity, DetailActivity.class);
                activity.startActivity(mIntent);
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.playSound();
        switch (item.getItemId()) {
            case R.id.toolbar_main_buy:
                Intent bIntent = new Intent(activity, PayActivity.class);
                activity.startActivity(bIntent);
                break;
            case R.id.toolbar_main_download:
                Intent dIntent = new Intent(activity, DownActivity.class);
                activity.startActivity(dIntent);
                break;
            case R.id.toolbar_main_user:
                Intent uIntent = new Intent(activity, UserActivity.class);
                activity.startActivity(uIntent);
                break;
            // Other ids are ignored, yet the click still counts as handled.
            default:
                break;
        }
        return true;
    }

}
