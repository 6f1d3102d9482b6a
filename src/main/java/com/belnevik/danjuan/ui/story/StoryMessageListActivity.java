/*
 * Shows the current user's business messages about stories, such as replies and likes, as a list
 * that loads 20 messages per page. A pull-to-refresh restarts at page 0; on page 0 `prepareLoad`
 * first syncs business messages when the network is available, then `loadMessagePage` fills the
 * shared `messages` list whether or not the sync succeeded. If an unflagged load finds nothing,
 * the load repeats with `refreshing` set, and the footer button does the same. Each row parses the
 * message's object JSON as a `Story` to show a thumbnail or the story text. Opening a row starts
 * story detail for a result, and a result saying that story was deleted removes its messages here
 * and through `MessageService`.
 */
package com.belnevik.danjuan.ui.story;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.Gson;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.business.account.UserSession;
import com.belnevik.danjuan.core.business.alias.UserAliasManager;
import com.belnevik.danjuan.core.business.message.MessageService;
import com.belnevik.danjuan.core.callback.MessageCallback;
import com.belnevik.danjuan.core.url.UrlHelper;
import com.belnevik.danjuan.db.entity.BusinessMessage;
import com.belnevik.danjuan.model.entity.Story;
import com.belnevik.danjuan.model.enumtype.BusinessMessageSubtype;
import com.belnevik.danjuan.model.enumtype.MessageType;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.emoticon.EmoticonManager;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.ui.widget.IdClickableSpan;
import com.belnevik.danjuan.ui.widget.state.NoDataView;
import com.belnevik.danjuan.util.DateUtil;
import com.belnevik.danjuan.util.DisplayUtil;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.NetworkUtil;
import com.belnevik.danjuan.util.ResourceUtil;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ViewUtil;
import com.belnevik.danjuan.widget.refresh.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the footer more button and the no-data view, and as the mention
 * listener for the tappable names in reply rows.
 */
