/*
 * Shows one category of videos as a grid, built from a ContentBody passed in the fragment
 * arguments. onCreateView runs loadArgs first, because setupGrid needs the content, and setupGrid
 * and bindItemClick both need the MainActivity host that loadArgs stores. The grid has
 * AppConfig.columnCount columns, with a landscape adapter on tablets and a portrait adapter on
 * phones, and item taps go to the host's shared listener.
 */
package com.pellaria.xhb.phone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.MainActivity;
import com.pellaria.xhb.phone.adapter.item.ContentGridLandscapeAdapter;
import com.pellaria.xhb.phone.adapter.item.ContentGridPortraitAdapter;
import com.pellaria.xhb.phone.bean.ContentBody;
import com.pellaria.xhb.phone.config.AppConfig;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

// 其他类别控制类
public class OtherFragment extends Fragment {
    @ViewInject(R.id.fragment_other_grid)
    private GridView gridView;//视频列表
    //活动控制
    private MainActivity mainActivity;
    //视频数据
    private ContentBody contentBody;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other, container, false);
        ViewUtils.inject(this, view);
        //加载参数
        loadArgs();
        //设置列表样式
        setupGrid();
        //绑定点击监听器
        bindItemClick();
        return view;
    }

    //加载参数
    public void loadArgs() {
        //加载活动
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            mainActivity = (MainActivity) activity;
        }
        //获取视频数据
        Bundle arguments = getArguments();
        // Without arguments, or without a ContentBody under "fragmentOther", contentBody stays
        // null, and setupGrid throws when it reads the items.
        if (arguments != null) {
            contentBody = (ContentBody) arguments.getSerializable("fragmentOther");
        }
    }

    //设置列表样式
    public void setupGrid() {
        //设置列表样式
        gridView.setNumColumns(AppConfig.columnCount);
        //设置列表界面
        if (AppConfig.isTablet) {
            // The last argument here is false, where the home header passes true to the same
            // adapter.
            gridView.setAdapter(new ContentGridLandscapeAdapter(mainActivity, contentBody.getItems(), AppConfig.columnCount, false));
        } else {
            gridView.setAdapter(new ContentGridPortraitAdapter(mainActivity, contentBody.getItems(), AppConfig.columnCount));
        }

    }

    //绑定点击监听器
    public void bindItemClick(){
        gridView.setOnItemClickListener(mainActivity.getItemClickListener());
    }

}
