/*
 * Turns User search results into UserRelation rows, each tagged with the signed-in user's relation
 * status taken from a list of known relations, and shows each row with an add-friend button.
 * addUsers appends, so callers clear the adapter before loading a new first page. Tapping a row
 * opens the person detail screen, and the add button opens the friend verification screen for that
 * user id. Rows for existing friends show a disabled gray label in place of the active button.
 */
package com.belnevik.danjuan.ui.friend.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.user.FriendRelationManager;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.UserRelationStatusType;
import com.belnevik.danjuan.ui.friend.FriendVerifyActivity;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.util.CompatUtils;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class UserSearchAdapter extends BaseAdapter {
    /**
     * Used only to look up each added user's status; kept by reference.
     */
    private List<UserRelation> relations;
    /**
     * Rows collected across pages; only clear empties it.
     */
    private List<UserRelation> results = new ArrayList<>();
    private Activity activity;

    public UserSearchAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setRelations(List<UserRelation> relations) {
        this.relations = relations;
    }

    /**
     * users must not be null. The signed-in user and users with no id are skipped, and the data
     * change is signalled only if at least one row was added, so a page holding only the user's
     * own account changes nothing.
     */
    public void addUsers(List<User> users) {
        boolean changed = false;
        for (User user : users) {
            if (user.id == null || user.id.equals(AccountFacade.getUid())) {
                continue;
            }
            // The status reflects the relations list given through setRelations, as it stands at
            // the time of this call.
            UserRelationStatusType status = UserRelationCache.getRelationStatus(relations, user.id);
            UserRelation relation = FriendRelationManager.buildRelation(AccountFacade.getUid(), user, status);
            results.add(relation);
            changed = true;
        }
        if (changed) {
            notifyDataSetChanged();
        }
    }

    public void clear() {
        results.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results != null ? results.size() : 0;
    }

    public UserRelation getRelation(int position) {
        return results != null && position >= 0 && position < results.size() ? results.get(position) : null;
    }

    @Override
    public Object getItem(int position) {
        return getRelation(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultHolder holder;
        // A view is reused only when its tag holds a SearchResultHolder; otherwise a new result
        // row is inflated.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof SearchResultHolder)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend_search_result, null);
            holder = new SearchResultHolder(convertView);
        } else {
            holder = (SearchResultHolder) convertView.getTag();
        }
        holder.bind(getRelation(position));
        return convertView;
    }

    /**
     * Click handlers read relation at tap time, so they act on the last bound relation; a null
     * binding makes both taps do nothing.
     */
    private class SearchResultHolder {
        private ImageView avatarView;
        private ImageView authView;
        private TextView nameView;
        private Button addButton;

        private UserRelation relation;

        private SearchResultHolder(View view) {
            avatarView = (ImageView) view.findViewById(R.id.img_icon);
            authView = (ImageView) view.findViewById(R.id.img_auth);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            addButton = (Button) view.findViewById(R.id.btn_add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A user id is required because the verification screen is addressed by that
                    // id alone.
                    if (relation != null && relation.getUserId() != null) {
                        Intent intent = new FriendVerifyActivity.IntentBuilder(v.getContext())
                                .setUserId(relation.getUserId())
                                .build();
                        v.getContext().startActivity(intent);
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (relation != null) {
                        new PersonDetailActivity.IntentBuilder(v.getContext())
                                .setUserRelation(relation)
                                .start(activity);
                    }
                }
            });
        }

        private void bind(UserRelation relation) {
            this.relation = relation;
            if (relation != null) {
                ImageLoader.load(avatarView.getContext(), relation.getAvatar(), avatarView, R.mipmap.user_icon_default);

                UiUtils.setRelationCertificationIcon(relation, authView);

                // A non-empty note name from UserRelationCache takes the place of the nickname; a
                // null or empty one leaves the nickname.
                String remarkName = relation.getNickname();
                String noteName = UserRelationCache.getNoteName(relation.getUserId());
                if (noteName != null && noteName.length() > 0) {
                    remarkName = noteName;
                }
                nameView.setText(remarkName);

                addButton.setVisibility(View.VISIBLE);
                // getRelation() is unboxed here, so any relation bound to a row must carry a
                // relation code.
                if (UserRelationStatusType.FRIEND_STATUS.getCode() == relation.getRelation().intValue()) {
                    // 已经是好友
                    addButton.setBackgroundColor(CompatUtils.getColorCompat(addButton.getContext(), R.color.transparent));
                    addButton.setEnabled(false);
                    addButton.setText(R.string.search_user_added);
                    addButton.setTextColor(CompatUtils.getColorCompat(addButton.getContext(), R.color.gray));
                } else {
                    // 可以添加好友
                    addButton.setBackgroundResource(R.drawable.btn_add_friend_bg);
                    addButton.setEnabled(true);
                    addButton.setText(R.string.search_user_add_btn);
                    addButton.setTextColor(CompatUtils.getColorCompat(addButton.getContext(), R.color.white));
                }
            } else {
                // A null relation hides the certification icon and the button, so the placeholder
                // row offers no action.
                avatarView.setImageResource(R.mipmap.user_icon_default);
                authView.setVisibility(View.GONE);
                nameView.setText(null);
                addButton.setVisibility(View.GONE);
            }
        }
    }
}
