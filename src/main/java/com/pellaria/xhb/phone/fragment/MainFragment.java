/*
 * Builds the home screen: a list whose header shows a banner poster and recommended videos, above
 * the featured video rows. onCreateView inflates the list and a separate header layout, resolves
 * the MainActivity host, and then loadData. loadData finds the header views, adds the header to
 * the list, and sends two requests. The banner response fills the poster images and recommendation
 * views and only then enables poster clicks; the video response sets the list adapter. A poster
 * tap copies the first banner's link and name into AppConfig and opens either the player or the
 * detail screen.
 */
package com.pellaria.xhb.phone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.DetailActivity;
import com.pellaria.xhb.phone.activity.MainActivity;
import com.pellaria.xhb.phone.activity.PlayActivity;
import com.pellaria.xhb.phone.adapter.item.ContentGridLandscapeAdapter;
import com.pellaria.xhb.phone.adapter.item.ContentListAdapter;
import com.pellaria.xhb.phone.bean.AdviceAll;
import com.pellaria.xhb.phone.bean.BannerItem;
import com.pellaria.xhb.phone.bean.ContentAll;
import com.pellaria.xhb.phone.bean.ContentBody;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.util.ApiClient;
import com.pellaria.xhb.phone.util.ImageUtils;
import com.pellaria.xhb.phone.widget.ContentLayout;
import com.pellaria.xhb.phone.widget.FillGridView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.util.LogUtils;

