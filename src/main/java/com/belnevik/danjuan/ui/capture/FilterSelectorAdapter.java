/*
 * Backs a list of filter choices: one fixed "no filter" row at position 0, then one row per
 * VideoEditBean, so adapter position p maps to items.get(p - 1). The selection is held only as a
 * filter ID. A click records that ID, redraws every row to move the highlight, and passes the
 * chosen bean to the listener, or null for no filter.
 */
package com.belnevik.danjuan.ui.capture;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.capture.qp.editor.VideoEditBean;
import com.belnevik.danjuan.util.ImageLoader;

import java.util.List;

/**
 * 滤镜列表：位置0是"无滤镜"，之后是滤镜列表。selectedId为0表示无滤镜，其他值为滤镜ID
 */
public class FilterSelectorAdapter extends RecyclerView.Adapter<FilterSelectorAdapter.FilterViewHolder> {

    /**
     * 0 marks the no-filter row; any other value is compared with each bean's getID, so an ID that
     * matches no bean highlights nothing.
     */
    private long selectedId;
    private List<VideoEditBean> items;
    private OnFilterSelectedListener listener;

    /**
     * Neither this nor setSelectedId notifies the list, so a change shows only after a later
     * refresh.
     */
    public void setItems(List<VideoEditBean> items) {
        this.items = items;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public void setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_selector, parent, false);
        return new FilterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        // Position 0, or any position while items is null, binds the no-filter row; for example,
        // position 3 shows items.get(2).
        final VideoEditBean filter = position == 0 || items == null ? null : items.get(position - 1);
        final boolean selected;
        if (filter == null) {
            holder.nameView.setText(R.string.filter_none);
            holder.thumbView.setImageResource(R.drawable.filter_none);
            holder.coverView.setVisibility(View.GONE);
            selected = selectedId == 0;
        } else {
            holder.nameView.setText(filter.getTitle());
            ImageLoader.load(holder.thumbView.getContext(), filter.getIconURIString(), holder.thumbView);
            holder.coverView.setVisibility(View.VISIBLE);
            selected = selectedId == filter.getID();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked row's ID becomes the selection, and notifyDataSetChanged rebinds all
                // rows, which clears the old highlight.
                selectedId = filter == null ? 0 : filter.getID();
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onFilterSelected(filter);
                }
            }
        });
        holder.coverView.setSelected(selected);
        holder.thumbView.setSelected(selected);
        holder.nameView.setSelected(selected);
    }

    @Override
    public int getItemCount() {
        // One more than the list, for the leading no-filter row; with no items only that row
        // shows.
        return items == null ? 1 : items.size() + 1;
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(VideoEditBean data);
    }

    static class FilterViewHolder extends RecyclerView.ViewHolder {
        private View coverView;
        private ImageView thumbView;
        private TextView nameView;

        FilterViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.thumb_cover);
            thumbView = (ImageView) itemView.findViewById(R.id.img_thumb);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
