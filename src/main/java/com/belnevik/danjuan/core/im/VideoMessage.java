package com.belnevik.danjuan.core.im;

import android.net.Uri;

import java.io.File;

import io.rong.imlib.model.MessageContent;

/**
 * 小视频消息: the cover and video URLs once uploaded, the sender's local video workspace (the
 * folder name under VideoWorkspace/), and the image extra (size and burn flag).
 */
public class VideoMessage extends MessageContent {

    private String videoWorkspace;
    private Uri thumbUrl;
    private Uri videoUrl;
    private String extra;

    public static VideoMessage obtain(File workspace) {
        VideoMessage message = new VideoMessage();
        message.videoWorkspace = workspace.getName();
        return message;
    }

    public String getVideoWorkspace() {
        return videoWorkspace;
    }

    public Uri getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(Uri thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public Uri getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(Uri videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
