/*
 * Relays ChatHandler callbacks into the VideoMessageSender it holds: each status becomes the
 * sender's processing progress, and a result stores both paths, sets processing to 100 and starts
 * the thumbnail upload.
 */
package com.belnevik.danjuan.core.im;

class UploadProgressListener implements ChatHandler.Callback {
    final VideoMessageSender sender;
    UploadProgressListener(VideoMessageSender sender) {
        this.sender = sender;
    }
    @Override
    public void onStatus(int status) {
        sender.progress = status;
        sender.updateProgress();
    }

    @Override
    public void onResult(String thumb, String video) {
        sender.thumbPath = thumb;
        sender.videoPath = video;
        sender.progress = 100;
        sender.updateProgress();
        sender.uploadThumb();

    }
}
