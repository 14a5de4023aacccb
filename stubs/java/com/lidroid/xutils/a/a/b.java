package com.lidroid.xutils.a.a;

// Replacement for xUtils 2's BitmapLoadFrom: where a loaded bitmap came from.
public enum b {
    URI
}
