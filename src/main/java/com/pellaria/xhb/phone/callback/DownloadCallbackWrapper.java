package com.pellaria.xhb.phone.callback;

import com.pellaria.xhb.phone.app.XHBApp;
import com.pellaria.xhb.phone.bean.DownloadInfo;
import com.pellaria.xhb.phone.service.DownloadService;
import com.pellaria.xhb.phone.util.DownloadDatabase;
import com.lidroid.xutils.c.c;
import com.lidroid.xutils.d.a.d;
import com.lidroid.xutils.d.b_2;

import java.io.File;

/**
 * Persists info on every download event, then forwards the same event to baseCallBack.
 * baseCallBack may be null, and then events are only saved.
 */
public class DownloadCallbackWrapper extends d<File> {

    private DownloadInfo info;
    private d<File> baseCallBack;

    public DownloadCallbackWrapper(DownloadInfo info, d<File> baseCall) {
        this.info = info;
        this.baseCallBack = baseCall;
    }

    public d<File> getBaseCallBack() {
        return baseCallBack;
    }

    /**
     * Replacing the base callback redirects later events only; saving to the database continues
     * either way.
     */
    public void setBaseCallBack(d<File> baseCallBack) {
        this.baseCallBack = baseCallBack;
    }

    @Override
    public void a(Object userTag) {
        if (baseCallBack != null) {
            baseCallBack.a(userTag);
        }
    }

    @Override
    public void a() {
        // State is synced before each save so the stored row reflects the handler's current state.
        syncState();
        DownloadDatabase.save(info);
        if (baseCallBack != null) {
            baseCallBack.a();
        }
    }

    @Override
    public void a(long total, long current, boolean isUploading) {
        // Sizes are byte counts stored as decimal strings, e.g. a total of 1048576 becomes
        // "1048576". The record is saved on every progress tick.
        syncState();
        info.setVideoSize(String.valueOf(total));
        info.setDownloadSize(String.valueOf(current));
        DownloadDatabase.save(info);
        if (baseCallBack != null) {
            baseCallBack.a(total, current, isUploading);
        }
    }

    @Override
    public void a(com.lidroid.xutils.d.d<File> responseInfo) {
        syncState();
        DownloadDatabase.save(info);

        // Marked finished only after the final state is saved, and before the base callback sees
        // completion.
        DownloadService.getInstance(XHBApp.getInstance()).markFinished(info);


        if (baseCallBack != null) {
            baseCallBack.a(responseInfo);
        }

    }

    @Override
    public void a(c error, String msg) {
        syncState();
        DownloadDatabase.save(info);
        if (baseCallBack != null) {
            baseCallBack.a(error, msg);
        }
    }

    @Override
    public void b() {
        syncState();
        DownloadDatabase.save(info);
        if (baseCallBack != null) {
            baseCallBack.b();
        }
    }

    /**
     * Copies the handler's state into mState. With no handler attached it does nothing, so the
     * last stored state is kept.
     */
    private void syncState() {
        b_2<File> handler = info.getHandler();
        if (handler != null) {
            info.setmState(handler.a());
        }
    }
}
