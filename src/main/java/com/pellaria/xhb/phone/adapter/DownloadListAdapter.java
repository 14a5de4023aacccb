/*
 * Shows the download manager's unfinished downloads in a RecyclerView, one swipeable row per
 * DownloadInfo, reading getUnfinishedList live on every count and bind. Each row's toggle button
 * stops a waiting, started or loading download, or restarts a failed or cancelled one. Its cancel
 * button removes the download and then the row. On bind, the download's HttpHandler callback gets
 * a ListProgressCallback if it has none, and it gets a weakly held reference to the holder as its
 * user tag. getItemCount also shows a swipe hint toast once, gated by a flag in AppConfig.
 */
package com.pellaria.xhb.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.bean.DownloadInfo;
import com.pellaria.xhb.phone.callback.DownloadCallbackWrapper;
import com.pellaria.xhb.phone.callback.ListProgressCallback;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.util.DownloadManager;
import com.pellaria.xhb.phone.util2.AppUtils;
import com.daimajia.swipe.SwipeLayout;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.DownloadListHolder> {

    private Context context;
    private DownloadManager downloadManager;
    /**
     * A new Toast replaces this one on each getItemCount call while the list is non-empty.
     */
    private Toast toast;

    public DownloadListAdapter(Context context, DownloadManager downloadManager) {
        this.context = context;
        this.downloadManager = downloadManager;
    }

    @Override
    public DownloadListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_load_list, parent, false);
        return new DownloadListHolder(view);
    }

    @Override
    public void onBindViewHolder(final DownloadListHolder holder, int position) {
        // The holder is kept out of recycling while the callback's user tag points at it; the
        // cancel button turns recycling back on before the row is removed.
        holder.setIsRecyclable(false);
        final DownloadInfo info = downloadManager.getUnfinishedList().get(position);
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        // The title is the set name, a space, and the video index passed through
        // AppUtils.padTwoDigits.
        holder.titleView.setText(String.format("%s %s", info.getVideoSetName(), AppUtils.padTwoDigits(
                info.getVideoIndex())));

        // LOADING has no case here, so this switch sets no status views for a download that is
        // loading.
        switch (info.getmState()) {
            case WAITING:
            case STARTED:
                AppUtils.showWaiting(holder);
                break;
            case FAILURE:
                AppUtils.showFailure(holder);
                break;
            case CANCELLED:
                AppUtils.showPaused(holder);
                break;
        }

        holder.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read at click time rather than bind time, so the action follows the
                // download's current state.
                HttpHandler.State mState = info.getmState();
                switch (mState) {
                    case WAITING:
                    case STARTED:
                    case LOADING:
                        downloadManager.deleteDownload(info);
                        break;
                    case FAILURE:
                    case CANCELLED:
                        // A failed or cancelled download restarts with a fresh
                        // ListProgressCallback for this info, and then every row is rebound.
                        downloadManager.startDownload(info, new ListProgressCallback(downloadManager, info));
                        holder.adapter.notifyDataSetChanged();
                        break;
                }

            }
        });
        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recycling is re-enabled first so that the removed holder can return to the pool.
                holder.setIsRecyclable(true);
                downloadManager.removeDownload(info);
                // removeDownload runs first, so the unfinished list is already one shorter when
                // the row at the holder's adapter position is removed, which keeps getItemCount in
                // step with the notice.
                holder.adapter.notifyItemRemoved(holder.getAdapterPosition());
            }
        });

        // A download with no handler gets no callback wiring here.
        HttpHandler<File> handler = info.getHandler();
        if (handler != null) {
            RequestCallBack<File> requestCallBack = handler.getRequestCallBack();
            // Only a DownloadCallbackWrapper carries a base callback, and an existing one is kept,
            // so rebinding does not replace it.
            if (requestCallBack instanceof DownloadCallbackWrapper) {
                DownloadCallbackWrapper managerCallBack = (DownloadCallbackWrapper) requestCallBack;
                if (managerCallBack.getBaseCallBack() == null) {
                    managerCallBack.setBaseCallBack(new ListProgressCallback(downloadManager, info));
                }
            }
            // 将界面弱引用保存
            requestCallBack.setUserTag(new WeakReference<Object>(holder));
        }
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (downloadManager != null) {
            // A null manager gives zero rows and no hint.
            size = downloadManager.getUnfinishedList().size();
        }
        // RecyclerView calls getItemCount many times. The AppConfig.downloadHintShown flag limits the
        // hint to one showing until the flag is 0 again.
        if (0 != size) {
            // Example: with three unfinished downloads and downloadHintShown at 0, the first count
            // call shows the hint and sets the flag to 1. Every later call with the flag at 1
            // creates a toast and cancels it at once.
            toast = Toast.makeText(context, R.string.take_time_can_cancel_the_download, Toast.LENGTH_SHORT);
            if (AppConfig.downloadHintShown == 0) {
                // 显示提示
                toast.show();
                AppConfig.downloadHintShown = 1;
            } else {
                // 否则,取消toast提示
                toast.cancel();
            }
        }
        return size;
    }


    /**
     * Holds the row's views plus a link back to the owning adapter, which the click listeners use
     * to send change notices.
     */
    public class DownloadListHolder extends RecyclerView.ViewHolder {
        public SwipeLayout swipeLayout;
        public TextView titleView;
        public TextView speedView;
        public TextView percentView;
        public ImageButton toggleButton;
        public Button cancelButton;
        public DownloadListAdapter adapter;

        public DownloadListHolder(View itemView) {
            super(itemView);
            this.swipeLayout = (SwipeLayout) itemView.findViewById(R.id.load_list_layout);
            this.titleView = (TextView) itemView.findViewById(R.id.load_list_title);
            this.speedView = (TextView) itemView.findViewById(R.id.load_list_speed);
            this.percentView = (TextView) itemView.findViewById(R.id.load_list_percent);
            this.toggleButton = (ImageButton) itemView.findViewById(R.id.load_list_toggle);
            this.cancelButton = (Button) itemView.findViewById(R.id.load_list_cancel);
            // Set from the enclosing instance, so code holding only the holder can notify this
            // adapter.
            adapter = DownloadListAdapter.this;
        }
    }
}
