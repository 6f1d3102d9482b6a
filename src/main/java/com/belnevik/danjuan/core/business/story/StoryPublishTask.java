/*
 * Holds the inputs for publishing one story and drives the publish as a chain of asynchronous
 * steps. Images are uploaded one at a time, then for video stories the video is uploaded, and
 * finally a WriteStoryRequest is built from the fields and the upload results. Each step checks
 * the cancel flag before it starts, and each upload progress callback checks it again, so cancel()
 * takes effect at the next such point. The success, failure and canceled handlers each set the
 * state, remove the task from the shared static list and broadcast the task on the EventBus.
 */
package com.belnevik.danjuan.core.business.story;

import android.os.Bundle;

import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.story.WriteStoryRequest;
import com.belnevik.danjuan.api.response.base.ApiResponse;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.core.cloud.CloudUploader;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.model.entity.Topic;
import com.belnevik.danjuan.model.enumtype.StoryType;
import com.belnevik.danjuan.model.enumtype.StoryVisibleType;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.StringUtil;
import com.belnevik.danjuan.util.ToastUtils;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.ProgressListener;
import com.yy.yycloud.bs2.transfer.PersistableTransfer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The task is Serializable so that the whole task can be put into a Bundle with putSerializable
 * for EventBus listeners.
 */
public class StoryPublishTask implements Serializable {

    /**
     * publish() acts only in INIT, and the handlers then move a SENDING task to one of the three
     * end states.
     */
    public enum StoryPublishState {
        INIT, SENDING, SUCCESS, FAILURE, CANCELED
    }

    private static final long serialVersionUID = 1555636096154888698L;

    /**
     * 发布故事所需信息
     */
    public StoryType type;                  // 故事类型
    public Integer subType;                 // 故事子类型
    public List<String> images;             // 图片
    public String video;                    // 视频文件
    public String videoThumb;               // 视频缩略图
    public String linkUrl;                  // 链接地址
    public String content;                  // 文字内容
    public Double longitude;                // 经度
    public Double latitude;                 // 纬度
    public Long schoolId;                   // 学校id
    public Integer cityId;                  // 城市id
    public String cityName;                 // 城市名称
    public String poi;                      // poi
    public String address;                  // 地址
    public boolean beCommentShow;           // 开启评论
    public boolean anonymous;               // 匿名
    /**
     * This default is kept until a successful publish replaces it with the anonymous name returned
     * by the server.
     */
    public String anonymousName = "[匿名]"; // 匿名名称
    public Topic topic;                     // 话题
    public StoryVisibleType authorityType;  // 权限类型
    public String authorityValues;          // 权限范围
    public boolean showStatus;              // 显示状态

    /**
     * 发布故事所需字段
     */
    private List<String> remoteImages = new ArrayList<>();    // 图片的上传结果
    private String remoteVideo;                               // 视频的上传结果

    /**
     * 发布故事的内部执行字段
     */
    public long id;                         // 任务id
    public long createTime;                 // 任务创建时间
    public StoryPublishState state;         // 任务状态
    /**
     * Set only by cancel() and cleared by publish(). Work in progress is never interrupted; the
     * flag is read at each step instead.
     */
    private boolean isCanceled;             // 任务是否取消了？

    /**
     * 发布故事的时候生成的故事id
     */
    public Long storyId;

    /**
     * 发布任务队列
     */
    private static List<StoryPublishTask> sPublishTaskList;

    /**
     * 获取发布任务队列
     */
    public static List<StoryPublishTask> getPublishTaskList() {
        // Returns the live list itself, so changes made by a caller affect the shared queue.
        return sPublishTaskList;
    }

    /**
     * 初始化发布任务队列
     */
    static {
        sPublishTaskList = new ArrayList<>();
    }

    public StoryPublishTask() {
        this.createTime = System.currentTimeMillis();
        // The local id is the negated creation time, so a creation time of 1000 ms gives an id of
        // -1000. The server's id is kept separately in storyId.
        this.id = -createTime;
        this.state = StoryPublishState.INIT;
    }

    /**************************************************************************
     *                               上 传 资 源
     **************************************************************************/

