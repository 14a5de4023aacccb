/*
 * Shows the download management list as a vertical RecyclerView backed by ManageListAdapter and
 * the DownloadService instance. onCreate keeps the host as a MoreActivity, or casts any other host
 * to UserActivity. onCreateView then uses AppConfig.isTablet to choose which of the two becomes
 * the context, so tablets are expected to host this fragment in UserActivity and phones in
 * MoreActivity.
 */
package com.pellaria.xhb.phone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.MoreActivity;
import com.pellaria.xhb.phone.activity.UserActivity;
import com.pellaria.xhb.phone.adapter.ManageListAdapter;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.service.DownloadService;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

//下载管理控制类
public class ManageFragment extends Fragment {
    @ViewInject(R.id.fragment_manage_list)
    private RecyclerView downloadList;//下载列表
    private UserActivity userActivity;
    private MoreActivity moreActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof MoreActivity) {
            moreActivity = (MoreActivity) activity;
        } else {
            // Any host that is not a MoreActivity is cast here; a host of a third type throws
            // ClassCastException.
            userActivity = (UserActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_manage, container, false);
        ViewUtils.inject(this, view);
        //显示下载列表
        if (AppConfig.isTablet) {
            // The same activity is the context for the layout manager, the adapter and
            // DownloadService.getInstance. Rows run top to bottom and are not reversed.
            downloadList.setLayoutManager(new LinearLayoutManager(userActivity, LinearLayoutManager.VERTICAL, false));
            downloadList.setAdapter(new ManageListAdapter(userActivity, DownloadService.getInstance(userActivity)));
        } else {
            downloadList.setLayoutManager(new LinearLayoutManager(moreActivity, LinearLayoutManager.VERTICAL, false));
            downloadList.setAdapter(new ManageListAdapter(moreActivity, DownloadService.getInstance(moreActivity)));
        }
        return view;
    }
}
