package com.lidroid.xutils.a.a;

// Replacement for xUtils 2's BitmapLoadCallBack: image load result, on the main thread.

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public abstract class a_2<T> {

    // loaded
    public abstract void a(T container, String uri, Bitmap bitmap, com.lidroid.xutils.a.c_2 config, b from);

    // failed; drawable is the default image (or null)
    public abstract void a(T container, String uri, Drawable drawable);
}
