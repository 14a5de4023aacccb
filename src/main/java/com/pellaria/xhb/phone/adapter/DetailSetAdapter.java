/*
 * Builds a RecyclerView in which each row is a ContentLayout filled from one DetailSet. The column
 * count, numbering flag and click listener given at construction are shared by every row. Rows use
 * the same layout as ContentListAdapter, and binding hands the whole set to ContentLayout.setData.
 * The adapter holds the caller's list itself rather than a copy, so edits to that list appear
 * after refresh.
 */
package com.pellaria.xhb.phone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.pellaria.xhb.phone.R;
import com.pellaria.xhb.phone.bean.DetailSet;
import com.pellaria.xhb.phone.widget.ContentLayout;

import java.util.List;

public class DetailSetAdapter extends RecyclerView.Adapter<DetailSetAdapter.DetailSetHolder> {

    private Context context;
    private List<DetailSet> detailSets;
    private int columns;
    private boolean numbered;
    private AdapterView.OnItemClickListener itemClickListener;

    public DetailSetAdapter(Context context, List<DetailSet> detailSets, int columns,
                            boolean numbered, AdapterView.OnItemClickListener itemClickListener) {
        this.context = context;
        this.detailSets = detailSets;
        this.columns = columns;
        this.numbered = numbered;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public DetailSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_content_list, parent, false);
        return new DetailSetHolder(view);
    }

    @Override
    public void onBindViewHolder(DetailSetHolder holder, int position) {
        // The position indexes straight into the held list, the same list that getItemCount
        // measures.
        holder.contentLayout.setData(detailSets.get(position), columns, numbered, itemClickListener);
    }

    public void refresh() {
        // Redraws every row, without saying which items changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (detailSets != null) {
            count = detailSets.size();
        }
        return count;
    }


    class DetailSetHolder extends RecyclerView.ViewHolder {
        private ContentLayout contentLayout;

        public DetailSetHolder(View itemView) {
            super(itemView);
            // The ContentLayout is looked up once per holder, so binding does not search the view
            // tree again.
            contentLayout = (ContentLayout) itemView.findViewById(R.id.content_list_layout);
        }
    }
}
