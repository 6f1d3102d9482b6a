/*
 * Renders an incoming text message as an avatar, emoticon-expanded text and the send time. Avatar
 * and text taps go to the item click listener, and a long press on the text opens a copy popup for
 * the text as displayed.
 */
package com.belnevik.danjuan.ui.chat.item;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.emoticon.EmoticonManager;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.util.UiUtils;

import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

public class TextReceiveItem extends BaseChatItem {

    private ImageView iconView;
    private ImageView authView;
    private TextView contentView;
    private TextView timeView;

    public TextReceiveItem(Context context) {
        super(context, R.layout.item_chat_message_text_receive);
    }

    @Override
    protected void bindViews(View itemView) {
        iconView = (ImageView) itemView.findViewById(R.id.img_icon);
        authView = (ImageView) itemView.findViewById(R.id.img_auth);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);

        bindClickListener(iconView);
        bindClickListener(contentView);
        // Set after bindClickListener, so the text view carries both handlers. Returning true
        // consumes the long press, so that gesture is not also delivered as a click.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The cast holds because this listener is attached only to contentView, a
                // TextView, and the copied text is the spannable set in bindMessage.
                UiUtils.showCopyPopup(v.getContext(), v, ((TextView) v).getText());
                return true;
            }
        });
    }

    @Override
    protected void bindMessage(Message message) {
        TextMessage messageContent = (TextMessage) message.getContent();
        if (messageContent.getUserInfo() != null && messageContent.getUserInfo().getPortraitUri() != null) {
            ImageLoader.load(getContext(), messageContent.getUserInfo().getPortraitUri().toString(), iconView, R.mipmap.user_icon_default);
        } else {
            iconView.setImageResource(R.mipmap.user_icon_default);
        }
        // The displayed text is the spannable from EmoticonManager, the same builder summarize
        // uses for text previews.
        contentView.setText(EmoticonManager.getInstance(getContext()).buildSpannable(messageContent.getContent()));
        timeView.setText(DateUtils.formatSmartTime(message.getSentTime()));
    }

    @Override
    public boolean matches(Message message) {
        // True only for received messages carrying a TextMessage, matching createItem's choice for
        // that case.
        return message != null && message.getMessageDirection() == Message.MessageDirection.RECEIVE && message.getContent() != null && message.getContent() instanceof TextMessage;
    }

    @Override
    public void setTimeVisible(boolean visible) {
        timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAuthIcon(boolean visible, @DrawableRes int drawableId) {
        authView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            authView.setImageResource(drawableId);
        }
    }
}
