/*
 * Renders the header of a topic's detail list from a TopicDetailDataResponse: title, author,
 * publish and remaining time, like and participant counts, content, a join button, and two tabs
 * that choose hot or new stories. bind stores the response and runs each update method; each reads
 * the nested topic form and topic and skips or clears its views when a level is null. The click
 * handlers read the same stored response. TopicApi.appendTopicStatus decides whether joining is
 * allowed, and that result sets the join button's color, the remaining-time text and what a submit
 * click does. A tab click only changes the two tab views and passes the type on to the listener
 * set with setTabListener.
 */
package com.belnevik.danjuan.ui.topic.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.topic.TopicDetailDataResponse;
import com.belnevik.danjuan.core.business.topic.TopicApi;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.model.entity.Topic;
import com.belnevik.danjuan.model.entity.TopicForm;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.TopicStoryListType;
import com.belnevik.danjuan.ui.emoticon.EmoticonManager;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.ui.story.WriteStoryActivity;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.DensityUtil;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.UiUtils;

public class TopicDetailHeaderViewHolder extends BaseStoryViewHolder {

    @BindView(R.id.tv_title)
    TextView     mTvTitle;
    @BindView(R.id.iv_recommend)
    ImageView    mIvRecommend;
    @BindView(R.id.iv_avatar)
    ImageView    mIvAvatar;
    @BindView(R.id.iv_auth)
    ImageView    mIvAuth;
    @BindView(R.id.tv_name)
    TextView     mTvName;
    @BindView(R.id.tv_time)
    TextView     mTvTime;
    @BindView(R.id.tv_icon_remain_time)
    TextView     mTvRemainTime;
    @BindView(R.id.tv_like)
    TextView     mTvLike;
    @BindView(R.id.tv_join)
    TextView     mTvJoin;
    @BindView(R.id.tv_content)
    TextView     mTvContent;
    @BindView(R.id.tv_unfold_content)
    TextView     mTvUnfoldContent;
    @BindView(R.id.btn_submit)
    Button       mBtnSubmit;
    @BindView(R.id.ll_join_list_header)
    View         mLlJoinListHeader;
    @BindView(R.id.tv_item_hot)
    TextView     mTvItemHot;
    @BindView(R.id.tv_item_new)
    TextView     mTvItemNew;
    /**
     * Used to start the person detail screen when the avatar or name is clicked.
     */
    private Activity                activity;
    /**
     * Last response passed to bind. It is null until the first bind, and every click handler reads
     * it.
     */
    private TopicDetailDataResponse detailData;
    private OnTabSelectedListener   tabListener;

    /**
     * Told the tab type after each tab click, including a click on the tab that is already
     * selected.
     */
    public interface OnTabSelectedListener
    {
        void onTabSelected(TopicStoryListType type);
    }

    /**
     * Opens the author's profile only when the author and its id are present. The intent is built
     * with the item view's context but started from the activity.
     */
    @OnClick({ R.id.iv_avatar, R.id.tv_name })
    public void clickUserInfo()
    {
        User user = getTopicUser();
        if (user != null && user.id != null)
        {
            new PersonDetailActivity.IntentBuilder(itemView.getContext()).setUser(user).start(activity);
        }
    }

    private User getTopicUser()
    {
        return detailData == null || detailData.topic == null ? null : detailData.topic.user;
    }


    /**
     * The expanded flag lives on the Topic model, not in the holder. It switches between the full
     * text and three lines and shows the matching label.
     */
    @OnClick(R.id.tv_unfold_content)
    public void clickUnfold()
    {
        Topic topic = getTopic();
        if (topic != null)
        {
            topic.isFullText = !topic.isFullText;
            mTvUnfoldContent.setText(topic.isFullText ? R.string.action_pack_up : R.string.action_full_text);
            mTvContent.setMaxLines(topic.isFullText ? Integer.MAX_VALUE : 3);
        }
    }

    /**
     * Returns the innermost topic, or null when the response, its topic form or the topic is null.
     */
    private Topic getTopic()
    {
        return detailData == null ? null : detailData.topic == null ?null : detailData.topic.topic == null ? null : detailData.topic.topic;
    }

