/*
 * Uploads image and video files to BS2 storage buckets and records the download URL each upload
 * will have. The constructor writes app version and device id into the static ConfigAppInfo and
 * builds a TransferManager. That manager asks TokenCredentials for a session token by calling the
 * app server. The keyed upload methods set `url`, build a PutObjectRequest and store the returned
 * Upload. cancelUpload keeps the persistable state, and UploadCompletionListener clears both
 * fields when a transfer completes.
 */
package com.belnevik.danjuan.core.cloud;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.belnevik.danjuan.api.request.ApiUrl;
import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.cloudbs2.CloudUploadTokenRequest;
import com.belnevik.danjuan.api.response.base.ApiResponse;
import com.belnevik.danjuan.api.response.cloudbs2.CloudBs2TokenDataResponse;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.DeviceUtils;
import com.belnevik.danjuan.util.FileUtils;
import com.belnevik.danjuan.util.ToastUtils;
import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2ServiceException;
import com.yy.yycloud.bs2.auth.BS2SessionCredentials;
import com.yy.yycloud.bs2.conf.ConfigAppInfo;
import com.yy.yycloud.bs2.dns.SmartDnsResolver;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.ProgressListener;
import com.yy.yycloud.bs2.model.PutObjectRequest;
import com.yy.yycloud.bs2.transfer.PersistableUpload;
import com.yy.yycloud.bs2.transfer.TransferManager;
import com.yy.yycloud.bs2.transfer.Upload;

import java.io.File;
import java.io.IOException;

public class CloudUploader {
    /**
     * One manager per instance, shared by every image and video upload started from it.
     */
    private TransferManager transferManager;
    /**
     * Set by the keyed upload methods before the transfer starts, so it holds the latest requested
     * address even while that upload is running or after it fails.
     */
    private String url;
    /**
     * Package-private so UploadCompletionListener can clear it after completion; each new upload
     * overwrites it.
     */
    Upload upload;
    PersistableUpload persistableUpload;
    private static String imageUrl(final String key) {
        return "http://"+ApiUrl.getHost()+"/bs2dl/dankeimage/"+key;
    }

    private static String videoUrl(final String key) {
        return "http://"+ApiUrl.getHost()+"/bs2dl/dankevideo/"+key;
    }

    /**
     * ConfigAppInfo setters are static, so each new instance rewrites the same app-wide values.
     */
    public CloudUploader() {
        Context context = AppContextHolder.getContext();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String appVersion = packageInfo.versionName;
        String deviceId = DeviceUtils.getDeviceIdOrEmpty(context);
        ConfigAppInfo.setAppId("YOUR_APP_ID");
        ConfigAppInfo.setAppVersion(appVersion);
        ConfigAppInfo.setDeviceId(deviceId);
        ConfigAppInfo.setNetworkType(2);
        // The manager calls TokenCredentials for a session token when it needs one.
        transferManager = new TransferManager(new TokenCredentials(), new SmartDnsResolver());
    }

    /**
     * Fetches the upload session token synchronously from the app server.
     */
    private static class TokenCredentials implements BS2SessionCredentials {

