/*
 * Shows a download's progress in a list row. Each callback recovers the row holder from userTag, a
 * WeakReference to a DownloadListHolder, and touches the views only while that holder is still
 * alive. Loading ticks set a speed line, a current/total size line and a pause icon, while start,
 * failure and cancel hand the holder to AppUtils for the waiting, failure and paused looks. Speed
 * comes from the previous tick's time and byte count kept in this instance, so that state belongs
 * to one download.
 */
package com.pellaria.xhb.phone.callback;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.adapter.DownloadListAdapter;
import com.pellaria.xhb.phone.bean.DownloadInfo;
import com.pellaria.xhb.phone.util.DownloadManager;
import com.pellaria.xhb.phone.util.ResourceUtils;
import com.pellaria.xhb.phone.util2.AppUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;

public class ListProgressCallback extends RequestCallBack<File> {

    private DownloadManager manager;
    /**
     * Both start at 0, so the first reading divides by the whole clock value in milliseconds and
     * shows a speed close to zero.
     */
    private long lastTime = 0;
    private long lastBytes = 0;
    private DownloadInfo info;

    public ListProgressCallback(DownloadManager manager, DownloadInfo info) {
        this.manager = manager;
        this.info = info;
    }

    @Override
    public void onStart() {
        // userTag stays null until setUserTag is called; the cast expects a WeakReference to a
        // DownloadListHolder and throws ClassCastException for anything else.
        if (userTag != null) {
            @SuppressWarnings("unchecked")
            WeakReference<DownloadListAdapter.DownloadListHolder> tag = (WeakReference<DownloadListAdapter.DownloadListHolder>) userTag;
            DownloadListAdapter.DownloadListHolder holder = tag.get();
            // A holder already collected leaves the row untouched, with no error.
            if (holder != null) {
                AppUtils.showWaiting(holder);
            }
        }
    }

    @Override
    public void onLoading(long total, long current, boolean isUploading) {
        if (userTag != null) {
            @SuppressWarnings("unchecked")
            WeakReference<DownloadListAdapter.DownloadListHolder> tag = (WeakReference<DownloadListAdapter.DownloadListHolder>) userTag;
            DownloadListAdapter.DownloadListHolder holder = tag.get();
            if (holder != null) {
                // getSpeedText moves lastTime and lastBytes forward, so it is called once per
                // tick; a second call would measure against this same tick.
                holder.speedView.setText(ResourceUtils.getFormattedString(R.string.load_speed, getSpeedText(current)));
                // Current bytes and total bytes, each formatted by AppUtils.formatFileSize, are
                // joined with a slash.
                holder.percentView.setText(String.format("%s/%s", AppUtils.formatFileSize(current), AppUtils.formatFileSize(total)));
                // While bytes arrive, the toggle shows the pause image.
                holder.toggleButton.setBackgroundResource(R.mipmap.load_list_pause);
            }
        }
    }

    /**
     * Bytes per second since the previous call. For example, 524288 more bytes in 500 ms gives
     * 524288 * 1000 / 500 = 1048576. The division is on longs, so the fraction is dropped before
     * the result becomes a double. Two calls in the same millisecond count as one millisecond apart.
     */
    private String getSpeedText(long current) {
        long currentTime = System.currentTimeMillis();
        double speed = (current - lastBytes) * 1000 / Math.max(1, currentTime - lastTime);
        lastTime = currentTime;
        lastBytes = current;
        return AppUtils.formatFileSize(speed);
    }

    @Override
    public void onSuccess(ResponseInfo<File> responseInfo) {
        if (userTag != null) {
            @SuppressWarnings("unchecked")
            WeakReference<DownloadListAdapter.DownloadListHolder> tag = (WeakReference<DownloadListAdapter.DownloadListHolder>) userTag;
            DownloadListAdapter.DownloadListHolder holder = tag.get();
            if (holder != null) {
                // Lets the list reuse this row's view again once the download is done.
                holder.setIsRecyclable(true);
                // The wrapper has already moved the download out of the unfinished list, so its
                // row is gone from the adapter's data.
                if (holder.adapter != null) {
                    holder.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFailure(HttpException exception, String message) {
        if (userTag != null) {
            @SuppressWarnings("unchecked")
            WeakReference<DownloadListAdapter.DownloadListHolder> tag = (WeakReference<DownloadListAdapter.DownloadListHolder>) userTag;
            DownloadListAdapter.DownloadListHolder holder = tag.get();
            if (holder != null) {
                // Only the row's look changes here; the stored state is left to the callbacks that
                // save it.
                AppUtils.showFailure(holder);
            }
        }
    }

    @Override
    public void onCancelled() {
        if (userTag != null) {
            @SuppressWarnings("unchecked")
            WeakReference<DownloadListAdapter.DownloadListHolder> tag = (WeakReference<DownloadListAdapter.DownloadListHolder>) userTag;
            DownloadListAdapter.DownloadListHolder holder = tag.get();
            if (holder != null) {
                // A cancelled transfer is shown as paused, the same look for either cause.
                AppUtils.showPaused(holder);
            }
        }
    }
}
