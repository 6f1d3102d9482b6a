/*
 * Adapter for a timeline of story rows. Each row is compared with the story before it to decide
 * whether to mark a new year and a new day. getView reuses or inflates an item_story_timeline row
 * holding a StoryItemViewHolder. It then passes the holder the current story, the two boundary
 * flags and the fixed showHeader option. setStories only stores the list, so the caller must
 * trigger a redraw.
 */
package com.belnevik.danjuan.ui.story.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.ui.story.StoryItemViewHolder;
import com.belnevik.danjuan.util.DateUtils;

import java.util.List;

public class StoryTimelineAdapter extends BaseAdapter {

    private Activity activity;
    private List<StoryDetailDataResponse> stories;
    /**
     * Fixed for the adapter's life and passed unchanged as the last bind argument for every row.
     */
    private boolean showHeader;

    public StoryTimelineAdapter(Activity activity, boolean showHeader) {
        this.activity = activity;
        this.showHeader = showHeader;
    }

    public void setStories(List<StoryDetailDataResponse> stories) {
        this.stories = stories;
    }

    @Override
    public int getCount() {
        return stories == null ? 0 : stories.size();
    }

    public StoryDetailDataResponse getStory(int position) {
        // Out-of-range positions, including -1, return null; getView relies on this for the first
        // row.
        if ((stories != null) && (position >= 0) && position < stories.size()) {
            return stories.get(position);
        }
        return null;
    }

    @Override
    public Object getItem(int position) {
        return getStory(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoryItemViewHolder viewHolder;
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof StoryItemViewHolder) {
            viewHolder = (StoryItemViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story_timeline, null);
            viewHolder = new StoryItemViewHolder(activity, convertView);
            convertView.setTag(viewHolder);
        }
        // For position 0 this looks up index -1 and gets null, so the first row always receives
        // true for both the year and the day flag.
        StoryDetailDataResponse lastStory = getStory(position - 1);
        StoryDetailDataResponse currentStory = getStory(position);
        // Each flag is true when there is no previous row or it has no story, or when both dates
        // exist and differ by year (first flag) or day (second flag). For example, a previous
        // story dated in March and a current one in May of the same year give false then true. If
        // the current story or either createAt is null while a previous story exists, both flags
        // are false.
        viewHolder.bind(currentStory, (lastStory == null) || (lastStory.story == null) || (lastStory != null && currentStory != null && lastStory.story != null && currentStory.story != null && lastStory.story.createAt != null && currentStory.story.createAt != null && !DateUtils.isSameYear(lastStory.story.createAt, currentStory.story.createAt)), (lastStory == null) || (lastStory.story == null) || (lastStory != null && currentStory != null && lastStory.story != null && currentStory.story != null && lastStory.story.createAt != null && currentStory.story.createAt != null && !DateUtils.isSameDay(lastStory.story.createAt, currentStory.story.createAt)), this.showHeader);
        return convertView;
    }
}