        @Override
        public String getSessionToken(String bucketName, String keyName, String method) throws BS2ServiceException, BS2ClientException {
            CloudUploadTokenRequest tokenRequest = new CloudUploadTokenRequest();
            tokenRequest.bucket = bucketName;
            tokenRequest.key = keyName;
            tokenRequest.setCallback(new ApiCallback<CloudBs2TokenDataResponse>() {
                @Override
                public void onSuccess(ApiRequest<CloudBs2TokenDataResponse> request, CloudBs2TokenDataResponse response) {

                }

                @Override
                public void onError(int responseCode, String reponseBody) {

                }
            });
            tokenRequest.execute();
            ApiResponse<CloudBs2TokenDataResponse> apiResponse = tokenRequest.getResponse();
            if(apiResponse == null || !apiResponse.isSuccess())
                throw new BS2ServiceException("get session token failed , token server statuscode :");
            else {
                return apiResponse.getData().token;
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public Upload getUpload() {
        return upload;
    }

    /**
     * The null check comes first so length() and exists() are never called on null. A missing file
     * reports length 0 and is rejected here too; each rejection shows the path in a three-second
     * toast.
     */
    private boolean isFileValid(final File file) {
        if(file == null || file.length() <=0 || !file.exists()) {
            ToastUtils.showWithDuration(AppContextHolder.getContext(),"不能读取文件："+(file == null ? "" : file.getPath()),3000);
            return false;
        } else {
            return true;
        }
    }

    /**
     * The key is the MD5 of the file contents, so identical files get the same key and URL.
     */
    public void uploadImage(final File file, final  ProgressListener progressListener) {
        if(!isFileValid(file)) {
            // An unreadable file is reported as a canceled transfer with 0 bytes, while an empty
            // hash below counts as a failure; the listener is optional in both cases.
            if(progressListener !=null)progressListener.progressChanged(new ProgressEvent(ProgressEventType.TRANSFER_CANCELED_EVENT,0));
            return;
        }
        String hash = FileUtils.computeMd5(file);
        if(TextUtils.isEmpty(hash)) {
            if(progressListener !=null)progressListener.progressChanged(new ProgressEvent(ProgressEventType.TRANSFER_FAILED_EVENT,0));
            return;
        }
        uploadImage(file, hash, progressListener);
    }

    /**
     * Returns silently on an invalid file; no event reaches the listener from this overload.
     */
    public void uploadImage(File file,String key,ProgressListener progressListener) {
        if(!isFileValid(file)) return;
        url = imageUrl(key);
        String mimeType = null ;
        try {
            mimeType = FileUtils.getMimeType(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        PutObjectRequest putObjectRequest = new PutObjectRequest();

        // Content type is only set when a mime type was found; if lookup threw, mimeType stays null
        // and no content type is sent.
        if(mimeType !=null) {
            putObjectRequest
                    .withBucketName("dankeimage")
                    .withKeyName(key).withSize(file.length())
                    .withFile(file)
                    .withContentType(mimeType)
                    .withProgressListener(progressListener)
                    .setRetryTimes(5);
        } else {
            putObjectRequest
                    .withBucketName("dankeimage")
                    .withKeyName(key).withSize(file.length())
                    .withFile(file)
                    .withProgressListener(progressListener)
                    .setRetryTimes(5);
        }
        // Only image requests set force-once upload; video requests keep the library default.
        putObjectRequest.setForceOnceUpload(true);
        // Cancel state from an earlier transfer no longer applies to the new one.
        persistableUpload=null;
        // The handle is kept so getUpload and cancelUpload act on the latest transfer.
        upload = transferManager.upload(putObjectRequest);
    }

    /**
     * Unlike uploadImage, an invalid file returns without sending any event to the listener.
     */
    public void uploadVideo(File file,ProgressListener progressListener) {
        if(!isFileValid(file)) return;
        String hash = FileUtils.computeMd5(file);
        if(TextUtils.isEmpty(hash)) {
            if(progressListener !=null)progressListener.progressChanged(new ProgressEvent(ProgressEventType.TRANSFER_FAILED_EVENT,0));
            return;
        }
        // Unlike images, the video key keeps the file extension, e.g. "<md5>.mp4"; a failed hash
        // is reported as a failure event.
        uploadVideo(file, hash+'.'+FileUtils.getFileExtension(file.getPath()),progressListener);
    }

    /**
     * Same steps as the keyed image upload, but with the dankevideo bucket and URL path.
     */
    public void uploadVideo(File file,String key,ProgressListener progressListener) {
        if(!isFileValid(file)) return;
        url = videoUrl(key);
        String mimeType  = null ;
        try {
            mimeType = FileUtils.getMimeType(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        PutObjectRequest putObjectRequest = new PutObjectRequest();
        if(mimeType !=null) {
            putObjectRequest
                    .withBucketName("dankevideo")
                    .withKeyName(key).withSize(file.length())
                    .withFile(file)
                    .withContentType(mimeType)
                    .withProgressListener(progressListener).setRetryTimes(5);
        } else {
            putObjectRequest
                    .withBucketName("dankevideo")
                    .withKeyName(key).withSize(file.length())
                    .withFile(file).withProgressListener(progressListener)
                    .setRetryTimes(5);
        }
        persistableUpload=null;
        upload = transferManager.upload(putObjectRequest);

    }

    /**
     * Does nothing if no upload was started or completion already cleared it; otherwise it stores
     * the state returned by cancel().
     */
    public void cancelUpload() {
        if(upload !=null)persistableUpload = upload.cancel();
    }
}
