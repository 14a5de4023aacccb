package com.lidroid.xutils.d;

// Replacement for xUtils 2's HttpHandler: a running file download (resumable with a Range request)
// with its state and callback.

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class b_2<T> implements Runnable {

    public enum b {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        b(int value) {
            this.value = value;
        }

        public int a() {
            return value;
        }

        public static b a(int value) {
            for (b state : values())
                if (state.value == value)
                    return state;
            return null;
        }
    }

    private final String url;
    private final String target;
    private final boolean autoResume;
    private final int timeout;
    private final com.lidroid.xutils.d.a.d<T> callback;
    private volatile b state = b.WAITING;

    public b_2(String url, String target, boolean autoResume, int timeout, com.lidroid.xutils.d.a.d<T> callback) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.timeout = timeout;
        this.callback = callback;
    }

    public b a() {
        return state;
    }

    public com.lidroid.xutils.d.a.d<T> b() {
        return callback;
    }

    // Cancels a download that has not finished yet; a finished one keeps its state.
    public void c() {
        synchronized (this) {
            if (state == b.SUCCESS || state == b.FAILURE || state == b.CANCELLED)
                return;
            state = b.CANCELLED;
        }
        // at once on the main thread: the callers save or delete the record right after cancelling
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.b();
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.b();
            }
        });
    }

    public boolean f() {
        return state == b.CANCELLED;
    }

    // Moves to the new state unless cancelled.
    private synchronized boolean moveTo(b newState) {
        if (state == b.CANCELLED)
            return false;
        state = newState;
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Override
    public void run() {
        if (!moveTo(b.STARTED))
            return;
        post(new Runnable() {
            @Override
            public void run() {
                callback.a();
            }
        });

        HttpURLConnection conn = null;
        try {
            final File file = new File(target);
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
            long start = autoResume && file.exists() ? file.length() : 0;

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (start > 0)
                conn.setRequestProperty("Range", "bytes=" + start + "-");
            int code = conn.getResponseCode();
            if (code >= 300)
                throw new com.lidroid.xutils.c.c("HTTP " + code);
            // only a 206 continues the partial file, anything else rewrites it
            boolean append = start > 0 && code == 206;
            if (!append)
                start = 0;
            int length = conn.getContentLength();
            final long total = length < 0 ? -1 : start + length;
            long current = start;
            long lastPost = 0;
            boolean posted = false;

            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (state == b.CANCELLED)
                        return;
                    out.write(buffer, 0, n);
                    current += n;
                    // at most one progress event per second (real time)
                    long now = System.nanoTime() / 1000000;
                    if (!posted || now - lastPost >= 1000) {
                        if (!moveTo(b.LOADING))
                            return;
                        posted = true;
                        lastPost = now;
                        final long done = current;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.a(total, done, false);
                            }
                        });
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // a connection that ends early is a failed download, not a finished one
            if (total >= 0 && current < total)
                throw new com.lidroid.xutils.c.c("download ended after " + current + " of " + total + " bytes");

            if (moveTo(b.SUCCESS)) {
                post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        callback.a(new d<T>((T) file));
                    }
                });
            }
        } catch (com.lidroid.xutils.c.c e) {
            fail(e);
        } catch (IOException e) {
            fail(new com.lidroid.xutils.c.c(e));
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    private void fail(final com.lidroid.xutils.c.c error) {
        if (moveTo(b.FAILURE)) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.a(error, error.getMessage());
                }
            });
        }
    }
}
