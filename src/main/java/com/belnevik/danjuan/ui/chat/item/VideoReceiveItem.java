/*
 * Renders an incoming video message as an avatar, a preview image, a play button, an optional burn
 * marker and the send time. The preview size and burn flag come from the message's extra field,
 * parsed by the same ImageMessageInfo used by the image rows. A listened burn message shows a
 * fixed burn picture and hides the play button. An unlistened burn message shows a blurred preview
 * and an ordinary one a sized preview, and both show the play button. Avatar, preview and play
 * button taps reach the item click listener.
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
import com.belnevik.danjuan.core.im.VideoMessage;
import com.belnevik.danjuan.core.cloud.ImageUrlHelper;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.ImageLoader;

import io.rong.imlib.model.Message;

public class VideoReceiveItem extends BaseChatItem {

    private ImageView iconView;
    private ImageView authView;
    private ImageView contentView;
    private ImageView burnView;
    private ImageView playView;
    private TextView timeView;

    public VideoReceiveItem(Context context) {
        super(context, R.layout.item_chat_message_video_receive);
    }

    @Override
    protected void bindViews(View itemView) {
        iconView = (ImageView) itemView.findViewById(R.id.img_icon);
        authView = (ImageView) itemView.findViewById(R.id.img_auth);
        contentView = (ImageView) itemView.findViewById(R.id.img_content);
        burnView = (ImageView) itemView.findViewById(R.id.img_burn);
        playView = (ImageView) itemView.findViewById(R.id.btn_video_play);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);

        bindClickListener(iconView);
        bindClickListener(contentView);
        // The play button is its own click target; the listener tells it from the preview by the
        // view argument.
        bindClickListener(playView);
    }

    @Override
    protected void bindMessage(final Message message) {
        // The cast relies on the content being the app's VideoMessage, which createItem and
        // matches check.
        final VideoMessage messageContent = (VideoMessage) message.getContent();
        if (messageContent.getUserInfo() != null && messageContent.getUserInfo().getPortraitUri() != null) {
            ImageLoader.load(getContext(), messageContent.getUserInfo().getPortraitUri().toString(), iconView, R.mipmap.user_icon_default);
        } else {
            iconView.setImageResource(R.mipmap.user_icon_default);
        }

        ImageMessageInfo imageMessageInfo = ImageMessageInfo.parse(messageContent.getExtra());
        if (imageMessageInfo.burn) {
            // Example: burn true and listened true shows burn_video at wrap_content size with the
            // left bubble and no play button. Burn true and listened false shows the burn marker
            // and a blurred preview. Burn false hides the marker and loads a normal preview.
            if (message.getReceivedStatus().isListened()) {
                burnView.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentView.setLayoutParams(layoutParams);
                // Uses the same padding as the receiving image row's burned state, for the
                // left-hand bubble.
                contentView.setPadding(50, 20, 30, 20);
                contentView.setBackgroundResource(R.drawable.chat_image_message_left);
                contentView.setImageResource(R.mipmap.burn_video);
                playView.setVisibility(View.GONE);
            } else {
                // The blurred thumbnail is loaded only when a thumbnail URL exists.
                burnView.setVisibility(View.VISIBLE);
                ImageMessageInfo.fitToView(imageMessageInfo, contentView);
                contentView.setPadding(0, 0, 0, 0);
                contentView.setBackgroundResource(0);
                if (messageContent.getThumbUrl() != null) {
                    contentView.post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.loadCircleBlurred(getContext(), ImageUrlHelper.smallThumbnailUrl(messageContent.getThumbUrl().toString()), contentView, R.drawable.chat_image_message_left, R.mipmap.image_placeholder_default);
                        }
                    });
                } else {
                    // Without a thumbnail URL the placeholder is set directly, so a rebound item
                    // doesn't keep the previous preview.
                    contentView.setImageResource(R.mipmap.image_placeholder_default);
                }
                playView.setVisibility(View.VISIBLE);
            }
        } else {
            burnView.setVisibility(View.GONE);
            ImageMessageInfo.fitToView(imageMessageInfo, contentView);
            contentView.setPadding(0, 0, 0, 0);
            contentView.setBackgroundResource(0);
            // Unlike the image rows, a video preview has a single source, the thumbnail URL, with
            // no download-status check.
            if (messageContent.getThumbUrl() != null) {
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted so the load runs from the view's message queue after this bind
                        // has finished.
                        ImageLoader.loadWithSize(getContext(), ImageUrlHelper.smallThumbnailUrl(messageContent.getThumbUrl().toString()), R.drawable.chat_image_message_left, contentView, R.mipmap.image_placeholder_default);
                    }
                });
            } else {
                contentView.setImageResource(R.mipmap.image_placeholder_default);
            }
            // Shown in both preview paths, so a row rebound from a listened burn message gets its
            // play button back.
            playView.setVisibility(View.VISIBLE);
        }
        timeView.setText(DateUtils.formatSmartTime(message.getSentTime()));
    }

    @Override
    public boolean matches(Message message) {
        // True only for received messages with VideoMessage content.
        return message != null && message.getMessageDirection() == Message.MessageDirection.RECEIVE && message.getContent() != null && message.getContent() instanceof VideoMessage;
    }

    @Override
    public void setTimeVisible(boolean visible) {
        timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setAuthIcon(boolean visible, @DrawableRes int drawableId) {
        // Visibility always follows the flag; the drawable is replaced only when showing.
        authView.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            authView.setImageResource(drawableId);
        }
    }
}
