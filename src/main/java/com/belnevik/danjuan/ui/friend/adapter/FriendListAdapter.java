/*
 * Backs a flat list of friend relations. Each row has an optional checkbox, an avatar that opens
 * the person detail screen, and a row tap that either toggles the user in a selected list or opens
 * the detail screen. The selected list is keyed by user id and shared by all rows, and each toggle
 * reports the full list to a SelectionListener. Rows rebind through a holder stored in the view
 * tag.
 */
package com.belnevik.danjuan.ui.friend.adapter;

import android.app.Activity;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.util.CompatUtils;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FriendListAdapter extends BaseAdapter {
    /**
     * Kept by reference, so the caller's later changes to this list appear after the next
     * notifyDataSetChanged.
     */
    private List<UserRelation> relations;
    private Activity activity;
    private boolean selectable;
    /**
     * The caller's list from setSelectedRelations is edited in place by toggles; if none was
     * given, the first toggle creates one.
     */
    private List<UserRelation> selected;
    private SelectionListener listener;
    private boolean highlightMatches;
    private String keyword;

    public FriendListAdapter(Activity activity, boolean selectable) {
        this.activity = activity;
        this.selectable = selectable;
    }

    public void setRelations(List<UserRelation> relations) {
        this.relations = relations;
        notifyDataSetChanged();
    }

    public void setSelectedRelations(List<UserRelation> relations) {
        this.selected = relations;
        notifyDataSetChanged();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return relations != null ? relations.size() : 0;
    }

    public UserRelation getRelation(int position) {
        // An out-of-range position gives null, which bind shows as a blank row with the default
        // avatar.
        return relations != null && position >= 0 && position < relations.size() ? relations.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getRelation(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; rows are not tracked by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FriendItemHolder holder;
        // A view is reused only when its tag holds a FriendItemHolder; anything else gets a newly
        // inflated row.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof FriendItemHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, null);
            holder = new FriendItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FriendItemHolder) convertView.getTag();
        }
        holder.bind(getRelation(position));
        return convertView;
    }

    /**
     * Listeners set in the constructor read relation when tapped, so a recycled row acts on the
     * relation it was most recently bound to.
     */
    private class FriendItemHolder {
        ImageView avatarView;
        ImageView checkBox;
        TextView nameView;
        View itemView;
        View dividerView;

        UserRelation relation;

        public FriendItemHolder(View itemView) {
            this.itemView = itemView;
            avatarView = (ImageView) itemView.findViewById(R.id.img_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);

            checkBox = (ImageView) itemView.findViewById(R.id.img_select);
            // Whether the checkbox shows is decided once per adapter, from the constructor flag.
            checkBox.setVisibility(selectable ? View.VISIBLE : View.GONE);

            dividerView = itemView.findViewById(R.id.divider_line);

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openDetail();
                }
            });

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectable) {
                        // 选择
                        toggleSelection();
                    } else {
                        openDetail();
                    }
                }
            });

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection();
                }
            });
        }

        /**
         * For a null relation the checkbox is cleared; for a real one it is set only in selectable
         * mode, from a lookup by user id.
         */
        public void bind(UserRelation relation) {
            this.relation = relation;
            if (relation == null) {
                avatarView.setImageResource(R.mipmap.user_icon_default);
                nameView.setText(null);
                checkBox.setSelected(false);
            } else {
                ImageLoader.load(avatarView.getContext(), relation.getAvatar(), avatarView, R.mipmap.user_icon_default);
                if (highlightMatches) {
                    nameView.setText(highlightKeyword(UserRelationCache.getDisplayName(relation)));
                } else {
                    nameView.setText(UserRelationCache.getShowName(relation));
                }
                if (selectable) {
                    UserRelation selectedRelation = findSelected(this.relation.getUserId());
                    checkBox.setSelected(selectedRelation != null);
                }
            }
        }

        private void openDetail() {
            new PersonDetailActivity.IntentBuilder(itemView.getContext())
                    .setUserRelation(relation)
                    .start(activity);
        }

        /**
         * Removing uses the entry found by id, not this row's object, so a match loaded from
         * elsewhere is still removed. Only this row's checkbox is redrawn, and the listener gets
         * the live list.
         */
        private void toggleSelection() {
            if (selected == null) {
                selected = new ArrayList<>();
            }
            UserRelation selectedFriend = findSelected(relation.getUserId());
            boolean isSelected = selectedFriend != null;
            if (isSelected) {
                // 存在，移除
                selected.remove(selectedFriend);
            } else {
                // 不存在，添加
                selected.add(relation);
            }
            checkBox.setSelected(!isSelected);
            if (listener != null) {
                listener.onSelectionChanged(FriendListAdapter.this, selected);
            }
        }

        private CharSequence highlightKeyword(String text) {
            SpannableString spannableString = new SpannableString(text);
            StringUtil.highlightText(spannableString, keyword,
                    CompatUtils.getColorCompat(itemView.getContext(), R.color.highlight_text_color));
            return spannableString;
        }
    }

    /**
     * Compares user ids with equals, so different objects for the same user match; a null id
     * returns null without scanning.
     */
    private UserRelation findSelected(Long userId) {
        if (userId == null) {
            return null;
        }
        if (selected != null && selected.size() > 0) {
            for (UserRelation friend : selected) {
                if (userId.equals(friend.getUserId())) {
                    return friend;
                }
            }
        }
        return null;
    }
}
