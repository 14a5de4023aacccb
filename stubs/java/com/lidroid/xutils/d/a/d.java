package com.lidroid.xutils.d.a;

// Replacement for xUtils 2's RequestCallBack: request/download events, all delivered on the main thread.
public abstract class d<T> {
    // the user tag, read by subclasses
    protected Object g_2;

    public void a(Object userTag) {
        g_2 = userTag;
    }

    // started
    public void a() {
    }

    public void a(long total, long current, boolean isUploading) {
    }

    public abstract void a(com.lidroid.xutils.d.d<T> responseInfo);

    public abstract void a(com.lidroid.xutils.c.c error, String msg);

    // cancelled
    public void b() {
    }
}
