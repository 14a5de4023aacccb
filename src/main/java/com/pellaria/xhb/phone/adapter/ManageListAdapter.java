/*
 * Lists the download manager's finished downloads in a RecyclerView, one swipeable row per
 * DownloadInfo, reading getFinishedList live. Each row shows the download's title and formatted
 * file size. Its delete button removes the download from the manager and then removes the row. As
 * with the unfinished list, getItemCount shows a hint toast once, gated by its own AppConfig flag.
 */
package com.pellaria.xhb.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.bean.DownloadInfo;
import com.pellaria.xhb.phone.config.AppConfig;
import com.pellaria.xhb.phone.util.DownloadManager;
import com.pellaria.xhb.phone.util2.AppUtils;
import com.daimajia.swipe.SwipeLayout;

public class ManageListAdapter extends RecyclerView.Adapter<ManageListAdapter.ManageListHolder> {

    private Context context;
    private DownloadManager manager;
    private Toast toast;

    public ManageListAdapter(Context context, DownloadManager manager) {
        this.context = context;
        this.manager = manager;
    }

    @Override
    public ManageListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_manage_list, parent, false);
        return new ManageListHolder(view);
    }

    @Override
    public void onBindViewHolder(final ManageListHolder holder, int position) {

        // Unlike the unfinished list, this bind leaves holders recyclable and wires no download
        // callback.
        final DownloadInfo info = manager.getFinishedList().get(position);
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.titleView.setText(String.format("%s %s", info.getVideoSetName(), AppUtils.padTwoDigits(
                info.getVideoIndex())));
        // getVideoSize must hold a numeric string, since Double.parseDouble throws
        // NumberFormatException on other text and NullPointerException on null.
        holder.sizeView.setText(AppUtils.formatFileSize(Double.parseDouble(info.getVideoSize())));
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The download leaves the manager before the row is removed at the holder's adapter
                // position, so the finished list is already shorter when that call runs.
                manager.removeDownload(info);
                notifyItemRemoved(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        int size = 0;
        if (manager != null) {
            // A null manager gives zero rows and no hint.
            size = manager.getFinishedList().size();
        }
        // This is the same one-time hint as the download list, but AppConfig.manageHintShown gates it,
        // so the two hints are tracked separately.
        if (0 != size) {
            // Example: with two finished downloads and manageHintShown at 0, the first count shows
            // the hint and sets the flag to 1. Every later count makes a toast and cancels it
            // straight away.
            toast = Toast.makeText(context, R.string.lateral_spreads_can_delete_the_video, Toast.LENGTH_SHORT);
            if (AppConfig.manageHintShown == 0) {
                // 显示提示
                toast.show();
                AppConfig.manageHintShown = 1;
            } else {
                // 否则,取消toast提示
                toast.cancel();
            }
        }
        return size;
    }


    /**
     * Caches the row's views, which are found once when the holder is created.
     */
    class ManageListHolder extends RecyclerView.ViewHolder {
        private SwipeLayout swipeLayout;
        private TextView titleView;
        private TextView sizeView;
        private Button deleteButton;

        public ManageListHolder(View itemView) {
            super(itemView);
            this.swipeLayout = (SwipeLayout) itemView.findViewById(R.id.manage_list_layout);
            this.titleView = (TextView) itemView.findViewById(R.id.manage_list_title);
            this.sizeView = (TextView) itemView.findViewById(R.id.manage_list_size);
            this.deleteButton = (Button) itemView.findViewById(R.id.manage_list_delete);
        }
    }
}