    /**
     * appendTopicStatus decides whether the topic can be joined and writes the reason into
     * statusInfo, which is shown with a suffix when joining is refused. When joining is allowed, a
     * missing topic still gets its own toast instead of opening the editor.
     */
    @OnClick(R.id.btn_submit)
    public void clickSubmit()
    {
        StringBuffer statusInfo = new StringBuffer("");
        boolean canJoin = TopicApi.appendTopicStatus(detailData, statusInfo);
        if (canJoin)
        {
            if (detailData == null || detailData.topic == null || detailData.topic.topic == null)
            {
                ToastUtils.showText(itemView.getContext(), "话题数据错误");
            }
            else
            {
                Intent intent = new WriteStoryActivity.IntentBuilder(itemView.getContext())
                        .withTopic(detailData.topic.topic)
                        .build();
                itemView.getContext().startActivity(intent);
            }
        }
        else
        {
            ToastUtils.showText(itemView.getContext(), statusInfo.toString() + ", 无法参与");
        }
    }

    @OnClick(R.id.tv_item_hot)
    public void clickHot()
    {
        selectTab(TopicStoryListType.HOT);
    }

    @OnClick(R.id.tv_item_new)
    public void clickNew()
    {
        selectTab(TopicStoryListType.NEW);
    }

    /**
     * Only HOT and NEW change which tab is selected; the listener is called for any type passed
     * in.
     */
    private void selectTab(TopicStoryListType listType)
    {

        switch (listType)
        {
            case HOT:
                mTvItemNew.setSelected(false);
                mTvItemHot.setSelected(true);
                break;
            case NEW:
                mTvItemNew.setSelected(true);
                mTvItemHot.setSelected(false);
        }
        if (tabListener != null)
        {
            tabListener.onTabSelected(listType);
        }
    }

    /**
     * Binding must come first because setDefaultTab touches the tab views. A new holder starts on
     * the hot tab without telling any listener, since none can have been set yet.
     */
    public TopicDetailHeaderViewHolder(Activity activity, View itemView)
    {
        super(itemView);
        this.activity = activity;
        ButterKnife.bind(this, itemView);
        setDefaultTab(itemView);
    }

    private void setDefaultTab(View itemView)
    {
        mTvItemNew.setSelected(false);
        mTvItemHot.setSelected(true);
    }

    /**
     * The cast throws ClassCastException for anything other than a TopicDetailDataResponse. A null
     * is accepted: title, author and counts then keep what they showed before, while the remaining
     * time and content are hidden or cleared.
     */
    @Override
    public void bind(Object data)
    {
        this.detailData = (TopicDetailDataResponse) data;
        updateTitle();
        updateAuthor();
        updateRemainTime();
        updateCounts();
        updateContent();
        updateSubmitButton();
    }

    /**
     * Once a topic exists there are three outcomes: not joinable shows expired, a null expireAt
     * shows permanent, and otherwise the gap between expireAt and the response timestamp is
     * formatted. For example, expireAt 5000 with timestamp 3000 leaves 2000, which is passed to
     * formatElapsed; a gap of 0 or less also counts as expired.
     */
    private void updateRemainTime()
    {
        if (detailData == null || detailData.topic == null || detailData.topic.topic == null)
        {
            mTvRemainTime.setVisibility(View.GONE);
        }
        else
        {
            StringBuffer statusInfo = new StringBuffer("");
            boolean canJoin = TopicApi.appendTopicStatus(detailData, statusInfo);
            if (!canJoin)
            {
                mTvRemainTime.setText(" 已过期");
            }
            else if (detailData.topic.topic.expireAt != null)
            {
                Long remain = detailData.topic.topic.expireAt - detailData.timestamp;
                if (remain > 0)
                {
                    String remainTime = DateUtils.formatElapsed(remain);
                    mTvRemainTime.setText(" 剩余" + remainTime);
                }
                else
                {
                    mTvRemainTime.setText(" 已过期");
                }
            }
            else
            {
                mTvRemainTime.setText(" 永久有效");
            }
        }
    }

