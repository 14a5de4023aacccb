/*
 * Application entry point that keeps a static reference to itself and, once at start-up, writes
 * the tablet flag and the grid column count into AppConfig before any activity reads them.
 */
package com.pellaria.xhb.phone.app;

import android.app.Application;

import com.pellaria.xhb.phone.config.AppConfig;

//应用入口
public class XHBApp extends Application {
    private static XHBApp instance;

    /**
     * Null until onCreate has run.
     */
    public static XHBApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        //平板为最小宽度600dp及以上
        AppConfig.isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
        AppConfig.columnCount = AppConfig.isTablet ? 3 : 2;
    }
}
