package com.lidroid.xutils.http;

// Replacement for xUtils 2's HttpHandler: a running file download (resumable with a Range request)
// with its state and callback.

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

    public enum State {
        WAITING(0), STARTED(1), LOADING(2), FAILURE(3), CANCELLED(4), SUCCESS(5);

        private final int value;

        State(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        public static State valueOf(int value) {
            for (State state : values())
                if (state.value == value)
                    return state;
            return null;
        }
    }

    private final String url;
    private final String target;
    private final boolean autoResume;
    private final int timeout;
    private final RequestCallBack<T> callback;
    private volatile State state = State.WAITING;

    public HttpHandler(String url, String target, boolean autoResume, int timeout, RequestCallBack<T> callback) {
        this.url = url;
        this.target = target;
        this.autoResume = autoResume;
        this.timeout = timeout;
        this.callback = callback;
    }

    public State getState() {
        return state;
    }

    public RequestCallBack<T> getRequestCallBack() {
        return callback;
    }

    // Cancels a download that has not finished yet; a finished one keeps its state.
    public void cancel() {
        synchronized (this) {
            if (state == State.SUCCESS || state == State.FAILURE || state == State.CANCELLED)
                return;
            // Unlike xUtils 2, which also aborts the request, cancelling here leaves the
            // connection open; the worker stops only once its next read returns, which a stalled
            // server can delay until the read timeout.
            state = State.CANCELLED;
        }
        // at once on the main thread: the callers save or delete the record right after cancelling
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.onCancelled();
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                callback.onCancelled();
            }
        });
    }

    public boolean isCancelled() {
        return state == State.CANCELLED;
    }

    // Moves to the new state unless cancelled.
    private synchronized boolean moveTo(State newState) {
        if (state == State.CANCELLED)
            return false;
        state = newState;
        return true;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Override
    public void run() {
        if (!moveTo(State.STARTED))
            return;
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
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
                throw new HttpException("HTTP " + code);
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
                    if (state == State.CANCELLED)
                        return;
                    out.write(buffer, 0, n);
                    current += n;
                    // at most one progress event per second (real time)
                    long now = System.nanoTime() / 1000000;
                    // xUtils 2 takes this interval from the callback's rate and forces a last
                    // onLoading when the body ends; here it is fixed at one second, so the final
                    // chunk may go unreported.
                    if (!posted || now - lastPost >= 1000) {
                        if (!moveTo(State.LOADING))
                            return;
                        posted = true;
                        lastPost = now;
                        final long done = current;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onLoading(total, done, false);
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
                throw new HttpException("download ended after " + current + " of " + total + " bytes");

            if (moveTo(State.SUCCESS)) {
                post(new Runnable() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void run() {
                        callback.onSuccess(new ResponseInfo<T>((T) file));
                    }
                });
            }
        } catch (HttpException e) {
            fail(e);
        } catch (IOException e) {
            fail(new HttpException(e));
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    private void fail(final HttpException error) {
        if (moveTo(State.FAILURE)) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(error, error.getMessage());
                }
            });
        }
    }
}
