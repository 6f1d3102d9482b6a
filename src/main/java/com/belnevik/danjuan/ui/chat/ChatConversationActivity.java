/*
 * Shows one IM conversation and sends text, images and recorded videos into it. The conversation
 * type and target ID come from the intent. Once the IM connection succeeds, the unread status is
 * cleared, the latest messages are loaded and any video project carried by the intent is sent.
 * Every send result, upload progress update and event-bus chat event leads back to loadMessages,
 * which refetches the latest messages and replaces the whole list instead of inserting single
 * rows. Upload progress is kept per message ID in a map that the adapter reads while a row is
 * still sending.
 */
package com.belnevik.danjuan.ui.chat;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.api.response.user.UserDetailDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.business.user.UserRelationCache;
import com.belnevik.danjuan.core.business.user.UserRequests;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.core.event.EventListener;
import com.belnevik.danjuan.core.im.ChatHandler;
import com.belnevik.danjuan.core.im.ImCallback;
import com.belnevik.danjuan.core.im.ImManager;
import com.belnevik.danjuan.core.im.ImageMessageInfo;
import com.belnevik.danjuan.core.im.MessageCallback;
import com.belnevik.danjuan.core.im.SendStatusCallback;
import com.belnevik.danjuan.core.im.VideoMessage;
import com.belnevik.danjuan.core.settings.SettingsFacade;
import com.belnevik.danjuan.db.entity.UserRelation;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.ui.base.BaseAppbarTitleCenterActivity;
import com.belnevik.danjuan.ui.capture.VideoCaptureActivity;
import com.belnevik.danjuan.ui.capture.qp.QupaiVideoSessionClient;
import com.belnevik.danjuan.ui.capture.task.VideoExportTask;
import com.belnevik.danjuan.ui.chat.item.BaseChatItem;
import com.belnevik.danjuan.ui.emoticon.Emoticon;
import com.belnevik.danjuan.ui.emoticon.EmoticonManager;
import com.belnevik.danjuan.ui.emoticon.EmoticonPackage;
import com.belnevik.danjuan.ui.emoticon.EmoticonPageFragment;
import com.belnevik.danjuan.ui.emoticon.EmoticonPagerAdapter;
import com.belnevik.danjuan.ui.image.ImagePickerActivity;
import com.belnevik.danjuan.ui.image.MediaInfo;
import com.belnevik.danjuan.ui.player.VideoPlayerActivity;
import com.belnevik.danjuan.util.KeyboardUtil;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.belnevik.danjuan.util.UiUtils;
import com.belnevik.danjuan.widget.smarttab.SmartTabLayout;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天会话: the messages of one conversation, newest at the bottom, and the bar that sends text
 * with emoticons (the comment dialog's panel), images and recorded videos. Any sent or received
 * message reloads the list from the IM store.
 */
public class ChatConversationActivity extends BaseAppbarTitleCenterActivity
        implements View.OnClickListener, BaseChatItem.ItemClickListener,
        EmoticonPageFragment.OnEmoticonSelectedListener {

    /**
     * Request codes for onActivityResult: picking images, and viewing a burn-after-reading image.
     */
    private static final int REQUEST_PICK_IMAGE = 1;
    private static final int REQUEST_BROWSE_BURN = 2;
    /**
     * Least number of messages fetched per load; loadMessages asks for more once the list already
     * holds that many.
     */
    private static final int MESSAGE_COUNT = 20;
    /**
     * Seconds a burn-after-reading image stays on screen.
     */
    private static final int BURN_SECONDS = 10;

    private Conversation.ConversationType conversationType;
    private String targetId;
    /**
     * The cached relation to the private-chat target. It is null for other conversation types or
     * when the target is not in the cache, and it feeds the certification shown on received rows.
     */
    private UserRelation relation;

    private ListView messageList;
    private EditText inputView;
    private ImageView emoticonButton;
    private View emoticonLayout;
    private EmoticonPagerAdapter emoticonAdapter;
    private ViewPager emoticonPager;
    private SmartTabLayout tabLayout;
    private View emojiTabButton;
    private View mcTabButton;
    /**
     * Oldest first after each load, since the adapter shows index 0 at the top.
     */
    private final List<Message> messages = new ArrayList<>();
    /**
     * Latest upload percent per message ID; entries stay after a send ends, but rows use them only
     * while the message is SENDING.
     */
    private final Map<Integer, Integer> progresses = new HashMap<>();
    private MessageAdapter adapter;
    private EventListener eventListener;
    /**
     * The burn image opened for viewing, kept until its viewer returns so it can be marked
     * listened.
     */
    private Message burnMessage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_conversation);
        showBackButton();
        // PRIVATE is both the default extra and the fallback when the given value matches no
        // ConversationType; the loop keeps the last match.
        conversationType = Conversation.ConversationType.PRIVATE;
        int type = getIntent().getIntExtra("conversationType", conversationType.getValue());
        for (Conversation.ConversationType value : Conversation.ConversationType.values()) {
            if (value.getValue() == type) {
                conversationType = value;
            }
        }
        targetId = getIntent().getStringExtra("targetId");
        // targetId is parsed as a numeric user ID only in a private chat. A cached name shows at
        // once; otherwise the raw ID shows until the server answers.
        relation = conversationType != Conversation.ConversationType.PRIVATE ? null : UserRelationCache.getRelation(Long.valueOf(targetId));
        setTitle(relation != null ? UserRelationCache.getShowName(relation) : targetId);
        if (relation == null && conversationType == Conversation.ConversationType.PRIVATE) {
            // Not a friend: the name comes from the server.
            UserRequests.loadUserDetail(Long.valueOf(targetId), new Callback<UserDetailDataResponse>() {
                @Override
                public void onSuccess(UserDetailDataResponse data) {
                    if (data != null && data.user != null) {
                        setTitle(UserRelationCache.getUserDisplayName(data.user));
                    }
                }

                // On failure the title stays the target ID.
                @Override
                public void onError(int code, String message) {
                }
            });
        }

        messageList = (ListView) findViewById(R.id.lv_messages);
        adapter = new MessageAdapter();
        messageList.setAdapter(adapter);
        inputView = (EditText) findViewById(R.id.edt_message);
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_image).setOnClickListener(this);
        findViewById(R.id.btn_video).setOnClickListener(this);
        inputView.setOnClickListener(this);
        emoticonButton = (ImageView) findViewById(R.id.btn_emoticon);
        emoticonButton.setOnClickListener(this);
        emoticonLayout = findViewById(R.id.emoticon_layout);
        emoticonPager = (ViewPager) findViewById(R.id.pager_emoticon);
        emoticonAdapter = new EmoticonPagerAdapter(this, getSupportFragmentManager(), this);
        emoticonPager.setAdapter(emoticonAdapter);
        // The panel starts hidden; it and the keyboard then take turns through showEmoticons.
        emoticonLayout.setVisibility(View.GONE);
        tabLayout = (SmartTabLayout) findViewById(R.id.pager_indicator);
        tabLayout.setViewPager(emoticonPager);
        emojiTabButton = findViewById(R.id.btn_emoticon_emoji);
        emojiTabButton.setSelected(true);
        emojiTabButton.setOnClickListener(this);
        mcTabButton = findViewById(R.id.btn_emoticon_mc);
        mcTabButton.setOnClickListener(this);

        eventListener = new EventListener() {
            @Override
            public void onEvent(String eventName, String extra, Bundle data) {
                // Only received messages clear the unread count, since this open screen is showing
                // them; both events reload the list.
                if ("receive_chat_message".equals(eventName)) {
                    ImManager.clearUnreadStatus(conversationType, targetId, null);
                }
                loadMessages();
            }
        };
        // Unregistered in onDestroy, so events stop reaching a closed screen.
        EventBus.register(eventListener, "receive_chat_message", "send_chat_message");

        // Loading and the initial video send wait for the connection; on failure only a toast
        // shows and the list stays empty.
        ImManager.connect(new Callback<Void>() {
            @Override
            public void onSuccess(Void result) {
                ImManager.clearUnreadStatus(conversationType, targetId, null);
                loadMessages();
                // Sends a video project if the starting intent carries one; sendVideo removes the
                // extra, so that intent sends it only once.
                sendVideo(getIntent());
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showText(ChatConversationActivity.this, message);
            }
        });
    }

    /**
     * The video editor comes back here with the recorded project to send.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Reached for an intent built with withVideoProjectPath, which reuses this running
        // activity through its CLEAR_TOP and SINGLE_TOP flags.
        super.onNewIntent(intent);
        sendVideo(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.unregister(eventListener);
        super.onDestroy();
    }

    private void loadMessages() {
        // Asks for at least one more message than the list holds. For example, a list grown to 25
        // rows fetches 26, so no earlier row drops out when a new one arrives.
        ImManager.getLatestMessages(conversationType, targetId, Math.max(MESSAGE_COUNT, messages.size() + 1),
                new ImCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> result) {
                        // The whole list is swapped for the fresh result instead of merged.
                        messages.clear();
                        messages.addAll(result);
                        // The store answers newest first; the list shows the newest at the bottom.
                        Collections.reverse(messages);
                        adapter.notifyDataSetChanged();
                        // Scrolls to the newest message after every load, so each reload jumps
                        // back to the bottom.
                        messageList.setSelection(adapter.getCount() - 1);
                    }

                    // Load errors are ignored and the previous list stays.
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send:
                sendText(inputView.getText().toString());
                break;
            case R.id.btn_image:
                // Up to 9 images and no videos; the picked list returns in onActivityResult, and
                // each file is sent as its own message.
                startActivityForResult(new ImagePickerActivity.IntentBuilder(this)
                        .setShowVideo(false)
                        .setSelectableNum(9)
                        .build(), REQUEST_PICK_IMAGE);
                break;
            case R.id.btn_video:
                // The capture screen hands the recording to the editor, which comes back here.
                startActivity(new VideoCaptureActivity.VideoCaptureIntentBuilder(this)
                        .setNextStep(1)
                        .setConversationType(conversationType.getValue())
                        .setTargetId(targetId)
                        .build());
                break;
            // Tapping the input swaps the emoticon panel out for the keyboard.
            case R.id.edt_message:
                showEmoticons(false);
                break;
            case R.id.btn_emoticon:
                // Toggles: opens the panel when it is hidden, otherwise goes back to the keyboard.
                showEmoticons(emoticonLayout.getVisibility() != View.VISIBLE);
                break;
            case R.id.btn_emoticon_emoji:
            case R.id.btn_emoticon_mc:
                // The pager is re-attached after the type changes so the tabs rebuild for its pages.
                boolean emoji = v.getId() == R.id.btn_emoticon_emoji;
                emoticonAdapter.setType(emoji ? "Emoji" : "MC");
                emoticonPager.setCurrentItem(0);
                emojiTabButton.setSelected(emoji);
                mcTabButton.setSelected(!emoji);
                tabLayout.setViewPager(emoticonPager);
                break;
            default:
                break;
        }
    }

    /**
     * The emoticon panel and the keyboard take turns below the input, as in the comment dialog.
     */
    private void showEmoticons(boolean show) {
        // Hides the keyboard with a delay while the panel is shown, or brings the keyboard up as
        // the panel goes away; the button icon then shows what the next tap switches to.
        if (show) {
            KeyboardUtil.hideKeyboardDelayed(inputView);
        } else {
            KeyboardUtil.showKeyboard(inputView);
        }
        emoticonLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        emoticonButton.setImageResource(show ? R.drawable.icon_keyboard : R.drawable.icon_emoticon);
    }

    @Override
    public void onEmoticonSelected(EmoticonPackage pack, Emoticon emoticon) {
        // Puts the emoticon's span in place of the selected text, or at the cursor when nothing is
        // selected.
        Editable text = inputView.getText();
        text.replace(inputView.getSelectionStart(), inputView.getSelectionEnd(),
                EmoticonManager.getInstance(this).buildSpannable(pack.getEmotionString(emoticon)));
    }

    @Override
    public void onDeleteSelected() {
        // Sends a delete key-down to the input, so it deletes as the keyboard's backspace would.
        inputView.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    private void sendText(String text) {
        // Blank text is dropped and the input keeps it; otherwise the input is cleared before the
        // send starts.
        if (StringUtil.isBlank(text)) {
            return;
        }
        inputView.setText(null);
        TextMessage content = TextMessage.obtain(text);
        User user = AccountFacade.getUser();
        // Attaches the sender's ID, nickname and avatar when logged in, with a null avatar URI if
        // none is set.
        if (user != null) {
            content.setUserInfo(new UserInfo(String.valueOf(user.id), user.nickname,
                    user.avatar != null ? Uri.parse(user.avatar) : null));
        }
        // Success and failure both reload, so the row shows its final sent or failed state.
        ImManager.sendMessage(conversationType, targetId, content, new SendStatusCallback() {
            @Override
            public void onSuccess(Integer messageId) {
                loadMessages();
            }

            @Override
            public void onError(Integer messageId, int errorCode, String errorMessage) {
                ToastUtils.showText(ChatConversationActivity.this, errorMessage);
                loadMessages();
            }
        }, null);
    }

    private void sendImage(File image) {
        // Whether the image burns after reading is taken from the settings at send time.
        ImManager.sendImageMessage(conversationType, targetId, image, false,
                SettingsFacade.isChatMessageBurn(), new SendingCallback());
    }

    private void sendVideo(Intent intent) {
        // The extra is removed before the check, so a repeated call with the same intent sends
        // nothing.
        String projectPath = intent.getStringExtra("videoProjectPath");
        intent.removeExtra("videoProjectPath");
        if (!StringUtil.isBlank(projectPath)) {
            // The export handler turns the project into video and cover files, which are then
            // uploaded with the fixed capture width and height.
            ImManager.sendVideoMessage(conversationType, targetId,
                    QupaiVideoSessionClient.VIDEO_WIDTH, QupaiVideoSessionClient.VIDEO_HEIGHT,
                    new File(projectPath), new VideoExportHandler(),
                    SettingsFacade.isChatMessageBurn(), new SendingCallback());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results stop here for both request codes, so a burn image closed
        // early stays unlistened.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_IMAGE) {
            // Each picked image is sent as a separate message, in list order.
            ArrayList<MediaInfo> list = data.getParcelableArrayListExtra("selected_list");
            if (list != null) {
                for (MediaInfo info : list) {
                    sendImage(new File(info.path));
                }
            }
        } else if (requestCode == REQUEST_BROWSE_BURN && burnMessage != null
                && data.getBooleanExtra("loadCompleted", false)) {
            // A burn message that was seen in full is marked listened and shows as burnt.
            ImManager.markListened(burnMessage, new ImCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean success) {
                    loadMessages();
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                }
            });
            // Cleared at once; the reload happens only when marking succeeds.
            burnMessage = null;
        }
    }

    @Override
    public void onItemClick(BaseChatItem item, View view) {
        Message message = item.getMessage();
        if (message.getContent() instanceof ImageMessage) {
            ImageMessage content = (ImageMessage) message.getContent();
            // Prefers the uploaded copy and falls back to the local file; with neither, the tap
            // does nothing.
            Uri uri = content.getRemoteUri() != null ? content.getRemoteUri() : content.getLocalUri();
            if (uri == null) {
                return;
            }
            // A normal image opens with no timer. A burn image opens only while unlistened, with a
            // BURN_SECONDS limit, and the viewer's result decides whether it burns.
            if (!ImageMessageInfo.parse(content.getExtra()).burn) {
                startActivity(ChatImageBrowserActivity.createIntent(this, uri.toString(), 0));
            } else if (!message.getReceivedStatus().isListened()) {
                // Remembered so onActivityResult can mark this message once the viewer reports a
                // full load.
                burnMessage = message;
                startActivityForResult(ChatImageBrowserActivity.createIntent(this, uri.toString(), BURN_SECONDS),
                        REQUEST_BROWSE_BURN);
            }
        } else if (message.getContent() instanceof VideoMessage) {
            VideoMessage content = (VideoMessage) message.getContent();
            // Video messages carry the burn flag in the same extra format as images.
            boolean burn = ImageMessageInfo.parse(content.getExtra()).burn;
            // With no URL, or for a burn video already watched, the tap has no effect.
            if (content.getVideoUrl() == null || (burn && message.getReceivedStatus().isListened())) {
                return;
            }
            startActivity(new VideoPlayerActivity.Builder(this).setVideoUri(content.getVideoUrl().toString()).build());
            // A burn video is marked listened as soon as the player is launched, so later taps
            // stop at the check above.
            if (burn) {
                ImManager.markListened(message, null);
                loadMessages();
            }
        }
    }

    /**
     * Shows the progress of an image or video upload on its row.
     */
    private class SendingCallback extends MessageCallback {
        @Override
        public void onSuccess(Message message) {
            // Success and error both reload, so the row leaves its sending state.
            loadMessages();
        }

        @Override
        public void onProgress(Message message, int value) {
            // Stores the percent for this row and redraws the rows, which read it from progresses.
            progresses.put(message.getMessageId(), value);
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Message message, int errorCode, String errorMsg) {
            ToastUtils.showText(ChatConversationActivity.this, errorMsg);
            loadMessages();
        }
    }

    /**
     * Exports the recorded project to a video and its cover for VideoMessageSender to upload.
     */
    private class VideoExportHandler extends ChatHandler implements VideoExportTask.ExportListener {
        @Override
        public void sendText(String path) {
            // Starts exporting the project at path, reporting to this handler's listener methods
            // below.
            VideoExportTask task = new VideoExportTask(ChatConversationActivity.this, path);
            task.setTaskListener(this);
            task.export();
        }

        @Override
        public void onProgress(int percent) {
            // Forwards the export percent through the inherited callback.
            callback.onStatus(percent);
        }

        @Override
        public void onError2(String message) {
            // No files: the upload step then reports the error on the message.
            callback.onResult("", "");
        }

        @Override
        public void onCompletion2(String thumbFile, String videoFile) {
            // Hands the cover and video file paths on for the upload.
            callback.onResult(thumbFile, videoFile);
        }
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return messages.get(position).getMessageId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Message message = messages.get(position);
            // Recycled rows carry their BaseChatItem as the view tag.
            BaseChatItem item = convertView != null ? (BaseChatItem) convertView.getTag() : null;
            // A recycled item is reused only when its matches check accepts this message;
            // otherwise a new item is built.
            if (item != null && item.matches(message)) {
                item.setMessage(message);
            } else {
                item = BaseChatItem.createItem(ChatConversationActivity.this, message);
                if (item == null) {
                    // Messages with no item type get an empty placeholder view, which has no tag
                    // and so is never reused as an item.
                    return new View(parent.getContext());
                }
                item.setItemClickListener(ChatConversationActivity.this);
                item.getItemView().setTag(item);
            }
            // Sent rows show the current user's certification, received rows the target's cached
            // relation.
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                UiUtils.setUserCertificationCallback(AccountFacade.getUser(), item);
            } else {
                UiUtils.setRelationCertificationCallback(relation, item);
            }
            // The time shows when five minutes or more lie between a message and the one before.
            item.setTimeVisible(position == 0
                    || message.getSentTime() - messages.get(position - 1).getSentTime() >= 5 * 60 * 1000);
            Integer progress = progresses.get(message.getMessageId());
            // The stored percent applies only while the message is still SENDING; after that the
            // row shows its normal state.
            if (progress != null && message.getSentStatus() == Message.SentStatus.SENDING) {
                item.setProgress(progress);
            }
            return item.getItemView();
        }
    }

    /**
     * Builds the intent that opens a conversation.
     */
    public static class IntentBuilder {
        /**
         * onCreate and sendVideo read these extras under the same keys.
         */
        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, ChatConversationActivity.class);
        }

        public IntentBuilder withConversationType(int conversationType) {
            // A ConversationType value; values that match no type fall back to PRIVATE.
            intent.putExtra("conversationType", conversationType);
            return this;
        }

        public IntentBuilder withTargetId(String targetId) {
            intent.putExtra("targetId", targetId);
            return this;
        }

        /**
         * A recorded project to send; the conversation below the capture screens is reused.
         */
        public IntentBuilder withVideoProjectPath(String videoProjectPath) {
            intent.putExtra("videoProjectPath", videoProjectPath);
            // CLEAR_TOP with SINGLE_TOP closes the screens above a running instance and delivers
            // this intent to it through onNewIntent instead of creating another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
