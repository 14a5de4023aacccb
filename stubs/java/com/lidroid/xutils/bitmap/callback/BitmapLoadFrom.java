package com.lidroid.xutils.bitmap.callback;

// Replacement for xUtils 2's BitmapLoadFrom: where a loaded bitmap came from.
public enum BitmapLoadFrom {
    /**
     * xUtils 2 also has MEMORY_CACHE and DISK_CACHE; here only URI.
     */
    URI
}
