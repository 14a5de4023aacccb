package com.lidroid.xutils.a;

// Replacement for xUtils 2's BitmapDisplayConfig: a plain config object handed to image callbacks.
public class c_2 {
}
