package com.pellaria.xhb.phone.config;

import android.media.SoundPool;

import java.io.File;

//应用配置
public final class AppConfig {
    //接口地址
    public static String apiHost = "http://api.videoapp.example/";
    //是否在播放已下载的视频
    public static boolean isPlayingDownload = false;
    //下载列表提示是否已显示
    public static int downloadHintShown = 0;
    //管理列表提示是否已显示
    public static int manageHintShown = 0;
    //版本名称
    public static String versionName = "";
    //版本号
    public static int versionCode = 0;
    //屏幕宽度
    public static int screenWidth = 0;
    //屏幕高度
    public static int screenHeight = 0;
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
    //用户邮箱
    public static String userEmail = "";
    //用户Id
    public static String userId = "-1";
    /**
     * User values are kept as strings, like userId; vipLevel reads "0" until user data is stored.
     */
    public static String vipLevel = "0";
    //详情页最近一次看到的会员等级
    public static String lastVipLevel = "0";
    //会员到期时间
    public static String expiredDate = "0";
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
    //剧集时长
    public static String playLength = "0";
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