//首页控制类
public class MainFragment extends Fragment implements View.OnClickListener {
    @ViewInject(R.id.fragment_main_list)
    private ListView listView;//视频列表
    private MainActivity mainActivity;
    private View headerView;//头部布局
    private CardView posterCard;//图片头部-小屏幕
    private FrameLayout posterFrame;//图片头部-平板
    private ImageView posterBg;//背景图片
    private ImageView posterFg;//前景图片
    private ContentLayout contentLayout;//视频内容-小屏幕
    private FillGridView gridView;//视频内容-平板
    /**
     * 顶部数据
     */
    private AdviceAll adviceData;
    /**
     * 视频数据
     */
    private ContentAll contentData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Inflated without a parent because initHeader attaches it through listView.addHeaderView,
        // not through the fragment's container.
        headerView = inflater.inflate(R.layout.main_top_portrait, null);
        ViewUtils.inject(this, view);
        //运行控制
        resolveActivity();
        // resolveActivity must run before this, because the callbacks and adapters use
        // mainActivity. The poster takes clicks only once bindBanner has shown a banner.
        loadData();
        return view;
    }

    //解析活动
    public void resolveActivity() {
        FragmentActivity activity = getActivity();
        if (activity instanceof MainActivity) {
            // mainActivity stays null for any other host, and the callbacks, adapters and click
            // handler below all dereference it.
            mainActivity = (MainActivity) activity;
        }
    }

    //加载数据
    public void loadData() {
        //初始化头部布局
        initHeader();
        //请求数据
        requestData();
    }

    //请求数据
    private void requestData() {
        //请求广告目录
        ApiClient.fetchTops(new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String result) {
                //解析结果
                adviceData = JSON.parseObject(result, AdviceAll.class);
                // TextUtils.equals is null-safe, so a missing status goes to the log branch
                // instead of throwing; only status "1" counts as success.
                if (TextUtils.equals(adviceData.getHeader().getStatus(), "1")) {
                    //更新广告信息
                    bindBanner();
                } else {
                    LogUtils.d("The responseInfo is not format.");
                }
            }
        }, mainActivity);
        //请求精选内容
        ApiClient.fetchVideos(new ApiClient.ResponseCallback() {
            @Override
            public void onResult(String result) {
                //解析结果
                contentData = JSON.parseObject(result, ContentAll.class);
                // On success the whole body becomes the list adapter, with AppConfig.columnCount
                // columns and the host's shared item click listener; the header added earlier
                // stays above these rows.
                if (TextUtils.equals(contentData.getHeader().getStatus(), "1")) {
                    //初始化列表视图
                    listView.setAdapter(new ContentListAdapter(mainActivity,
                            contentData.getBody(),
                            AppConfig.columnCount,
                            mainActivity.getItemClickListener()));
                } else {
                    LogUtils.d("The responseInfo is not format.");
                }
            }
        }, mainActivity);
    }

    //绑定广告信息
    private void bindBanner() {
        //获取图片信息
        BannerItem bannerItem = adviceData.getBody().getBannerList().get(0);
        //更新海报图片
        if (AppConfig.isTablet) {
            // Only the first banner is read, so the list must hold at least one entry, or get(0)
            // throws IndexOutOfBoundsException. Tablets pass 2 and phones pass 1 as the last
            // loadColumnImage argument, the same for background and foreground.
            ImageUtils.loadColumnImage(posterBg, bannerItem.getbImg(), 2);
            ImageUtils.loadColumnImage(posterFg, bannerItem.getfImg(), 2);
        } else {
            ImageUtils.loadColumnImage(posterBg, bannerItem.getbImg(), 1);
            ImageUtils.loadColumnImage(posterFg, bannerItem.getfImg(), 1);
        }
        //开启动画
        posterFg.startAnimation(ImageUtils.createZoomAnimation());
        //显示内容
        ContentBody contentBody = adviceData.getBody().getRecommend();
        if (AppConfig.isTablet) {
            // On tablets the recommended items go into a grid built with 2 and true, and its taps
            // go to the same host listener as the main list. Phones hand the whole body to
            // ContentLayout with the global column count instead.
            gridView.setAdapter(new ContentGridLandscapeAdapter(mainActivity, contentBody.getItems(), 2, true));
            gridView.setOnItemClickListener(mainActivity.getItemClickListener());
        } else {
            contentLayout.setData(contentBody, AppConfig.columnCount, false, mainActivity.getItemClickListener());
        }
        bindPosterClick();
    }

    //初始化头部布局
    private void initHeader() {
        //查找头部图片
        posterBg = (ImageView) headerView.findViewById(R.id.fragment_poster_bg);
        posterFg = (ImageView) headerView.findViewById(R.id.fragment_poster_fg);
        // The poster container has the id fragment_main_poster in both modes but is cast to
        // FrameLayout on tablets and CardView on phones, so the header layout must match
        // AppConfig.isTablet; the other mode's fields stay null. The header is added here, before
        // any adapter is set, because older ListView versions reject addHeaderView after
        // setAdapter.
        if (AppConfig.isTablet) {
            //查找头部容器
            posterFrame = (FrameLayout) headerView.findViewById(R.id.fragment_main_poster);
            //查找子视频容器
            gridView = (FillGridView) headerView.findViewById(R.id.fragment_main_images);
        } else {
            //查找头部容器
            posterCard = (CardView) headerView.findViewById(R.id.fragment_main_poster);
            //查找子视频容器
            contentLayout = (ContentLayout) headerView.findViewById(R.id.fragment_poster_content);
        }
        //将头部添加到ListView中
        listView.addHeaderView(headerView);
    }


    //绑定点击监听器
    public void bindPosterClick() {
        if (AppConfig.isTablet) {
            posterFrame.setOnClickListener(this);
        } else {
            posterCard.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        //跳转前的准备
        mainActivity.playSound();
        //获取顶部视频信息
        BannerItem item = adviceData.getBody().getBannerList().get(0);
        //保存海报链接和名称
        AppConfig.bannerLink = item.getLink();
        // These global fields are overwritten on every tap, replacing any earlier banner's values.
        AppConfig.bannerName = item.getcName();
        //跳转视频详情
        Intent mIntent;
        // Action "2" starts PlayActivity with the link under the extra key "activityPlay". Any
        // other value, null included, opens DetailActivity with no extras, so the AppConfig fields
        // set above are the only place it can find the banner link and name.
        if(TextUtils.equals(item.getAction(), "2")){
            //跳转直接播放
            mIntent= new Intent(mainActivity, PlayActivity.class);
            //携带视频Id
            mIntent.putExtra("activityPlay", AppConfig.bannerLink);
            mainActivity.startActivity(mIntent);
        }else{
            //跳转视频详情
            mIntent = new Intent(mainActivity, DetailActivity.class);
            mainActivity.startActivity(mIntent);
        }
    }
}
