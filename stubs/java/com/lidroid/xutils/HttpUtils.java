package com.lidroid.xutils;

// Replacement for xUtils 2's HttpUtils: string requests and resumable file downloads over
// HttpURLConnection on background threads; callbacks arrive on the main thread.

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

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

public class HttpUtils {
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

    public HttpUtils() {
    }

    // sets the connect and read timeout in ms
    public HttpUtils configTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public void send(HttpRequest.HttpMethod method, String url,
                     RequestCallBack<String> callback) {
        send(method, url, null, callback);
    }

    /**
     * Unlike xUtils 2, whose send is generic in the callback type and returns an HttpHandler the
     * caller can cancel, this send takes only String callbacks and returns nothing, so a request
     * once started cannot be cancelled.
     */
    public void send(final HttpRequest.HttpMethod method, final String url,
                     final RequestParams params, final RequestCallBack<String> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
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
                            callback.onSuccess(new ResponseInfo<String>(body));
                        }
                    });
                } catch (HttpException e) {
                    fail(callback, e);
                } catch (IOException e) {
                    fail(callback, new HttpException(e));
                }
            }
        });
    }

    // Downloads url into the file target; autoRename is not supported.
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callback) {
        HttpHandler<File> task =
                new HttpHandler<File>(url, target, autoResume, timeout, callback);
        downloadPool.execute(task);
        return task;
    }

    private String request(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws IOException, HttpException {
        String query = params == null ? "" : params.getQueryString();
        if (query.length() > 0)
            url += (url.contains("?") ? "&" : "?") + query;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST && params != null) {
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
                throw new HttpException("HTTP " + code);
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

    private static void fail(final RequestCallBack<String> callback, final HttpException error) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error, error.getMessage());
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
