/*
 * Wraps a download callback so each lifecycle event first copies the handler's state into the
 * DownloadInfo and saves it through DownloadDatabase, then forwards the event to the inner
 * callback if one is set. On success it also has the DownloadService singleton mark the download
 * finished before forwarding, so the inner callback runs after the service has been updated. The
 * inner callback can be swapped or cleared with setBaseCallBack while the download runs.
 */
package com.pellaria.xhb.phone.callback;

import com.pellaria.xhb.phone.app.XHBApp;
import com.pellaria.xhb.phone.bean.DownloadInfo;
import com.pellaria.xhb.phone.service.DownloadService;
import com.pellaria.xhb.phone.util.DownloadDatabase;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class DownloadCallbackWrapper extends RequestCallBack<File> {

    private DownloadInfo info;
    /**
     * May be null; every forward checks for that.
     */
    private RequestCallBack<File> baseCallBack;

    public DownloadCallbackWrapper(DownloadInfo info, RequestCallBack<File> baseCall) {
        this.info = info;
        this.baseCallBack = baseCall;
    }

    public RequestCallBack<File> getBaseCallBack() {
        return baseCallBack;
    }

    public void setBaseCallBack(RequestCallBack<File> baseCallBack) {
        this.baseCallBack = baseCallBack;
    }

    @Override
    public void setUserTag(Object userTag) {
        if (baseCallBack != null) {
            baseCallBack.setUserTag(userTag);
        }
    }

    @Override
    public void onStart() {
        syncState();
        DownloadDatabase.save(info);
        if (baseCallBack != null) {
            baseCallBack.onStart();
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        // The state must be copied before the save, or the row would store the previous state.
        syncState();
        // Sizes are stored as decimal strings: total 1048576 and current 524288 become "1048576"
        // and "524288", and the row is saved on every tick.
        info.setVideoSize(String.valueOf(total));
        info.setDownloadSize(String.valueOf(current));
        DownloadDatabase.save(info);
        if (baseCallBack != null) {
            baseCallBack.onLoading(total, current, isUploading);
        }
    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {
        syncState();
        DownloadDatabase.save(info);

        // Runs after the save, so the database already holds the final state when the service
        // handles the item.
        DownloadService.getInstance(XHBApp.getInstance()).markFinished(info);


        if (baseCallBack != null) {
            baseCallBack.onSuccess(responseInfo);
        }

    }

    @Override
    public void onFailure(HttpException error, String msg) {
        syncState();
        DownloadDatabase.save(info);
        if (baseCallBack != null) {
            baseCallBack.onFailure(error, msg);
        }
    }

    @Override
    public void onCancelled() {
        syncState();
        DownloadDatabase.save(info);
        if (baseCallBack != null) {
            baseCallBack.onCancelled();
        }
    }

    private void syncState() {
        // With no handler attached, mState keeps its last value and that value is what gets saved.
        HttpHandler<File> handler = info.getHandler();
        if (handler != null) {
            info.setmState(handler.getState());
        }
    }
}
