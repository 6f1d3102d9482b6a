/*
 * Adapter for a scrolling list of story rows. It keeps a list of story responses and a few display
 * options. getView reuses a recycled row when its tag already holds a StoryViewHolder, and
 * otherwise inflates item_story and attaches a new holder. It then binds the story at that
 * position and applies the interaction hints. setStories and setDisplayOptions only store values
 * and never trigger a redraw, so callers must notify the list themselves.
 */
package com.belnevik.danjuan.ui.story.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.ui.story.StoryViewHolder;

import java.util.List;

public class StoryListAdapter extends BaseAdapter {
    private Activity activity;
    private List<StoryDetailDataResponse> stories;
    private boolean showName;

    /**
     * Anonymous hints are on by default until setDisplayOptions is called, and name and tag stay
     * null until then.
     */
    private boolean showAnonymous = true;
    private String  displayName;
    private String  displayTag;

    public StoryListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setStories(List<StoryDetailDataResponse> stories, boolean showName) {
        this.stories = stories;
        this.showName = showName;
    }

    public void setDisplayOptions(boolean showAnonymous, String displayName, String displayTag) {
        this.showAnonymous = showAnonymous;
        this.displayName = displayName;
        this.displayTag = displayTag;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows rather than failing.
        return stories == null ? 0 : stories.size();
    }

    public StoryDetailDataResponse getStory(int position) {
        // Returns null for a null list or an out-of-range position instead of throwing, so callers
        // can probe neighbouring rows.
        if (stories != null && position >= 0 && position < stories.size()) {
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
        // Every row reports id 0, so ids can't tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StoryViewHolder viewHolder;
        // A recycled view is reused only if its tag is a StoryViewHolder; a view carrying any
        // other tag is replaced with a fresh inflation.
        if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof StoryViewHolder) {
            viewHolder = (StoryViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_story, null);
            viewHolder = new StoryViewHolder(activity, convertView);
            convertView.setTag(viewHolder);
        }
        viewHolder.bind(getStory(position), showName);
        // Hints are reapplied on every bind, so new display options appear as soon as rows are
        // redrawn.
        viewHolder.setInteractHints(showAnonymous, displayName, displayTag);
        return convertView;
    }

}
