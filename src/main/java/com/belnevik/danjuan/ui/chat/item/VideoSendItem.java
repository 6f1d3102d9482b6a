/*
 * Renders one outgoing video message in a chat list. bindViews caches the row's views once and
 * registers their clicks, then bindData fills them from a Message whose content is a VideoMessage.
 * bindData picks a cover from the local recording workspace or from the thumbnail URL, blurs it
 * for burn-flagged messages, and replaces it with a fixed burned image once the received status
 * reports listened. The send status drives the failure icon, the play button and the ring
 * progress. setUploadProgress updates that progress later through getMessage, so it assumes
 * bindData has already run.
 */
package com.belnevik.danjuan.ui.chat.item;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevik.danjuan.R;
import com.belnevik.danjuan.core.cloud.ImageUrlHelper;
import com.belnevik.danjuan.core.im.ImageMessageInfo;
import com.belnevik.danjuan.core.im.VideoMessage;
import com.belnevik.danjuan.ui.capture.qp.QupaiVideoSessionClient;
import com.belnevik.danjuan.util.DateUtils;
import com.belnevik.danjuan.util.ImageLoader;
import com.belnevik.danjuan.widget.RingProgressBar;

import io.rong.imlib.model.Message;

import java.io.File;

public class VideoSendItem extends BaseChatItem {

    private ImageView iconView;
    private ImageView authView;
    private TextView timeView;
    private ImageView contentView;
    private ImageView sendFailView;
    private ImageView playButton;
    private ImageView burnView;
    private RingProgressBar progressBar;

    public VideoSendItem(Context context) {
        super(context, R.layout.item_chat_message_video_send);
    }

    @Override
    protected void bindViews(View view) {
        iconView = (ImageView) view.findViewById(R.id.img_icon);
        authView = (ImageView) view.findViewById(R.id.img_auth);
        contentView = (ImageView) view.findViewById(R.id.img_content);
        burnView = (ImageView) view.findViewById(R.id.img_burn);
        sendFailView = (ImageView) view.findViewById(R.id.img_send_fail);
        playButton = (ImageView) view.findViewById(R.id.btn_video_play);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        progressBar = (RingProgressBar) view.findViewById(R.id.pb_progress);

        // Clicks on the avatar, cover, play button and failure icon are routed through
        // bindClickListener; none of them is handled in this class.
        bindClickListener(iconView);
        bindClickListener(contentView);
        bindClickListener(playButton);
        bindClickListener(sendFailView);
    }

    @Override
    protected void bindMessage(Message message) {
        // The cast relies on matches having accepted the message; any other content type would
        // throw ClassCastException here.
        final VideoMessage content = (VideoMessage) message.getContent();

        // The default avatar is used when either the user info or its portrait URI is missing, and
        // it also serves as the loader's placeholder.
        if (content.getUserInfo() != null && content.getUserInfo().getPortraitUri() != null) {
            ImageLoader.load(getContext(), content.getUserInfo().getPortraitUri().toString(), iconView, R.mipmap.user_icon_default);
        } else {
            iconView.setImageResource(R.mipmap.user_icon_default);
        }

        // The parsed extra supplies the burn flag and the size that fitToView later applies to the
        // cover view.
        ImageMessageInfo info = ImageMessageInfo.parse(content.getExtra());
        if (info.burn) {
            // A burn-flagged message whose received status is listened no longer shows its cover:
            // the view shrinks to wrap_content, gets the bubble background with padding and a
            // fixed burned-video image, and every status view is hidden.
            if (message.getReceivedStatus().isListened()) {
                burnView.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = contentView.getLayoutParams();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                contentView.setLayoutParams(lp);
                contentView.setPadding(30, 20, 50, 20);
                contentView.setBackgroundResource(R.drawable.chat_image_message_right);
                contentView.setImageResource(R.mipmap.burn_video);
                sendFailView.setVisibility(View.GONE);
                playButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            } else {
                burnView.setVisibility(View.VISIBLE);
                final File workspace = QupaiVideoSessionClient.getVideoWorkspaceDir(getContext(), content.getVideoWorkspace());
                final File file = new File(workspace, "export-1.png");//视频封面图
                ImageMessageInfo.fitToView(info, contentView);
                // Padding and background are cleared because the listened-burn branch sets them on
                // this same view, and a later bindData with another message would otherwise keep
                // them.
                contentView.setPadding(0, 0, 0, 0);
                contentView.setBackgroundResource(0);
                // Loading is queued with post so it runs on the UI thread after bindData returns.
                // The local file wins; otherwise the small thumbnail of the remote URL is used;
                // with neither, the view keeps whatever it already shows.
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (file != null && file.exists()) {
                            // Burn-flagged covers load blurred and circular rather than plain.
                            ImageLoader.loadCircleBlurred(getContext(), file.getAbsolutePath(), contentView, R.drawable.chat_image_message_right, R.mipmap.image_placeholder_default);
                        } else {
                            if (content.getThumbUrl() != null) {
                                ImageLoader.loadCircleBlurred(getContext(), ImageUrlHelper.smallThumbnailUrl(content.getThumbUrl().toString()), contentView, R.drawable.chat_image_message_right, R.mipmap.image_placeholder_default);
                            }
                        }
                    }
                });

