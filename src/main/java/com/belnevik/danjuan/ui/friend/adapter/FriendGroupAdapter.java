/*
 * Backs an expandable friend list with one header per RelationGroup, titled by its letter, and one
 * row per UserRelation in that group. Rows share one selected list with the adapter. In checkbox
 * mode, tapping a row or its checkbox toggles that user in the list, matched by user id, and
 * reports the whole list to the SelectionListener. Otherwise a row tap opens the person detail
 * screen, and an avatar tap opens it in either mode. Each row view keeps its holder in its tag, so
 * a recycled view rebinds without new lookups.
 */
package com.belnevik.danjuan.ui.friend.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.business.user.UserRelationCache.RelationGroup;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class FriendGroupAdapter extends BaseExpandableListAdapter {
    /**
     * setGroups fills this list by copying the entries into it, so later changes to the caller's
     * list do not show here.
     */
    private List<RelationGroup> groups = new ArrayList<>();
    private Activity activity;
    private boolean showCheckbox;
    /**
     * May be the caller's own list from setSelectedRelations, which toggleSelection then edits in
     * place, or a list created on the first toggle.
     */
    private List<UserRelation> selected;
    private SelectionListener listener;

    public FriendGroupAdapter(Activity activity, boolean showCheckbox) {
        this.activity = activity;
        this.showCheckbox = showCheckbox;
    }

    /**
     * A null or empty argument clears every group.
     */
    public void setGroups(List<RelationGroup> groups) {
        this.groups.clear();
        if (groups != null && groups.size() > 0) {
            this.groups.addAll(groups);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null until a list is set or a row is toggled, and otherwise the live list itself.
     */
    public List<UserRelation> getSelected() {
        return selected;
    }

    public void setSelectedRelations(List<UserRelation> relations) {
        this.selected = relations;
        notifyDataSetChanged();
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Positions out of range count as zero children instead of throwing.
        return groups != null && groupPosition >= 0 && groupPosition < groups.size() ? groups.get(groupPosition).relations.size() : 0;
    }

    public RelationGroup getGroup(int groupPosition) {
        return groups != null && groupPosition >= 0 && groupPosition < groups.size() ? groups.get(groupPosition) : null;
    }

    public UserRelation getChild(int groupPosition, int childPosition) {
        RelationGroup group = getGroup(groupPosition);
        return group == null || group.relations == null || childPosition < 0 || childPosition >= group.relations.size() ? null : group.relations.get(childPosition);
    }

    /**
     * Every group and child reports id 0, and hasStableIds returns false, so the list view does
     * not rely on these ids.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        RelationGroup group = getGroup(groupPosition);
        if (null == convertView) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.group_view_friend, null);
            // The background is set only when a header is inflated; recycled headers already have
            // it.
            convertView.setBackgroundColor(0xffECECEC);
        }
        // 设置标题名字
        ((TextView) convertView.findViewById(R.id.textViewGroupName)).setText(group.letter);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        FriendChildHolder holder;
        // A recycled view is reused only when its tag holds a FriendChildHolder; any other view is
        // replaced by a newly inflated row.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof FriendChildHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, null);
            holder = new FriendChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FriendChildHolder) convertView.getTag();
        }
        holder.bind(getChild(groupPosition, childPosition));
        return convertView;
    }

    /**
     * Children report as not selectable, so the list's own child-click handling is not used. Taps
     * go through the listeners each holder sets on its row.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * A linear search by user id with equals, so a relation object from another source still
     * matches its stored entry. A null id never matches.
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

    /**
     * Holds one row's views and the relation last bound to it. Its click listeners are attached
     * once and read relation at tap time, so they act on whatever the row currently shows.
     */
    private class FriendChildHolder {
        ImageView avatarView;
        ImageView authView;
        ImageView checkBox;
        TextView nameView;
        View itemView;
        View dividerView;

        UserRelation relation;

        public FriendChildHolder(View itemView) {
            this.itemView = itemView;
            avatarView = (ImageView) itemView.findViewById(R.id.img_icon);
            authView = (ImageView) itemView.findViewById(R.id.img_auth);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);

            checkBox = (ImageView) itemView.findViewById(R.id.img_select);
            // Checkbox visibility is fixed for the adapter's lifetime by the constructor argument.
            checkBox.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);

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
                    if (showCheckbox) {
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
         * When checkboxes are off, the selected state is left unchanged because the checkbox is
         * hidden.
         */
        public void bind(UserRelation relation) {
            this.relation = relation;
            if (relation == null) {
                avatarView.setImageResource(R.mipmap.user_icon_default);
                UiUtils.setRelationCertificationIcon(relation, authView);
                nameView.setText(null);
                checkBox.setSelected(false);
            } else {
                ImageLoader.load(avatarView.getContext(), relation.getAvatar(), avatarView, R.mipmap.user_icon_default);
                UiUtils.setRelationCertificationIcon(relation, authView);
                nameView.setText(UserRelationCache.getShowName(relation));
                if (showCheckbox) {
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
         * Looks the user up by id so a toggle removes the stored entry, which may be a different
         * object than this row's relation. The checkbox is flipped directly without
         * notifyDataSetChanged, and the listener receives the live list.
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
                listener.onSelectionChanged(FriendGroupAdapter.this, selected);
            }
        }
    }
}
