package com.pellaria.xhb.phone.config;

import android.media.SoundPool;

import java.io.File;

//应用配置
public final class AppConfig {
    //接口地址
    public static String apiHost = "http://api.videoapp.example/";
    //是否为调试模式
    public static boolean isDebug = false;
    //被选中剧集位置
    public static int selectedIndex = 0;
    //菜单选中位置
    public static int pageIndex = 0;
    //频道名称
    public static String channelName = "";
    //屏幕宽度
    public static int screenWidth = 0;
    //屏幕高度
    public static int screenHeight = 0;
    //系统密度
    public static int densityDpi = 0;
    //设备Id
    public static String deviceId = "";
    //缩放倍率
    public static float scaleFactor = 3.0f;
    //平台类型
    public static String platformType = "4";
    //声音池
    public static SoundPool soundPool = null;
    //声音资源
    public static int soundId = 0;
    //缓存文件
    public static File cacheDir = null;
    /**
     * String form of the cache location kept beside cacheDir. It starts empty, like the other
     * defaults here.
     */
    public static String cachePath = "";
    //最近观看视频Id
    public static String lastPlayId = "-1";
    //用户信息
    public static String userId = "0";
    /**
     * User values are kept as strings, like userId, and read "0" until user data is stored.
     */
    public static String vipLevel = "0";
    //详情页最近一次看到的会员等级
    public static String lastVipLevel = "0";
    public static String coinCount = "0";
    //是否为平板
    public static boolean isTablet = false;
    //内容列数
    public static int columnCount = 0;
    //广告页链接
    public static String bannerLink = "0";
    /**
     * Set together with bannerLink from the first banner item when the poster in MainFragment is
     * clicked.
     */
    public static String bannerName = "";
    //下载数
    public static String downloadCount = "0";
    //播放位置
    public static int playPosition = 0;
    //播放时长
    public static int playDuration = 0;
    //视频播放状态
    public static boolean isPlaying = false;
    //登录类型
    public static String loginType = "1";
    //是否已经登录
    public static boolean isLoggedIn = false;
    //推送接口
    public static com.umeng.message.PushAgent pushAgent = null;
}