                // The send status maps to three views: FAILED shows the failure icon and play
                // button, SENDING hides play and shows the ring progress, and any other status
                // shows only play.
                sendFailView.setVisibility(message.getSentStatus() == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
                playButton.setVisibility(message.getSentStatus() == Message.SentStatus.SENDING ? View.GONE : View.VISIBLE);
                progressBar.setVisibility(message.getSentStatus() == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
            }
        } else {
            // Non-burn messages follow the same cover lookup as an unlistened burn message, but
            // load it unblurred through ImageLoader.load.
            burnView.setVisibility(View.GONE);
            final File workspace = QupaiVideoSessionClient.getVideoWorkspaceDir(getContext(), content.getVideoWorkspace());
            final File file = new File(workspace, "export-1.png");//视频封面图
            ImageMessageInfo.fitToView(info, contentView);
            contentView.setPadding(0, 0, 0, 0);
            contentView.setBackgroundResource(0);
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    if (file != null && file.exists()) {
                        ImageLoader.loadWithSize(getContext(), file.getAbsolutePath(), R.drawable.chat_image_message_right, contentView, R.mipmap.image_placeholder_default);
                    } else {
                        if (content.getThumbUrl() != null) {
                            ImageLoader.loadWithSize(getContext(), ImageUrlHelper.smallThumbnailUrl(content.getThumbUrl().toString()), R.drawable.chat_image_message_right, contentView, R.mipmap.image_placeholder_default);
                        }
                    }
                }
            });

            sendFailView.setVisibility(message.getSentStatus() == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
            playButton.setVisibility(message.getSentStatus() == Message.SentStatus.SENDING ? View.GONE : View.VISIBLE);
            progressBar.setVisibility(message.getSentStatus() == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
        }

        timeView.setText(DateUtils.formatSmartTime(message.getSentTime()));
    }

    @Override
    public boolean matches(Message message) {
        // Only outgoing messages carrying a VideoMessage are claimed; a null message or null
        // content yields false.
        return message != null
                && message.getMessageDirection() == Message.MessageDirection.SEND
                && message.getContent() != null
                && message.getContent() instanceof VideoMessage;
    }

    @Override
    public void setAuthIcon(boolean show, @DrawableRes int resId) {
        // The icon resource is set only when shown, so hiding it leaves the previous image in
        // place.
        authView.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            authView.setImageResource(resId);
        }
    }

    @Override
    public void setTimeVisible(boolean show) {
        timeView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setProgress(int progress) {
        // Progress is applied only while the received status is not listened, since a listened
        // burn message shows no status views in bindData. The bar stays hidden unless the send
        // status is SENDING. A progress of 100 or more hides the bar and restores the play button
        // without waiting for a status change.
        if (!getMessage().getReceivedStatus().isListened()) {
            progressBar.setVisibility(getMessage().getSentStatus() == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
            progressBar.setProgress(progress);
            if (progress >= 100) {
                progressBar.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
