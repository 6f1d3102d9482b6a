/*
 * Renders an outgoing image message. It adds a send-failure icon and a ring progress bar to the
 * avatar, thumbnail, burn marker and time found in the receiving row. bindMessage chooses the same
 * three paths by burn flag and listened status, and in the two thumbnail paths it shows the
 * failure icon for FAILED and the ring for SENDING. setProgress updates the ring during sending
 * and hides it at completion. Taps on the avatar, content and failure icon all reach the item
 * click listener.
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
import com.belnevik.danjuan.widget.RingProgressBar;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

public class ImageSendItem extends BaseChatItem {

    private ImageView iconView;
    private ImageView authView;
    private ImageView contentView;
    private ImageView burnView;
    private ImageView failView;
    private RingProgressBar progressView;
    private TextView timeView;

    public ImageSendItem(Context context) {
        super(context, R.layout.item_chat_message_image_send);
    }

    @Override
    protected void bindViews(View itemView) {
        iconView = (ImageView) itemView.findViewById(R.id.img_icon);
        authView = (ImageView) itemView.findViewById(R.id.img_auth);
        contentView = (ImageView) itemView.findViewById(R.id.img_content);
        burnView = (ImageView) itemView.findViewById(R.id.img_burn);
        failView = (ImageView) itemView.findViewById(R.id.img_send_fail);
        timeView = (TextView) itemView.findViewById(R.id.tv_time);
        progressView = (RingProgressBar) itemView.findViewById(R.id.pb_progress);

        bindClickListener(iconView);
        bindClickListener(contentView);
        // Registering the failure icon lets the listener receive taps on it, told apart from the
        // other views by the view argument.
        bindClickListener(failView);
    }

    @Override
    protected void bindMessage(final Message message) {
        // The cast assumes the content is an ImageMessage, which createItem and matches check
        // before this item is used for a message.
        final ImageMessage messageContent = (ImageMessage) message.getContent();
        if (messageContent.getUserInfo() != null && messageContent.getUserInfo().getPortraitUri() != null) {
            ImageLoader.load(getContext(), messageContent.getUserInfo().getPortraitUri().toString(), iconView, R.mipmap.user_icon_default);
        } else {
            iconView.setImageResource(R.mipmap.user_icon_default);
        }

        ImageMessageInfo imageMessageInfo = ImageMessageInfo.parse(messageContent.getExtra());
        if (imageMessageInfo.burn) {
            // Once a burn message is listened, both indicators are hidden regardless of the sent
            // status.
            if (message.getReceivedStatus().isListened()) {
                burnView.setVisibility(View.GONE);
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentView.setLayoutParams(layoutParams);
                // Padding mirrors the receiving row's, with the larger inset on the right to suit
                // the right-hand bubble.
                contentView.setPadding(30, 20, 50, 20);
                contentView.setBackgroundResource(R.drawable.chat_image_message_right);
                contentView.setImageResource(R.mipmap.burn_image);

                failView.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
            } else {
                burnView.setVisibility(View.VISIBLE);
                ImageMessageInfo.fitToView(imageMessageInfo, contentView);
                contentView.setPadding(0, 0, 0, 0);
                contentView.setBackgroundResource(0);
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sources are tried in order: thumbnail, then local file, then remote URI.
                        // The first two are passed as they are, and only the remote URI goes
                        // through smallThumbnailUrl.
                        if (messageContent.getThumUri() != null) {
                            ImageLoader.loadCircleBlurred(getContext(), messageContent.getThumUri().toString(), contentView, R.drawable.chat_image_message_right);
                        } else if (messageContent.getLocalUri() != null) {
                            ImageLoader.loadCircleBlurred(getContext(), messageContent.getLocalUri().toString(), contentView, R.drawable.chat_image_message_right);
                        } else if (messageContent.getRemoteUri() != null) {
                            ImageLoader.loadCircleBlurred(getContext(), ImageUrlHelper.smallThumbnailUrl(messageContent.getRemoteUri().toString()), contentView, R.drawable.chat_image_message_right);
                        }
                    }
                });

                // Example: status FAILED shows the failure icon and hides the ring, and SENDING
                // does the reverse. Any other status, such as SENT, hides both.
                failView.setVisibility(message.getSentStatus() == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
                progressView.setVisibility(message.getSentStatus() == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
            }
        } else {
            burnView.setVisibility(View.GONE);
            ImageMessageInfo.fitToView(imageMessageInfo, contentView);
            contentView.setPadding(0, 0, 0, 0);
            contentView.setBackgroundResource(0);
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    // The local URI wins over the remote one, which is used only when the received
                    // status reports a download. Both go through smallThumbnailUrl, and unlike the
                    // receiving row, no placeholder argument is passed.
                    if (messageContent.getLocalUri() != null) {
                        ImageLoader.loadWithSize(getContext(), ImageUrlHelper.smallThumbnailUrl(messageContent.getLocalUri().toString()), R.drawable.chat_image_message_right, contentView);
                    } else if (message.getReceivedStatus().isDownload() && messageContent.getRemoteUri() != null) {
                        ImageLoader.loadWithSize(getContext(), ImageUrlHelper.smallThumbnailUrl(messageContent.getRemoteUri().toString()), R.drawable.chat_image_message_right, contentView);
                    }
                }
            });

            failView.setVisibility(message.getSentStatus() == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
            progressView.setVisibility(message.getSentStatus() == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
        }
        timeView.setText(DateUtils.formatSmartTime(message.getSentTime()));
    }

    @Override
    public boolean matches(Message message) {
        // Mirrors the receiving matcher: true only for SEND direction with ImageMessage content.
        return message != null && message.getMessageDirection() == Message.MessageDirection.SEND && message.getContent() != null && message.getContent() instanceof ImageMessage;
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

    @Override
    public void setProgress(int progress) {
        // Progress is set on every call, but visibility changes one way only: at 100 or more the
        // ring is hidden. Values below 100 don't show it again; only bindMessage does that, for a
        // SENDING message. Example: 40 moves the ring to 40, while 100 sets it and hides it.
        progressView.setProgress(progress);
        if (progress >= 100) {
            progressView.setVisibility(View.GONE);
        }
    }
}
