package com.lidroid.xutils;

// Replacement for xUtils 2's HttpUtils: string requests and resumable file downloads over
// HttpURLConnection on background threads; callbacks arrive on the main thread.

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class c_2 {
    private static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-http");
            thread.setDaemon(true);
            return thread;
        }
    };
    private static final ExecutorService requestPool = Executors.newCachedThreadPool(DAEMON);
    private static final ExecutorService downloadPool = Executors.newFixedThreadPool(3, DAEMON);

    private int timeout = 15 * 1000;

    public c_2() {
    }

    // sets the connect and read timeout in ms
    public c_2 a(long timeout) {
        this.timeout = (int) timeout;
        return this;
    }

    public void a(com.lidroid.xutils.d.b.b_2.a_2 method, String url,
                  com.lidroid.xutils.d.a.d<String> callback) {
        a(method, url, null, callback);
    }

    public void a(final com.lidroid.xutils.d.b.b_2.a_2 method, final String url,
                  final com.lidroid.xutils.d.c params, final com.lidroid.xutils.d.a.d<String> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.a();
            }
        });
        requestPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String body = request(method, url, params);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callback.a(new com.lidroid.xutils.d.d<String>(body));
                        }
                    });
                } catch (com.lidroid.xutils.c.c e) {
                    fail(callback, e);
                } catch (IOException e) {
                    fail(callback, new com.lidroid.xutils.c.c(e));
                }
            }
        });
    }

    // Downloads url into the file target; autoRename is not supported.
    public com.lidroid.xutils.d.b_2<File> a(String url, String target, boolean autoResume, boolean autoRename,
                                            com.lidroid.xutils.d.a.d<File> callback) {
        com.lidroid.xutils.d.b_2<File> task =
                new com.lidroid.xutils.d.b_2<File>(url, target, autoResume, timeout, callback);
        downloadPool.execute(task);
        return task;
    }

    private String request(com.lidroid.xutils.d.b.b_2.a_2 method, String url, com.lidroid.xutils.d.c params)
            throws IOException, com.lidroid.xutils.c.c {
        String query = params == null ? "" : params.getQueryString();
        if (query.length() > 0)
            url += (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            if (method == com.lidroid.xutils.d.b.b_2.a_2.POST && params != null) {
                byte[] form = params.getBodyString().getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(form);
                } finally {
                    out.close();
                }
            }
            int code = conn.getResponseCode();
            if (code >= 300)
                throw new com.lidroid.xutils.c.c("HTTP " + code);
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1)
                    bytes.write(buffer, 0, n);
                return new String(bytes.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    private static void fail(final com.lidroid.xutils.d.a.d<String> callback, final com.lidroid.xutils.c.c error) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.a(error, error.getMessage());
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
