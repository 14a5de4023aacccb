package com.lidroid.xutils.bitmap;

// Replacement for xUtils 2's BitmapDisplayConfig: a plain config object handed to image callbacks.
public class BitmapDisplayConfig {
}