    /**
     * Both counts go through formatCompactInt and put a line break before their label.
     */
    private void updateCounts()
    {
        if (detailData != null && detailData.topic != null)
        {
            TopicForm topicForm = detailData.topic;
            mTvLike.setText(" " + StringUtil.formatCompactInt(topicForm.lightCount) + "\n喜欢");
            mTvJoin.setText(StringUtil.formatCompactInt(topicForm.storyAuthorCount) + "\n参与");
        }
    }

    private void updateAuthor()
    {
        if (detailData != null && detailData.topic != null && detailData.topic.user != null)
        {
            User author = detailData.topic.user;
            if (author != null)
            {
                ImageLoader.load(itemView.getContext(), author.avatar, mIvAvatar, R.mipmap.user_icon_default);
                UiUtils.setUserCertificationIcon(author, mIvAuth);
                mTvName.setText(UserRelationCache.getUserDisplayName(author));
            }
        }
    }

    /**
     * A null recommend flag hides the badge with INVISIBLE, which keeps its space. A topic with no
     * publishAt shows the under-review text in place of a date.
     */
    private void updateTitle()
    {
        if (detailData != null && detailData.topic != null && detailData.topic.topic != null)
        {
            Topic topic = detailData.topic.topic;
            mTvTitle.setText(topic.title);
            mIvRecommend.setVisibility(Boolean.TRUE.equals(topic.recommend) ? View.VISIBLE : View.INVISIBLE);
            if (topic.publishAt != null)
            {
                String publishTime = DateUtils.formatFriendlyDate(topic.publishAt, new boolean[]{ true }) + "发起";
                mTvTime.setText(publishTime);
            }
            else
            {
                mTvTime.setText("审核中");
            }
        }
    }

    /**
     * The color depends on appendTopicStatus and is recomputed on every bind. The eight radii are
     * the x and y of each of the four corners, all 20dp converted to pixels.
     */
    private void updateSubmitButton()
    {
        String color = "#c8c8c8";

        StringBuffer statusInfo = new StringBuffer("");
        boolean canJoin = TopicApi.appendTopicStatus(detailData, statusInfo);
        if (canJoin)
        {
            color = "#feda63";
        }

        int radiusSize = DensityUtil.dpToPx(itemView.getContext(), 20.0F);
        RoundRectShape rr = new RoundRectShape(new float[]{ radiusSize, radiusSize, radiusSize, radiusSize, radiusSize, radiusSize, radiusSize, radiusSize }, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(Color.parseColor(color));
        // setBackground exists only from API 16, so older versions use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            mBtnSubmit.setBackground(drawable);
        }
        else
        {
            //noinspection deprecation
            mBtnSubmit.setBackgroundDrawable(drawable);
        }
    }

    /**
     * With no topic, the text, the long-click and the unfold label are cleared or hidden.
     * Otherwise blank content hides the text view, and a long press opens a copy popup.
     */
    private void updateContent()
    {
        if (detailData == null || detailData.topic == null || detailData.topic.topic == null)
        {
            mTvContent.setText(null);
            mTvContent.setOnLongClickListener(null);
            mTvUnfoldContent.setVisibility(View.GONE);
        }
        else
        {
            final Topic topic = detailData.topic.topic;
            mTvContent.setText(EmoticonManager.getInstance(itemView.getContext()).buildSpannable(topic.content));
            mTvContent.setVisibility(StringUtil.isBlank(topic.content) ? View.GONE : View.VISIBLE);
            mTvContent.post(new Runnable()
            {
                @Override
                public void run()
                {
                }
            });

            // The popup text is rebuilt from the topic with blank lines collapsed, and returning
            // true consumes the long press.
            mTvContent.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    UiUtils.showCopyPopup(v.getContext(), v, EmoticonManager.getInstance(itemView.getContext()).buildSpannable(StringUtil.collapseBlankLines(topic.content)));
                    return true;
                }
            });
        }
    }

    public void setTabListener(OnTabSelectedListener listener)
    {
        tabListener = listener;
    }
}