public class StoryMessageListActivity extends BaseAppbarTitleCenterActivity implements View.OnClickListener,IdClickableSpan.OnIdClickListener
{
    /**
     * Child 1 is shown when a flagged load comes back empty; tapping the no-data view switches
     * back to child 0 and refreshes.
     */
    private ViewSwitcher  contentSwitcher;
    private NoDataView noDataView;
    private ListView listView;
    private RefreshLayout refreshLayout;
    private MessageListAdapter adapter;
    /**
     * Backing list shared by the adapter and the load callback: it is cleared when page 0
     * succeeds, appended to on later pages and pruned when a story is reported deleted.
     */
    private List<BusinessMessage> messages=new ArrayList<>();
    /**
     * Index of the next page to request, which is also the count of non-empty pages loaded so far;
     * pull-to-refresh, the more button and the empty retry reset it to 0.
     */
    private int pageIndex;
    /**
     * Passed to `loadBusinessMessages` and also chooses the callback branch; only the empty retry
     * and the more button set it, and only pull-to-refresh clears it.
     */
    private boolean refreshing;
    private View footerView;
    /**
     * Button in the list footer; it stays hidden until an unflagged load with rows finds more
     * data.
     */
    private View moreButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_message_list);
        initViews();
    }

    private void initViews()
    {
        setTitle(R.string.story_message_list);
        showBackButton();
        contentSwitcher=(ViewSwitcher)findViewById(R.id.content_switcher);
        noDataView=(NoDataView)findViewById(R.id.view_no_data);
        noDataView.setNoDataHint(R.string.story_message_list_no_more_hint);
        // Tapping the empty-state view goes back to the list and refreshes again.
        noDataView.setOnClickListener(this);
        listView=(ListView)findViewById(R.id.refresh_content_view);
        // Must run after the list is found because it adds the footer to it; the footer is also
        // added before `setAdapter`, which older Android versions require.
        initFooter();
        adapter=new MessageListAdapter();
        listView.setAdapter(adapter);
        refreshLayout=(RefreshLayout)findViewById(R.id.refresh_layout);
        refreshLayout.setOnRefreshListener(new RefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pull-to-refresh always starts an unflagged load from page 0, so an empty first
                // result takes the retry path below.
                pageIndex=0;
                refreshing=false;
                prepareLoad();
            }
        });
        refreshLayout.setOnLoadMoreListener(new RefreshLayout.OnLoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // Load-more keeps the current page index and flag, so it asks for the page after
                // the last non-empty one.
                prepareLoad();
            }
        });
        refreshLayout.autoRefresh();
    }

    private void initFooter()
    {
        footerView= View.inflate(this,R.layout.footer_story_message_list,null);
        moreButton=footerView.findViewById(R.id.btn_more);
        moreButton.setOnClickListener(this);
        listView.addFooterView(footerView);
        // The footer row stays in the list, and only the button inside it is toggled.
        moreButton.setVisibility(View.GONE);
    }

    /**
     * Syncs only before the first page. Both sync callbacks go on to load, so the list still shows
     * what `MessageService` returns when the sync fails or there is no network.
     */
    private void prepareLoad()
    {
        // On the first page, sync business messages first when the network is available
        if(pageIndex==0&&NetworkUtil.isNetworkAvailable(this))
        {
            MessageService.syncMessages(UserSession.getInstance().getUserId(), MessageType.BUSNIESS,new MessageCallback<Void>()
            {
                @Override
                public void onSuccess(Void result)
                {
                    loadMessagePage();
                }

                @Override
                public void onFailure(int errorCode,String errorMessage)
                {
                    loadMessagePage();
                }
            });
        }
        else
        {
            loadMessagePage();
        }
    }

    /**
     * Requests page `pageIndex` with a page size of 20 and applies the result to the list, the
     * refresh layout and the footer button.
     */
    private void loadMessagePage()
    {
        MessageService.loadBusinessMessages(UserSession.getInstance().getUserId(),refreshing,pageIndex,20,new MessageCallback<List<BusinessMessage>>()
            {
                @Override
                public void onSuccess(List<BusinessMessage> results)
                {
                    // The list is replaced only on success, so a failed refresh keeps the old
                    // rows.
                    if(pageIndex==0)
                    {
                        messages.clear();
                    }
                    if(results!=null&&results.size()>0)
                    {
                        messages.addAll(results);
                        // The index advances only when rows came back, so an empty page is
                        // requested again on the next load-more.
                        pageIndex++;
                    }
                    adapter.notifyDataSetChanged();
                    // Load-more is enabled only after a full page; for example, 20 results enable
                    // it, while 13 results or null disable it.
                    refreshLayout.setLoadMoreEnabled(results!=null&&results.size()>=20);
                    // Flagged path, reached from the retry or the more button. It stops both
                    // indicators, hides the button and shows the empty state when there is nothing
                    // to list.
                    if(refreshing)
                    {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                        moreButton.setVisibility(View.GONE);
                        if(adapter.getCount()==0)
                        {
                            contentSwitcher.setDisplayedChild(1);
                        }
                    }
                    else
                    {
                        // The recursive call sets `refreshing` first, so it takes the flagged
                        // branch and the retry happens at most once per unflagged load.
                        if(adapter.getCount()==0)
                        {
                            // Nothing found: reload from the first page with the flag set
                            pageIndex=0;
                            refreshing=true;
                            loadMessagePage();
                        }
                        else
                        {
                            // Marks every message read, but only after an unflagged load that has
                            // rows to show.
                            markMessagesRead();
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                            // The button is visible only while the refresh layout does not report
                            // that there is no more data.
                            moreButton.setVisibility(refreshLayout.hasNoMoreData()?View.GONE:View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode,String errorMessage)
                {
                    // Failure only stops the indicators; the list, page index and flag are left as
                    // they were.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            });
    }
    /**
     * Skips marking when there is no user id or the id is not positive.
     */
    private void markMessagesRead()
    {
        Long userId=UserSession.getInstance().getUserId();
        if(userId!=null&&userId>0)
        {
           MessageService.markAllRead(userId);
        }
    }

    /**
     * Request code 0 is the one `onActivityResult` checks for a deleted story.
     */
    private void openStoryDetail(Long storyId,Long receivedReplyId,String replyContent)
    {
        startActivityForResult(new StoryDetailActivity.Builder(this)
                .setStoryId(storyId)
                .setReplyTarget(receivedReplyId,replyContent)
                .build(),0);
    }
    private void openPersonDetail(Long userId)
    {
        startActivity(new PersonDetailActivity.Builder(this)
                .setUserId(userId)
                .build());
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // `resultCode` is ignored; only the extras decide whether anything is removed.
        if(requestCode==0&&data!=null)
        {
            long storyId=data.getLongExtra("story_id",0);
            boolean isStoryDeleted=data.getBooleanExtra("story_is_deleted",false);
            // Acts only for a positive story id that is flagged as deleted, and only when there
            // are messages to search.
            if(storyId>0&&isStoryDeleted&&messages!=null&&messages.size()>0)
            {
                List<BusinessMessage> relevantMessages=new ArrayList<>();
                Gson json=new Gson();
                for(BusinessMessage message:messages)
                {
                    // Messages with an empty object are never matched, since there is no story id
                    // to compare.
                    if(!StringUtil.isEmpty(message.getObject()))
                    {
                        Story story = json.fromJson(message.getObject(), Story.class);
                        // Matching compares the parsed story's id with the returned id; the `null`
                        // checks skip objects that fail to yield an id.
                        if (story != null && story.id != null && story.id.equals(storyId))
                        {
                            relevantMessages.add(message);
                        }
                    }

                }
                if(relevantMessages.size()>0)
                {
                    // Matches are collected first and removed afterwards, so the list is never
                    // changed while the for-each loop runs over it.
                    messages.removeAll(relevantMessages);
                    adapter.notifyDataSetChanged();
                    // Deletes the same messages through `MessageService` after the screen is
                    // updated.
                    MessageService.deleteMessages(relevantMessages);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onIdClick(IdClickableSpan mentionSpan)
    {
        // A tapped name in a reply row opens that person's page.
        openPersonDetail(mentionSpan.getUserId());
    }

    @Override
    public void onClick(View view)
    {
        if(view==moreButton)
        {
            // Reloads from page 0 with the flag set, the same way as the empty retry.
            pageIndex=0;
            refreshing=true;
            loadMessagePage();
        }
        else if(view==noDataView)
        {
            // Restores the list child before refreshing, so results are visible if the refresh
            // finds rows.
            contentSwitcher.setDisplayedChild(0);
            refreshLayout.autoRefresh();
        }
    }
    /**
     * Reads the activity's shared `messages` list directly, so callers must call
     * `notifyDataSetChanged` after every change to it.
     */
    private class MessageListAdapter extends BaseAdapter
    {

        @Override
        public Object getItem(int i)
        {
            return getMessage(i);
        }

        @Override
        public int getCount()
        {
            return messages==null?0:messages.size();
        }
        /**
         * Returns `null` for an out-of-range position, and `bind` handles `null` by clearing the
         * row.
         */
        public BusinessMessage getMessage(int position)
        {
            if(messages!=null&&position>=0&&position<messages.size())
            {
                return messages.get(position);
            }
            return null;

        }
        @Override
        public long getItemId(int i)
        {
            // Every item reports id 0.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            StoryMessageHolder holder;
            // A recycled view is reused only when its tag is a `StoryMessageHolder`; otherwise a
            // new row is inflated.
            if(view==null||view.getTag()==null||!(view.getTag() instanceof StoryMessageHolder))
            {
                view=View.inflate(StoryMessageListActivity.this,R.layout.item_story_message,null);
                holder=new StoryMessageHolder(view);
                view.setTag(holder);
            }
            else
            {
                holder=(StoryMessageHolder)view.getTag();
            }
            holder.bind(getMessage(i));
            return view;
        }
    }

    /**
     * Keeps the views of one row and the message bound to it last; it handles taps on the row, the
     * avatar and the content text.
     */
    private class StoryMessageHolder implements View.OnClickListener
    {
        private View itemView;
        private ImageView avatarView;
        private ImageView authView;
        private TextView nameView;
        private TextView contentView;
        private TextView timeView;
        private TextView storyContentView;
        private ImageView thumbView;
        private ImageView videoIconView;
        private BusinessMessage message;
        private StoryMessageHolder(View itemView)
        {
            this.itemView=itemView;
            avatarView=(ImageView)itemView.findViewById(R.id.img_icon);
            authView=(ImageView)itemView.findViewById(R.id.img_auth);
            nameView=(TextView)itemView.findViewById(R.id.tv_name);
            contentView=(TextView)itemView.findViewById(R.id.tv_content);
            timeView=(TextView)itemView.findViewById(R.id.tv_time);
            storyContentView=(TextView)itemView.findViewById(R.id.tv_story_content);
            thumbView=(ImageView)itemView.findViewById(R.id.img_thumb);
            videoIconView=(ImageView)itemView.findViewById(R.id.img_video_identify);
            // The content view gets its own listener, so taps on its text also open the story.
            itemView.setOnClickListener(this);
            avatarView.setOnClickListener(this);
            contentView.setOnClickListener(this);
        }
        /**
         * Fills every view of the row from one message, and sets or clears each listener and
         * visibility on every call because rows are recycled.
         */
        private void bind(BusinessMessage message)
        {
            String imagePath=null;
            // These defaults mean no thumbnail, the non-private loader and no video icon unless
            // the story JSON supplies them.
            boolean privateVisible=false;
            int mediaType=0;
            this.message=message;
            String story=null;
            if(message!=null)
            {
                if(!StringUtil.isEmpty(message.getAvatar()))
                {
                    ImageLoader.loadImage(StoryMessageListActivity.this, message.getAvatar(), avatarView, R.mipmap.user_icon_default);
                }
                else
                {
                    avatarView.setImageResource(R.mipmap.user_icon_default);
                }
                // The user's alias, when set, replaces their nickname as the shown name.
                ViewUtil.showAuthBadge(message.getUserRole(), message.getUserAuth(), authView);
                String userAlias=UserAliasManager.getAlias(message.getUserId());
                nameView.setText(StringUtil.isEmpty(userAlias)?message.getNikename():userAlias);
                // A `LIGHT_ADD` message shows only the like icon, with no text and no copy menu.
                boolean isLight=message.getSubtype()!=null&& BusinessMessageSubtype.byCode(message.getSubtype())== BusinessMessageSubtype.LIGHT_ADD;
                if(isLight)
                {
                    contentView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_like, 0, 0, 0);
                    contentView.setText(null);
                    // Clears any long-click listener left by an earlier binding of this recycled
                    // row.
                    contentView.setOnLongClickListener(null);
                }
                else
                {
                    contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // The reply prefix appears only when the message targets a user other than the
                    // current one and that user has a nickname.
                    if(message.getSuserId()!=null&&!message.getSuserId().equals(UserSession.getInstance().getUserId())&&!StringUtil.isEmpty(message.getSnikename()))
                    {
                        SpannableStringBuilder builder=new SpannableStringBuilder();
                        SpannableString name=null;
                        String suserAlias=UserAliasManager.getAlias(message.getSuserId());
                        name=new SpannableString((StringUtil.isEmpty(suserAlias)?message.getSnikename():suserAlias));
                        // The target's alias or nickname becomes a tappable mention, and its
                        // clicks come back to `onIdClick` with the target's user id.
                        IdClickableSpan mentionSpan=new IdClickableSpan(StoryMessageListActivity.this, message.getSuserId());
                        mentionSpan.setClickListener(StoryMessageListActivity.this);
                        name.setSpan(mentionSpan,0,name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append("回复");
                        builder.append(name);
                        final SpannableString suffix=new SpannableString("：");
                        // Only the single separator character is colored.
                        suffix.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(StoryMessageListActivity.this, R.color.main_title_text_color)),0,1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append(suffix);
                        // The result reads as the literal prefix, the mention name, the separator
                        // and then the content with emoticons parsed.
                        builder.append(EmoticonManager.getInstance(StoryMessageListActivity.this).buildSpannable(StringUtil.nullToEmpty(message.getContent())));
                        contentView.setText(builder);
                    }
                    else
                    {
                        contentView.setText(EmoticonManager.getInstance(StoryMessageListActivity.this).buildSpannable(StringUtil.nullToEmpty(message.getContent())));
                    }
                    contentView.setOnLongClickListener(new View.OnLongClickListener()
                    {
                        @Override
                        public boolean onLongClick(View view)
                        {
                           // Reads the holder's current message at click time, so a rebound row
                           // copies the message it now shows.
                           ViewUtil.showCopyMenu(view.getContext(),view,StringUtil.nullToEmpty(StoryMessageHolder.this.message.getContent()));
                            return true;
                        }
                    });
                }
                timeView.setText(DateUtil.formatTime(message.getCreateTime(), true));
                // Images take priority over videos, and only the first comma-separated entry is
                // used. For example, images "a.jpg,b.jpg" give "a.jpg" with media type 0, while
                // videos with videosImg "c.jpg" give "c.jpg" with type 1. Videos without videosImg
                // give no thumbnail, so the story text is shown instead.
                if(!StringUtil.isEmpty(message.getObject()))
                {
                    Gson json=new Gson();
                    Story storyModel=json.fromJson(message.getObject(),Story.class);
                    if(storyModel!=null)
                    {
                        story=storyModel.content;
                        // Chooses the thumbnail loader variant below.
                        privateVisible=storyModel.isReplyVisible();
                        String[] imgs=null;
                        if(!StringUtil.isEmpty(storyModel.images))
                        {
                            imgs=storyModel.images.split(",");
                            if(imgs!=null&&imgs.length>0)
                            {
                                imagePath=imgs[0];
                            }
                        }
                        else if(!StringUtil.isEmpty(storyModel.videos))
                        {
                            String[] videos=storyModel.videos.split(",");
                            if(videos!=null&&videos.length>0)
                            {
                                if(!StringUtil.isEmpty(storyModel.videosImg))
                                {
                                    String[] videoImgs=storyModel.videosImg.split(",");
                                    if(videoImgs!=null&&videoImgs.length>0)
                                    {
                                        imagePath=videoImgs[0];
                                        mediaType=1;
                                    }
                                }
                            }
                        }
                    }

                }
                if(!StringUtil.isEmpty(imagePath))
                {
                    String imageUrl= UrlHelper.getImageUrl(imagePath);
                    if(privateVisible)
                    {
                        // Both loaders round the corners by 5dp, converted to pixels for this
                        // display.
                        ImageLoader.loadRoundedThumbnail(StoryMessageListActivity.this, imageUrl, thumbView, DisplayUtil.dpToPx(StoryMessageListActivity.this, 5));
                    }
                    else
                    {
                        ImageLoader.loadRoundedImage(StoryMessageListActivity.this, imageUrl, thumbView, DisplayUtil.dpToPx(StoryMessageListActivity.this, 5), 0, true, true);
                    }
                    thumbView.setVisibility(View.VISIBLE);
                    // The video icon appears only when the thumbnail came from a video cover.
                    videoIconView.setVisibility(mediaType==0?View.GONE:View.VISIBLE);
                    storyContentView.setVisibility(View.GONE);
                }
                else
                {
                    thumbView.setVisibility(View.GONE);
                    videoIconView.setVisibility(View.GONE);
                    // With no image, the story text is shown instead and hidden when it is empty.
                    storyContentView.setText(EmoticonManager.getInstance(StoryMessageListActivity.this).buildSpannable(story));
                    storyContentView.setVisibility(StringUtil.isEmpty(story)?View.GONE:View.VISIBLE);
                }
            }
            else
            {
                // Clears the row for a `null` message from an out-of-range position.
                avatarView.setImageResource(R.mipmap.user_icon_default);
                authView.setVisibility(View.GONE);
                nameView.setText(null);
                contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                contentView.setText(null);
                contentView.setOnLongClickListener(null);
                timeView.setText(null);
                thumbView.setVisibility(View.GONE);
                videoIconView.setVisibility(View.GONE);
            }
        }

        /**
         * A tap on the row or the content opens the story from the message's object JSON. Only a
         * `COMMENT_ADD` message passes its content as the reply text, and the message's user id is
         * always passed as the reply target. A tap on the avatar opens that user's page when the
         * id is positive.
         */
        @Override
        public void onClick(View view)
        {
            if(view==itemView||view==contentView)
            {
                if(message!=null&& !StringUtil.isEmpty(message.getObject()))
                {
                    Gson json=new Gson();
                    Story story=json.fromJson(message.getObject(),Story.class);
                    if(story!=null)
                    {
                        String replyContent=null;
                        if(message.getSubtype()!=null&&BusinessMessageSubtype.byCode(message.getSubtype())== BusinessMessageSubtype.COMMENT_ADD)
                        {
                            replyContent=message.getContent();
                        }
                        openStoryDetail(story.id,message.getUserId(),replyContent);
                    }
                }
            }
            else if(view==avatarView)
            {
                if(message!=null&&message.getUserId()!=null&&message.getUserId()>0)
                {
                    openPersonDetail(message.getUserId());
                }
            }
        }




    }


}
