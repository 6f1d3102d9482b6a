/*
 * Renders an outgoing text message with the same pieces and behavior as the receiving text row. It
 * differs only in its send layout and in matching SEND-direction messages. Avatar and text taps
 * reach the item click listener, and long-pressing the text opens a copy popup.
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

public class TextSendItem extends BaseChatItem {

    private ImageView iconView;
    private ImageView authView;
    private TextView contentView;
    private TextView timeView;

    public TextSendItem(Context context) {
        super(context, R.layout.item_chat_message_text_send);
    }

    @Override
    protected void bindViews(View itemView) {
        iconView = (ImageView) itemView.findViewById(R.id.img_icon);
        authView = (ImageView) itemView.findViewById(R.id.img_auth);
        contentView = (TextView) itemView.findViewById(R.id.tv_content);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);

        bindClickListener(iconView);
        bindClickListener(contentView);
        // Returning true consumes the long press, so it is not also delivered as a click on the
        // text view.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Copies the text as currently displayed, which is the emoticon spannable set in
                // bindMessage.
                UiUtils.showCopyPopup(v.getContext(), v, ((TextView) v).getText());
                return true;
            }
        });
    }

    @Override
    protected void bindMessage(Message message) {
        TextMessage messageContent = (TextMessage) message.getContent();
        // Without user info or a portrait URI, the default avatar resource is set directly and no
        // load starts.
        if (messageContent.getUserInfo() != null && messageContent.getUserInfo().getPortraitUri() != null) {
            ImageLoader.load(getContext(), messageContent.getUserInfo().getPortraitUri().toString(), iconView, R.mipmap.user_icon_default);
        } else {
            iconView.setImageResource(R.mipmap.user_icon_default);
        }
        contentView.setText(EmoticonManager.getInstance(getContext()).buildSpannable(messageContent.getContent()));
        // The time is always filled in; setTimeVisible decides whether it is shown.
        timeView.setText(DateUtils.formatSmartTime(message.getSentTime()));
    }

    @Override
    public boolean matches(Message message) {
        // Matches only SEND direction, while createItem sends every non-RECEIVE text message to
        // this row.
        return message != null && message.getMessageDirection() == Message.MessageDirection.SEND && message.getContent() != null && message.getContent() instanceof TextMessage;
    }

    @Override
    public void setTimeVisible(boolean visible) {
        timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAuthIcon(boolean visible, @DrawableRes int drawableId) {
        authView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The drawable is updated only when showing, so a hidden icon keeps its last image.
        if (visible) {
            authView.setImageResource(drawableId);
        }
    }
}