    /**
     * 上传图片
     */
    private void uploadImage(final List<String> images, final int index) {
        // 如果任务取消了，则通知任务已取消
        if (isCanceled) {
            onTaskCanceled();
            return;
        }

        // 上传图片
        final CloudUploader uploader = new CloudUploader();
        File file = new File(images.get(index));
        // A missing or empty image file fails the whole task, even if earlier images have already
        // uploaded.
        if (file == null || !file.exists() || file.length() == 0) {
            onTaskFailure("图片文件不存在，故事发布失败");
            return;
        }
        // The next image upload starts only from the completed event, so images upload strictly
        // one after another.
        uploader.uploadImage(file, new ProgressListener() {
            @Override
            public void progressChanged(ProgressEvent progressEvent) {
                if (isCanceled) {
                    uploader.cancelUpload();
                    onTaskCanceled();
                    return;
                }
                // With three images, index 0 completes and starts index 1, and index 1 starts
                // index 2. At index 2 the test 3 < 3 fails, so the chain moves on to the video
                // upload or the request.
                if (ProgressEventType.TRANSFER_COMPLETED_EVENT == progressEvent.getEventType()) {
                    String imageUrl = uploader.getUrl();
                    remoteImages.add(imageUrl);
                    if (index + 1 < images.size())
                        uploadImage(images, index + 1);
                    else {
                        // For VIDEO stories the image list held only the thumbnail, so the video
                        // upload comes next.
                        if (type == StoryType.VIDEO) uploadVideo();
                        else publishStoryContent();
                    }
                } else if (ProgressEventType.TRANSFER_FAILED_EVENT == progressEvent.getEventType()) {
                    onTaskFailure("图片上传错误，故事发布失败");
                }
            }

            @Override
            public void onPersistableTransfer(PersistableTransfer persistableTransfer) {
            }
        });
    }

    /**
     * 上传视频
     */
    private void uploadVideo() {
        // 如果任务取消了，则通知任务已取消
        if (isCanceled) {
            onTaskCanceled();
            return;
        }

        // 上传视频
        final CloudUploader uploader = new CloudUploader();
        File file = new File(video);
        if (file == null || !file.exists() || file.length() == 0) {
            onTaskFailure("视频文件不存在，故事发布失败");
            return;
        }
        uploader.uploadVideo(file, new ProgressListener() {
            @Override
            public void progressChanged(ProgressEvent progressEvent) {
                if (isCanceled) {
                    uploader.cancelUpload();
                    onTaskCanceled();
                    return;
                }
                if (ProgressEventType.TRANSFER_COMPLETED_EVENT == progressEvent.getEventType()) {
                    // The video URL is stored first because publishStoryContent reads remoteVideo
                    // when building the request.
                    remoteVideo = uploader.getUrl();
                    publishStoryContent();
                } else if (ProgressEventType.TRANSFER_FAILED_EVENT == progressEvent.getEventType()) {
                    onTaskFailure("视频上传错误，故事发布失败");
                }
            }

            @Override
            public void onPersistableTransfer(PersistableTransfer persistableTransfer) {
            }
        });
    }


    /**************************************************************************
     *                          将 故 事 内 容 上 传 至 服 务 器
     **************************************************************************/

