package com.pellaria.xhb.phone.activity.base;

//推送活动基类,除播放页外的界面都继承它
public class PushActivity extends BaseActivity {
}
