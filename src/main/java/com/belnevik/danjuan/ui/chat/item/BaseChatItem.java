/*
 * Builds and binds one chat-list row per chat message. The static factory createItem picks a
 * sending or receiving subclass from the message's content type and direction. The constructor
 * inflates that subclass's layout and immediately calls its bindViews, and setMessage stores the
 * message and calls bindMessage to fill the views. Clicks on any view a subclass registers go
 * through one shared listener to a single ItemClickListener. Two static helpers turn message
 * content into a one-line summary, one of them with a highlighted keyword.
 */
package com.belnevik.danjuan.ui.chat.item;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;

import com.belnevik.danjuan.core.im.VideoMessage;
import com.belnevik.danjuan.ui.emoticon.EmoticonManager;
import com.belnevik.danjuan.util.StringUtil;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.LocationMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

/**
 * 聊天消息Item的基类
 */

public abstract class BaseChatItem {

    private Context context;
    private View itemView;
    private Message message;
    private ItemClickListener itemClickListener;

    /**
     * Shared by every view passed to bindClickListener. It reads itemClickListener at click time,
     * so a listener set after construction still receives clicks, even though bindViews has
     * already registered the views by then. With no listener set, clicks are ignored.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(BaseChatItem.this, v);
            }
        }
    };

    public BaseChatItem(Context context, int layoutId) {
        this.context = context;
        itemView = LayoutInflater.from(context).inflate(layoutId, null);
        // bindViews runs inside this constructor, before the subclass's own field initializers.
        // Subclass view fields are declared without initializers, so the values bindViews assigns
        // survive; adding an initializer such as = null to one would reset it after binding.
        bindViews(itemView);
    }

    public Context getContext() {
        return context;
    }

    public View getItemView() {
        return itemView;
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Can be called again to rebind the same inflated views; getMessage returns whatever was set
     * last.
     */
    public void setMessage(Message message) {
        this.message = message;
        bindMessage(message);
    }

    /**
     * 设置发送进度
     */
    public void setProgress(int progress) {
    }

    /**
     * 是否显示时间
     */
    public abstract void setTimeVisible(boolean visible);

    /**
     * 是否显示权威图标
     */
    public abstract void setAuthIcon(boolean visible, @DrawableRes int drawableId);

    /**
     * 检查消息是否与该Item匹配
     */
    public abstract boolean matches(Message message);

    /**
     * Holds at most one listener; a new call replaces the previous one.
     */
    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 绑定View
     */
    protected abstract void bindViews(View itemView);

    /**
     * 绑定消息
     */
    protected abstract void bindMessage(Message message);

    /**
     * 绑定View的点击监听
     */
    protected void bindClickListener(View view) {
        // Null views are skipped, so a layout without one of the ids doesn't throw here.
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * 构造消息Item
     */
    public static BaseChatItem createItem(Context context, Message message) {
        // Stays null, and is returned as null, when context or message is null or when no branch
        // below creates an item for the content type; callers must check.
        BaseChatItem item = null;
        if (context != null && message != null) {
            MessageContent messageContent = message.getContent();
            if (messageContent instanceof TextMessage) {
                // Only RECEIVE selects the receiving row; any other direction gets the sending
                // one. Example: an ImageMessage with direction SEND yields an ImageSendItem.
                if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                    item = new TextReceiveItem(context);
                } else {
                    item = new TextSendItem(context);
                }
            } else if (messageContent instanceof RichContentMessage) {
            } else if (messageContent instanceof ImageMessage) {
                if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                    item = new ImageReceiveItem(context);
                } else {
                    item = new ImageSendItem(context);
                }
            } else if (messageContent instanceof VideoMessage) {
                if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                    item = new VideoReceiveItem(context);
                } else {
                    item = new VideoSendItem(context);
                }
            } else if (messageContent instanceof VoiceMessage) {
            } else if (messageContent instanceof LocationMessage) {
            }
            if (item != null) {
                item.setMessage(message);
            }
        }
        return item;
    }

    /**
     * 将消息转为文本
     */
    public static CharSequence summarize(Context context, MessageContent messageContent) {
        // Text and rich-content bodies go through EmoticonManager.buildSpannable, and image,
        // video, voice and location content map to fixed bracketed labels. Null content or any
        // other type returns null.
        CharSequence summary = null;
        if (messageContent != null) {
            if (messageContent instanceof TextMessage) {
                summary = EmoticonManager.getInstance(context).buildSpannable(((TextMessage) messageContent).getContent());
            } else if (messageContent instanceof RichContentMessage) {
                summary = EmoticonManager.getInstance(context).buildSpannable(((RichContentMessage) messageContent).getContent());
            } else if (messageContent instanceof ImageMessage) {
                summary = "[图片]";
            } else if (messageContent instanceof VideoMessage) {
                summary = "[视频]";
            } else if (messageContent instanceof VoiceMessage) {
                summary = "[语音]";
            } else if (messageContent instanceof LocationMessage) {
                summary = "[位置]";
            }
        }
        return summary;
    }

    /**
     * 将消息文本关键词高亮
     */
    public static CharSequence summarizeWithKeyword(Context context, MessageContent messageContent, String keyword, int color) {
        // Uses the same type mapping as summarize, but for the two text types the keyword is also
        // highlighted in the given color. The cast assumes buildSpannable returns a
        // SpannableString, and because summary is not reassigned after highlightText, the
        // highlight must land on that same object to show.
        CharSequence summary = null;
        if (messageContent != null) {
            if (messageContent instanceof TextMessage) {
                summary = EmoticonManager.getInstance(context).buildSpannable(((TextMessage) messageContent).getContent());
                StringUtil.highlightText((SpannableString) summary, keyword, color);
            } else if (messageContent instanceof RichContentMessage) {
                summary = EmoticonManager.getInstance(context).buildSpannable(((RichContentMessage) messageContent).getContent());
                StringUtil.highlightText((SpannableString) summary, keyword, color);
            } else if (messageContent instanceof ImageMessage) {
                summary = "[图片]";
            } else if (messageContent instanceof VideoMessage) {
                summary = "[视频]";
            } else if (messageContent instanceof VoiceMessage) {
                summary = "[语音]";
            } else if (messageContent instanceof LocationMessage) {
                summary = "[位置]";
            }
        }
        return summary;
    }

    /**
     * Receives both the item and the exact view clicked, so one listener can tell the avatar, the
     * content and other registered views apart.
     */
    public interface ItemClickListener {
        void onItemClick(BaseChatItem item, View view);
    }
}