    /**
     * 发布故事
     */
    private void publishStoryContent() {
        // 如果任务取消了，则通知任务已取消
        if (isCanceled) {
            onTaskCanceled();
            return;
        }

        // 封装成WriteStoryRequest对象
        WriteStoryRequest request = new WriteStoryRequest();
        request.type = type;
        request.subType = subType;
        request.content = content;
        request.lng = longitude;
        request.lat = latitude;
        request.schoolId = schoolId;
        request.cityId = cityId;
        request.cityName = cityName;
        request.poi = poi;
        request.address = address;
        request.beCmtShow = beCommentShow ? 1 : 0;
        request.anonymous = anonymous ? 1 : 0;
        request.topicId = topic != null ? topic.id : null;
        // Only the media field matching the story type is set. IMAGE sends remoteImages, VIDEO
        // sends the video URL plus the thumbnail list, REPRINT sends linkUrl, and other types send
        // no media.
        switch (type) {
            case IMAGE:
                request.images = remoteImages; break;
            case VIDEO:
                request.videos = remoteVideo;
                request.videosImg = remoteImages;
                break;
            case REPRINT:
                request.linkUrl = linkUrl; break;
            default: break;
        }
        request.authorityType = authorityType;
        request.authorityValues = authorityValues;
        request.showStatus = showStatus ? 1 : 0;
        request.setCallback(new ApiCallback<StoryDetailDataResponse>() {
            @Override
            public void onSuccess(ApiRequest<StoryDetailDataResponse> apiRequest, StoryDetailDataResponse storyDetailDataResponse) {
                // A success callback without a body is treated as a timeout failure.
                if (storyDetailDataResponse != null) onTaskSuccess(storyDetailDataResponse);
                else onTaskFailure(ApiResponse.Code._TIME_OUT.getMessage());
            }
            @Override
            public void onError(int i, String s) {
                onTaskFailure(s);
            }
        });
        request.executeAsync();
    }

    /**
     * 任务开始发布
     */
    public void publish() {
        // Calls in any state other than INIT are ignored, so a task runs the chain at most once
        // and cannot be restarted after it ends.
        if (state == StoryPublishState.INIT) {
            isCanceled = false;
            state = StoryPublishState.SENDING;
            // The contains check keeps a task from being listed twice.
            if (sPublishTaskList.contains(this) == false) sPublishTaskList.add(this);

            // 广播 任务开始故事发布
            Bundle bundle = new Bundle();
            bundle.putSerializable("story_task", this);
            // Listeners receive the task itself under the story_task key, already in the SENDING
            // state.
            EventBus.publish("publish_story_started", bundle);

            // 开始上传故事素材
            if (type == StoryType.IMAGE) {
                if (images != null && images.size() > 0) {
                    uploadImage(images, 0);
                } else {
                    onTaskFailure("没有选择图片，故事发布失败");
                }
            } else if (type == StoryType.VIDEO) {
                // VIDEO stories first upload videoThumb through the image chain, and the end of
                // that chain triggers uploadVideo.
                if (!StringUtil.isBlank(videoThumb)) {
                    ArrayList<String> videoThumbs = new ArrayList<>();
                    videoThumbs.add(videoThumb);
                    uploadImage(videoThumbs, 0);
                } else {
                    onTaskFailure("没有选择视频，故事发布失败");
                }
            } else {
                // Types other than IMAGE and VIDEO have no media to upload, so they go straight to
                // the request.
                publishStoryContent();
            }
        }
    }

    /**
     * 任务取消
     */
    public void cancel() {
        // Only a SENDING task can be canceled. The flag takes effect at the next check, which then
        // calls onTaskCanceled.
        if (state == StoryPublishState.SENDING) isCanceled = true;
    }

    private void onTaskSuccess(StoryDetailDataResponse data) {
        // The server's story id, anonymous name, video and thumbnail replace the local values
        // before listeners see the task.
        if (data != null && data.story != null) {
            this.storyId = data.story.id;
            this.anonymousName = data.story.anonymousName;
            this.video = data.story.videos;
            this.videoThumb = data.story.videosImg;
        }
        this.state = StoryPublishState.SUCCESS;
        // The task is removed from the shared list before the broadcast, so listeners see the list
        // without this task.
        sPublishTaskList.remove(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("story_task", this);
        EventBus.publish("publish_story_success", bundle);
    }

    private void onTaskFailure(String tips) {
        this.state = StoryPublishState.FAILURE;
        sPublishTaskList.remove(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("story_task", this);
        EventBus.publish("publish_story_failure", bundle);
        // Failure is the only outcome that also shows its tip text to the user as a toast.
        ToastUtils.showText(AppContextHolder.getContext(), tips);
    }

    private void onTaskCanceled() {
        this.state = StoryPublishState.CANCELED;
        sPublishTaskList.remove(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("story_task", this);
        EventBus.publish("publish_story_canceled", bundle);
    }

}
