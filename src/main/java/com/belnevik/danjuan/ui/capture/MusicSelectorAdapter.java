/*
 * Backs a list for picking background audio: row 0 is a mute choice, row 1 a no-music choice, and
 * each later row shows one entry of musicList. onCreateViewHolder and onBindViewHolder hand off to
 * inflateViewHolder and bindMusicItem, and getMusicAt maps an adapter position to a list entry.
 * The single selectedId field holds the current choice: -1 for mute, 0 for no music, otherwise an
 * entry's ID. Each row's click handler rewrites it, redraws every row and then calls the listener.
 * setMusicList and setSelectedId only store values, so the caller must trigger a refresh itself.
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
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.ImageLoader;

import java.util.List;

public class MusicSelectorAdapter extends RecyclerView.Adapter {

    /**
     * Compared against -1 for the mute row, 0 for the no-music row and VideoEditBean.getID() for
     * list rows when each row is bound.
     */
    private long selectedId;
    private List<VideoEditBean> musicList;
    private OnMusicSelectedListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever produces MusicViewHolder instances.
        bindMusicItem((MusicViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row shares one layout, so viewType is not used.
        return inflateViewHolder(parent, viewType);
    }

    public void setMusicList(List<VideoEditBean> musicList) {
        this.musicList = musicList;
    }

    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    public void setOnMusicSelectedListener(OnMusicSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Shifts past the two fixed rows. With three songs, positions 2, 3 and 4 map to indexes 0, 1
     * and 2. Positions 0 and 1, positions past size + 1, or a null list all give null.
     */
    private VideoEditBean getMusicAt(int position) {
        return musicList != null && position >= 2 && position <= musicList.size() + 1
                ? musicList.get(position - 2)
                : null;
    }

    public MusicViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_music_selector, parent, false);
        return new MusicViewHolder(itemView);
    }

    public void bindMusicItem(MusicViewHolder holder, int position) {
        DensityUtil.dpToPx(holder.thumbView.getContext(), 6f);
        boolean selected = false;
        // A null result here is what sends positions 0 and 1 into the fixed-row branch below.
        final VideoEditBean music = getMusicAt(position);

        if (music == null) {
            if (position == 0) {
                holder.nameView.setText(R.string.audio_mute);
                holder.thumbView.setImageResource(R.drawable.audio_mute);
                holder.coverView.setVisibility(View.GONE);
                selected = selectedId == -1;

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedId = -1;
                        // Rebinding every row is what clears the highlight on the previously
                        // chosen row, since only selectedId records the choice.
                        notifyDataSetChanged();

                        if (listener != null) {
                            // The mute flag is true only from this row, and music is null at this
                            // position, so data is null too.
                            listener.onMusicSelected(true, music);
                        }
                    }
                });
            } else {
                holder.nameView.setText(R.string.music_none);
                holder.thumbView.setImageResource(R.drawable.music_none);
                holder.coverView.setVisibility(View.GONE);
                selected = selectedId == 0;

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedId = 0;
                        notifyDataSetChanged();

                        if (listener != null) {
                            // The no-music row reports mute as false and no data, which the
                            // listener can tell apart from a list entry by the null.
                            listener.onMusicSelected(false, null);
                        }
                    }
                });
            }
        } else {
            holder.nameView.setText(music.getTitle());
            // Highlighting depends only on the ID matching selectedId, so it survives view
            // recycling.
            selected = selectedId == music.getID();
            ImageLoader.load(holder.thumbView.getContext(), music.getIconURIString(), holder.thumbView);
            holder.coverView.setVisibility(View.VISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedId = music == null ? 0 : music.getID();
                    notifyDataSetChanged();

                    if (listener != null) {
                        listener.onMusicSelected(false, music);
                    }
                }
            });
        }

        // All three views take the same flag so the row layout can style itself as selected as a
        // whole.
        holder.coverView.setSelected(selected);
        holder.thumbView.setSelected(selected);
        holder.nameView.setSelected(selected);
    }

    @Override
    public int getItemCount() {
        // The two fixed rows are counted even when no list has been set.
        return musicList == null ? 2 : musicList.size() + 2;
    }

    public interface OnMusicSelectedListener {
        void onMusicSelected(boolean mute, VideoEditBean data);
    }

    public class MusicViewHolder extends RecyclerView.ViewHolder {
        private View coverView;
        private ImageView thumbView;
        private TextView nameView;

        public MusicViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.thumb_cover);
            thumbView = (ImageView) itemView.findViewById(R.id.img_thumb);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
