/*
 * Fills the downloads screen with finished downloads grouped by video set, and routes clicks. A
 * child click plays the local file, the reminder view opens the load screen, and any other view
 * goes back. attach must run before loadDownloads because it caches the expandable list.
 */
package com.pellaria.xhb.phone.presenter;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.DownActivity;
import com.pellaria.xhb.phone.activity.LoadActivity;
import com.pellaria.xhb.phone.activity.PlayActivity;
import com.pellaria.xhb.phone.activity.base.BaseActivity;
import com.pellaria.xhb.phone.adapter.item.DownloadExpandableAdapter;
import com.pellaria.xhb.phone.bean.DownloadInfo;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.service.DownloadService;
import com.pellaria.xhb.phone.util.DownloadDatabase;
import com.lidroid.xutils.http.HttpHandler;

import java.util.ArrayList;
import java.util.List;

public class DownPresenter implements View.OnClickListener, ExpandableListView.OnChildClickListener {

    private DownActivity activity;
    private ExpandableListView listView;
    /**
     * One inner list per group title, in the same order as the title list handed to the adapter;
     * rebuilt on each loadDownloads call.
     */
    private List<List<DownloadInfo>> groups;

    public void attach(BaseActivity activity) {
        this.activity = (DownActivity) activity;
        listView = this.activity.getExpandableList();
    }

    public void loadDownloads() {
        //有下载完成的记录
        groups = new ArrayList<>();
        List<DownloadInfo> hadDownInfoList = DownloadService.getInstance(activity).getFinishedList();
        // With no finished downloads the adapter is left untouched, so the list keeps whatever it
        // showed before.
        if (hadDownInfoList.size() != 0) {
            // Titles come from the videoSetName column of rows whose had_download equals the
            // success state; each title then collects the finished items with that set name. For
            // finished items a1 and a2 in set A and b1 in set B, with titles [A, B], groups
            // becomes [[a1, a2], [b1]].
            List<String> titleList = DownloadDatabase.queryColumn(DownloadInfo.class, "had_download",
                    "=", String.valueOf(HttpHandler.State.SUCCESS.value()), "videoSetName");
            for (int i = 0; i < titleList.size(); i++) {
                String title = titleList.get(i);
                List<DownloadInfo> contentList = new ArrayList<>();
                for (DownloadInfo info : hadDownInfoList) {
                    if (TextUtils.equals(info.getVideoSetName(), title)) {
                        contentList.add(info);
                    }
                }
                groups.add(contentList);
            }
            listView.setAdapter(new DownloadExpandableAdapter(activity, titleList,
                    groups, AppConfig.columnCount));
            //展开所有分组
            for (int i = 0; i < titleList.size(); i++) {
                // Every group starts expanded.
                listView.expandGroup(i);
            }

        }
    }

    @Override
    public void onClick(View v) {
        activity.playSound();
        switch (v.getId()) {
            case R.id.activity_down_remind:
                Intent mIntent = new Intent(activity, LoadActivity.class);
                activity.startActivity(mIntent);
                break;

            default:
                activity.onBackPressed();
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        activity.playSound();
        DownloadInfo info = (DownloadInfo) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
        Log.i("TAG", "getPlayUrl-->" + info.getPlayUrl());
        // PlayActivity receives a two-element array, play URL first and language second, under
        // "activityNative".
        String[] data = {info.getPlayUrl(), info.getLanguage()};
        Intent mIntent = new Intent(activity, PlayActivity.class);
        mIntent.putExtra("activityNative", data);
        activity.startActivity(mIntent);
        // Marks in global state that the playback just started is of a downloaded file.
        AppConfig.isPlayingDownload = true;
        return true;
    }
}
