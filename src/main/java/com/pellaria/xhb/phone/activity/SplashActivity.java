/*
 * Shows the splash layout while a SplashPresenter gathers start-up data: version, display metrics,
 * MAC address, sound pool, storage folder and user info. It then sets two Umeng options and opens
 * the main screen through the presenter. bindListeners is called last.
 */
package com.pellaria.xhb.phone.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.base.PushActivity;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.presenter.SplashPresenter;
import com.lidroid.xutils.ViewUtils;

import java.net.SocketException;

public class SplashActivity extends PushActivity {

	private SplashPresenter presenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		ViewUtils.inject(this);
		init();
		enterMain();
		bindListeners();
	}

	public void init() {
		initPresenter();
		// User info is loaded here, before enterMain opens the main screen and logs AppConfig.userId.
		runChecks();
		setUmengOptions();
	}

	private void setUmengOptions() {
		// Umeng analytics switches
		com.umeng.a.b.a(false);
		com.umeng.a.b.b(false);
	}

	private void runChecks() {
		presenter.loadVersionInfo();
		presenter.loadDisplayMetrics();
		// A SocketException from the MAC lookup is printed and swallowed, so the sound pool,
		// storage and user info steps still run.
		try {
			presenter.loadMacAddress();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		presenter.initSoundPool();
		presenter.initStorageDir();
		presenter.loadUserInfo();
	}

	private void initPresenter() {
		presenter = new SplashPresenter();
		presenter.attach(this);
	}

	public void enterMain() {
		presenter.enterMain();
        Log.i("TAG", "userid--->"+AppConfig.userId);
	}

	public void bindListeners() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
