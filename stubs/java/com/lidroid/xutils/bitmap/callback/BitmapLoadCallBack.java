package com.lidroid.xutils.bitmap.callback;

// Replacement for xUtils 2's BitmapLoadCallBack: image load result, on the main thread.

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Lacks xUtils 2's optional onPreLoad, onLoadStarted and onLoading hooks.
 */
public abstract class BitmapLoadCallBack<T> {

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from);

    // failed; drawable is the default image (or null)
    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
