/*
 * Unlike xUtils's BitmapUtils, this one keeps no memory or disk cache. Every display call fetches
 * the URL again, and a successful load always reports BitmapLoadFrom.URI.
 */
package com.lidroid.xutils;

// Replacement for xUtils 2's BitmapUtils: shows a default image, loads the URL in the background and
// hands the decoded bitmap to the callback on the main thread.

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
    private static final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-bitmap");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Context context;
    private int defaultImage;
    // the latest url asked for each view (main thread only), so a reused view keeps only its last image
    private final Map<ImageView, String> latest = new WeakHashMap<>();

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        defaultImage = resId;
        return this;
    }

    public void display(final ImageView view, final String url, final BitmapLoadCallBack<ImageView> callback) {
        if (defaultImage != 0)
            view.setImageResource(defaultImage);
        latest.put(view, url);
        pool.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (latest.get(view) != url)
                            return;
                        latest.remove(view);
                        if (bitmap != null)
                            callback.onLoadCompleted(view, url, bitmap, new BitmapDisplayConfig(), BitmapLoadFrom.URI);
                        else
                            callback.onLoadFailed(view, url, defaultImage != 0
                                    ? context.getResources().getDrawable(defaultImage) : null);
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            try {
                InputStream in = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
