/*
 * Renders an incoming image message as a sender avatar, an image thumbnail, an optional burn
 * marker and the send time. bindMessage parses the message's extra field into ImageMessageInfo and
 * takes one of three paths. A burn message already marked listened shows a fixed burn picture in a
 * bubble, an unlistened burn message shows a blurred thumbnail under the burn marker, and an
 * ordinary message shows a sized thumbnail. Avatar and content taps go to the item click listener.
 */
package com.belnevik.danjuan.ui.chat.item;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.im.ImageMessageInfo;
import com.belnevik.danjuan.core.cloud.ImageUrlHelper;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.ImageLoader;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

public class ImageReceiveItem extends BaseChatItem {

    private ImageView iconView;
    private ImageView authView;
    private ImageView contentView;
    private ImageView burnView;
    private TextView timeView;

    public ImageReceiveItem(Context context) {
        super(context, R.layout.item_chat_message_image_receive);
    }

    @Override
    protected void bindViews(View itemView) {
        // These casts assume the receive layout has these ids with these view types; a wrong type
        // throws ClassCastException, and a missing id leaves the field null.
        iconView = (ImageView) itemView.findViewById(R.id.img_icon);
        authView = (ImageView) itemView.findViewById(R.id.img_auth);
        contentView = (ImageView) itemView.findViewById(R.id.img_content);
        burnView = (ImageView) itemView.findViewById(R.id.img_burn);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);

        bindClickListener(iconView);
        bindClickListener(contentView);
    }

    @Override
    protected void bindMessage(final Message message) {
        final ImageMessage messageContent = (ImageMessage) message.getContent();
        // Falls back to the default avatar when user info or its portrait URI is absent; the same
        // resource is also passed to the loader.
        if (messageContent.getUserInfo() != null && messageContent.getUserInfo().getPortraitUri() != null) {
            ImageLoader.load(getContext(), messageContent.getUserInfo().getPortraitUri().toString(), iconView, R.mipmap.user_icon_default);
        } else {
            iconView.setImageResource(R.mipmap.user_icon_default);
        }

        // Both thumbnail paths pass this parsed info to fitToView, and its burn flag picks the
        // path.
        ImageMessageInfo imageMessageInfo = ImageMessageInfo.parse(messageContent.getExtra());
        if (imageMessageInfo.burn) {
            // Example: burn true and listened true shows burn_image at wrap_content size with
            // padding and the left bubble. Burn true and listened false shows the burn marker over
            // a blurred thumbnail. Burn false hides the marker and loads a normal thumbnail.
            if (message.getReceivedStatus().isListened()) {
                burnView.setVisibility(View.GONE);
                // Size, padding and background are set explicitly in every path because the other
                // paths resize via fitToView and clear padding and background. Without this, a
                // rebound item would keep the previous message's values.
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentView.setLayoutParams(layoutParams);
                contentView.setPadding(50, 20, 30, 20);
                contentView.setBackgroundResource(R.drawable.chat_image_message_left);
                contentView.setImageResource(R.mipmap.burn_image);
            } else {
                burnView.setVisibility(View.VISIBLE);
                ImageMessageInfo.fitToView(imageMessageInfo, contentView);
                contentView.setPadding(0, 0, 0, 0);
                contentView.setBackgroundResource(0);
                // The load is posted to the view's message queue, so it runs after this bind
                // returns rather than during it.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Prefers the thumbnail URI and uses the remote URI only when the received
                        // status reports it downloaded. With neither, no load is started.
                        if (messageContent.getThumUri() != null) {
                            ImageLoader.loadCircleBlurred(getContext(), ImageUrlHelper.smallThumbnailUrl(messageContent.getThumUri().toString()), contentView, R.drawable.chat_image_message_left);
                        } else if (message.getReceivedStatus().isDownload() && messageContent.getRemoteUri() != null) {
                            ImageLoader.loadCircleBlurred(getContext(), ImageUrlHelper.smallThumbnailUrl(messageContent.getRemoteUri().toString()), contentView, R.drawable.chat_image_message_left);
                        }
                    }
                });
            }
        } else {
            burnView.setVisibility(View.GONE);
            ImageMessageInfo.fitToView(imageMessageInfo, contentView);
            contentView.setPadding(0, 0, 0, 0);
            contentView.setBackgroundResource(0);
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (messageContent.getThumUri() != null) {
                        ImageLoader.loadWithSize(getContext(), ImageUrlHelper.smallThumbnailUrl(messageContent.getThumUri().toString()), R.drawable.chat_image_message_left, contentView, R.mipmap.image_placeholder_default);
                    } else if (message.getReceivedStatus().isDownload() && messageContent.getRemoteUri() != null) {
                        ImageLoader.loadWithSize(getContext(), ImageUrlHelper.smallThumbnailUrl(messageContent.getRemoteUri().toString()), R.drawable.chat_image_message_left, contentView, R.mipmap.image_placeholder_default);
                    }
                }
            });
        }
        // The time text is always filled in; setTimeVisible decides separately whether it shows.
        timeView.setText(DateUtils.formatSmartTime(message.getSentTime()));
    }

    @Override
    public boolean matches(Message message) {
        // Pairs with createItem: true only for received messages whose content is an ImageMessage.
        return message != null && message.getMessageDirection() == Message.MessageDirection.RECEIVE && message.getContent() != null && message.getContent() instanceof ImageMessage;
    }

    @Override
    public void setTimeVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden time takes no space in the row.
        timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAuthIcon(boolean visible, @DrawableRes int drawableId) {
        authView.setVisibility(visible ? View.VISIBLE : View.GONE);
        // When hidden, the previous drawable is left in place until the next visible call replaces
        // it.
        if (visible) {
            authView.setImageResource(drawableId);
        }
    }
}
