/*
 * Handles the episode list screen: a grid click queues that episode for download, the menu opens
 * the downloads screen, and other clicks go back. Each download takes its set link and name from
 * AppConfig.bannerLink and bannerName, which MainPresenter sets. It takes its length from
 * AppConfig.playLength, which DetailPresenter sets.
 */
package com.pellaria.xhb.phone.presenter;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.DownActivity;
import com.pellaria.xhb.phone.activity.ListActivity;
import com.pellaria.xhb.phone.activity.base.BaseActivity;
import com.pellaria.xhb.phone.adapter.item.ListGridAdapter;
import com.pellaria.xhb.phone.bean.DetailItem;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.service.DownloadService;
import com.pellaria.xhb.phone.util.DownloadManager;
import com.pellaria.xhb.phone.util2.PermissionUtils;

public class ListPresenter implements Toolbar.OnMenuItemClickListener, View.OnClickListener, AdapterView.OnItemClickListener {

    private ListActivity activity;
    private DownloadManager downloader;

    public void attach(BaseActivity activity) {
        this.activity = (ListActivity) activity;
        // The manager is fetched once here and used by every item click.
        downloader = DownloadService.getInstance(this.activity);
    }

    public void refresh() {
        // Redraws the grid bound to the activity's adapter.
        activity.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        activity.playSound();
        activity.onBackPressed();
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        activity.playSound();
        Intent mIntent = new Intent(activity, DownActivity.class);
        activity.startActivity(mIntent);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
        activity.playSound();
        final ListGridAdapter adapter = (ListGridAdapter) parent.getAdapter();
        // When a permission request is needed, the download is queued only in onGranted; otherwise
        // it is queued at once. In both cases the adapter refresh and the toast below run
        // immediately, before any grant arrives.
        if (PermissionUtils.needsRequest()) {
            PermissionUtils.request(activity, 1, new String[]{},
                    new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            // The item is read from the adapter at the clicked position when the
                            // grant arrives, not at click time.
                            downloader.addDownload(AppConfig.bannerLink,
                                    AppConfig.bannerName, AppConfig.playLength,
                                    (DetailItem) adapter.getItem(position), null);
                        }
                    });
        } else {
            downloader.addDownload(AppConfig.bannerLink, AppConfig.bannerName,
                    AppConfig.playLength, (DetailItem) adapter.getItem(position), null);
        }
        adapter.notifyDataSetChanged();
        Toast.makeText(activity, R.string.list_remind, Toast.LENGTH_SHORT).show();
    }
}
