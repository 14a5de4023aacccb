/*
 * Gathers device and user state into AppConfig during the splash screen: app version, screen size,
 * the wlan0 hardware address as deviceId, a click sound, the external storage dir and the saved
 * login data. loadUserInfo builds ApiClient.queryExtra from the version, screen and deviceId
 * values, so those loaders must run before it. A logged-in user (userId not -1) triggers a
 * user-info fetch, and a successful result is saved through AppUtils. enterMain blocks for two
 * seconds and then opens MainActivity.
 */
package com.pellaria.xhb.phone.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.activity.MainActivity;
import com.pellaria.xhb.phone.activity.SplashActivity;
import com.pellaria.xhb.phone.activity.base.BaseActivity;
import com.pellaria.xhb.phone.bean.RegisterAll;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.util.ApiClient;
import com.pellaria.xhb.phone.util2.AppUtils;
import com.lidroid.xutils.util.LogUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class SplashPresenter implements ApiClient.ResponseCallback {

    private SplashActivity activity;

    /**
     * Casts to SplashActivity, so only that activity can be attached.
     */
    public void attach(BaseActivity activity) {
        this.activity = (SplashActivity) activity;
    }

    public void loadVersionInfo() {
        try {
            // Both values come from the same package lookup; if the lookup fails, AppConfig keeps
            // its previous values.
            AppConfig.versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), android.content.pm.PackageManager.GET_CONFIGURATIONS).versionName;
            AppConfig.versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), android.content.pm.PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void loadDisplayMetrics() {
        DisplayMetrics metric = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
        AppConfig.screenWidth = metric.widthPixels;
        AppConfig.screenHeight = metric.heightPixels;
    }

    /**
     * Formats each interface's hardware address as uppercase hex pairs joined by colons, so bytes
     * 0A and 1B become 0A:1B. Only the wlan0 address is stored, without colons. Other interfaces
     * are formatted but ignored, and deviceId stays unchanged if there is no wlan0.
     */
    public void loadMacAddress() throws SocketException {
        Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
        while (e.hasMoreElements()) {
            NetworkInterface ni = e.nextElement();
            byte[] by = ni.getHardwareAddress();
            if (by == null || by.length == 0) {
                continue;
            }
            StringBuilder builder = new StringBuilder();
            for (byte b : by) {
                builder.append(String.format("%02X:", b));
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            String mac = builder.toString();
            if (ni.getName().equals("wlan0")) {
                Log.d("TEST_BUG", " interfaceName =" + ni.getName() + ", mac="
                        + mac);
                AppConfig.deviceId = mac.replace(":", "");
            }
        }
    }

    /**
     * Builds a ten-stream music SoundPool, with the builder API on Lollipop and later and the
     * older constructor before, then loads R.raw.sound and keeps its id in AppConfig.
     */
    public void initSoundPool() {
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            AudioAttributes.Builder aBuilder=new AudioAttributes.Builder();
            aBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
            SoundPool.Builder sBuilder=new SoundPool.Builder();
            sBuilder.setMaxStreams(10);
            sBuilder.setAudioAttributes(aBuilder.build());
            AppConfig.soundPool=sBuilder.build();
        }else{
            AppConfig.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        }
        if (AppConfig.soundPool != null) {
            AppConfig.soundId = AppConfig.soundPool.load(activity, R.raw.sound, 1);
        }
    }

    /**
     * cacheDir is set only when external storage is mounted; otherwise it keeps its earlier value.
     */
    public void initStorageDir() {
        if (TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            AppConfig.cacheDir = Environment.getExternalStorageDirectory();
        }
    }

    public void loadUserInfo() {
        SharedPreferences sp = activity.getSharedPreferences("xhb_data", Context.MODE_PRIVATE);
        AppConfig.userEmail = sp.getString("userName", "");
        SharedPreferences spUserStatus = activity.getSharedPreferences("xhb_data_userId", Context.MODE_PRIVATE);
        AppConfig.userId = spUserStatus.getString("userId", "-1");
        // Older versions stored the user type as an int
        try {
            AppConfig.vipLevel = spUserStatus.getString("userType", "0");
        } catch (Exception e) {
            // A value stored as an int makes getString throw, so the fallback reads it as an int
            // with default 0 and converts it to a string.
            AppConfig.vipLevel = String.valueOf(spUserStatus.getInt("userType", 0));
        }
        // Combines the version, screen size, deviceId and platform into one query fragment that
        // ends with an empty userId parameter.
        ApiClient.queryExtra = String.format("&appVersion=%s&width=%d&height=%d&mac=%s&platform=%s&userId=", AppConfig.versionName, AppConfig.screenWidth, AppConfig.screenHeight, AppConfig.deviceId, AppConfig.platformType);
        Log.i("TAG", "platform--->" + AppConfig.platformType);
        if (!TextUtils.equals(AppConfig.userId, "-1")) {
            refreshUserInfo();
        }
    }

    private void refreshUserInfo() {
        ApiClient.fetchUserInfo(AppConfig.userId, this, activity);
    }

    /**
     * Sleeps two seconds on the calling thread, then opens MainActivity and finishes the splash
     * activity.
     */
    public void enterMain() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * A header status of "1" saves the returned registration info; anything else is only logged.
     */
    @Override
    public void onResult(String result) {
        RegisterAll mRegisterAll = JSON.parseObject(result, RegisterAll.class);
        if (TextUtils.equals(mRegisterAll.getHeader().getStatus(), "1")) {
            AppUtils.saveRegisterInfo(activity, mRegisterAll);
        } else {
            LogUtils.d("The responseInfo is not format.");
        }
    }

}
