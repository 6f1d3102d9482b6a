/*
 * Keeps a local cache of splash ads. requestAdList fetches the list from the server and hands it
 * to cacheSplashAds, which on an io thread turns each AdInfo into a SplashAdInfoLite, saves that
 * list as JSON in the "SplashAd" preferences under "ad", and then downloads each image through
 * Glide into a folder on external storage. getCachedSplashAd reads the JSON back, picks at random
 * one ad whose time window contains now, and rewrites the cache without any ad whose window has
 * ended. The static handles hold the in-flight request and subscriptions, so a newer call or
 * cancelAll can stop older work.
 */
package com.belnevik.danjuan.core.business.splash;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.google.gson.reflect.TypeToken;
import com.belnevik.danjuan.api.request.ad.AdListRequest;
import com.belnevik.danjuan.api.request.ad.AdStatClickRequest;
import com.belnevik.danjuan.api.request.ad.AdStatLoadRequest;
import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.base.Cancelable;
import com.belnevik.danjuan.api.response.ad.AdListResponse;
import com.belnevik.danjuan.model.entity.AdInfo;
import com.belnevik.danjuan.util.AppContextHolder;
import com.belnevik.danjuan.util.FileUtils;
import com.belnevik.danjuan.util.GsonUtils;

import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * 开屏广告管理器
 */

public class SplashAdManager {

    /**
     * 缓存操作句柄
     */
    private static Disposable cacheSubscription, adSubscription;

    /**
     * Latest ad list request, set by requestAdList and cleared by cancelAll.
     */
    private static Cancelable adListRequest;

    /**
     * Each handle is cancelled or disposed and then set to null, so calling this again, or before
     * anything has started, does nothing.
     */
    public static void cancelAll() {
        if (adListRequest != null) {
            adListRequest.cancel();
            adListRequest = null;
        }
        if (adSubscription != null) {
            adSubscription.dispose();
            adSubscription = null;
        }
        if (cacheSubscription != null) {
            cacheSubscription.dispose();
            cacheSubscription = null;
        }
    }


    public static void requestAdList() {
        // The old request is cancelled but the field keeps pointing at it until the new request is
        // stored below.
        if (adListRequest != null) {
            adListRequest.cancel();
        }
        // This local variable shadows the static field, which is why the assignment after
        // executeAsync names the field through the class.
        AdListRequest adListRequest = new AdListRequest();
        adListRequest.category = 1;
        adListRequest.total = 1;
        adListRequest.setCallback(new ApiCallback<AdListResponse>() {
            @Override
            public void onSuccess(ApiRequest<AdListResponse> request, AdListResponse response) {
                // Passes response.ads through unchanged. A null or empty list there wipes the
                // cached ads.
                cacheSplashAds(response.ads);
            }

            // On failure nothing is done, so any ads cached earlier stay in use.
            @Override
            public void onError(int errorCode, String desc) {
            }
        });
        adListRequest.executeAsync();
        SplashAdManager.adListRequest = adListRequest;
    }


    /**
     * Sends an AdStatLoadRequest for the id with no callback attached. The caller gets only the
     * handle for cancelling it, never a response.
     */
    public static Cancelable requestAdDetail(Long adId) {
        AdStatLoadRequest request = new AdStatLoadRequest();
        request.id = adId;
        request.executeAsync();
        return request;
    }

    /**
     * Same pattern as requestAdDetail but with an AdStatClickRequest. Any response is ignored.
     */
    public static Cancelable requestAdSummary(Long adId) {
        AdStatClickRequest request = new AdStatClickRequest();
        request.id = adId;
        request.executeAsync();
        return request;
    }


    /**
     * 获取缓存的广告
     *
     * @return 随机缓存的开屏广告
     */
    public static AdInfo.SplashAdInfoLite getCachedSplashAd() {
        //S 1 读取广告的缓存
        String cachedAdInfoLiteListJson = AppContextHolder.getContext().getSharedPreferences("SplashAd", Context.MODE_PRIVATE).getString("ad", null);
        // Returns null when nothing has been saved, or after cacheSplashAds removed the key,
        // without trying to parse.
        if (TextUtils.isEmpty(cachedAdInfoLiteListJson)) {
            return null;
        }
        //E 1 读取广告的缓存

        try {
            //S 2 解析json字符串为广告对象
            List<AdInfo.SplashAdInfoLite> cachedAdInfoLiteList = GsonUtils.gson.fromJson(cachedAdInfoLiteListJson,
                    new TypeToken<List<AdInfo.SplashAdInfoLite>>() {}.getType());
            //E 2 解析json字符串为广告对象

            //S 3 没有缓存时判断
            if (cachedAdInfoLiteList == null || cachedAdInfoLiteList.size() == 0) {
                // Also returns null when the stored JSON parses to null or to an empty list.
                return null;
            }
            //E 3 没有缓存时判断

            //S 4 未过期广告的集合
            List<AdInfo.SplashAdInfoLite> candidateCachedAdInfoLiteList = new ArrayList<>();
            //E 4 未过期广告的集合

            //S 5 露出广告的集合
            List<AdInfo.SplashAdInfoLite> displayCandidateCachedAdInfoLiteList = new ArrayList<>();
            //E 5 露出广告的集合

            //S 6 获取系统时间
            long curTimeStamp = System.currentTimeMillis();
            //E 6 获取系统时间

            //S 7 遍历所有广告1
            for (AdInfo.SplashAdInfoLite cachedAdInfoLite : cachedAdInfoLiteList) {
                //S 8 获取广告的开始和结束时间
                long[] displayTimeRange = cachedAdInfoLite.getTime();
                //E 8 获取广告的开始和结束时间

                //S 9 当前广告在露出时间内
                if (curTimeStamp >= displayTimeRange[0] && curTimeStamp <= displayTimeRange[1]) {
                    // The window [time[0], time[1]] is inclusive at both ends. An ad inside it can
                    // be shown and is kept. An ad that has not started yet fails the first test
                    // but passes the else-if (now < time[0]), so it is kept but not shown. An ad
                    // past its end is dropped. For example, with time {1000, 2000}, now 1500 shows
                    // and keeps it, now 500 only keeps it, and now 2500 drops it.
                    displayCandidateCachedAdInfoLiteList.add(cachedAdInfoLite);
                    candidateCachedAdInfoLiteList.add(cachedAdInfoLite);
                } else if (curTimeStamp <= displayTimeRange[1]) {
                    //S 10 当前广告在结束时间前
                    candidateCachedAdInfoLiteList.add(cachedAdInfoLite);
                    //E 10 当前广告在结束时间前
                }
                //E 9 当前广告在露出时间内
            }
            //E 7 遍历所有广告1

            //S 11 缓存的广告大小
            if (candidateCachedAdInfoLiteList.size() != cachedAdInfoLiteList.size()) {
                //S 12 刷新缓存广告
                cacheSubscription = Single.just(candidateCachedAdInfoLiteList)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new BiConsumer<List<AdInfo.SplashAdInfoLite>, Throwable>() {
                            // Runs only when at least one ad was dropped, because only then do the
                            // list sizes differ. It writes the kept list back on an io thread, so
                            // the ad this method returns does not wait for the write.
                            @Override
                            public void accept(List<AdInfo.SplashAdInfoLite> adInfoLites, Throwable throwable) throws Exception {
                                if (throwable != null) {
                                    throwable.printStackTrace();
                                } else {
                                    AppContextHolder.getContext().getSharedPreferences("SplashAd", Context.MODE_PRIVATE)
                                            .edit()
                                            .putString("ad", GsonUtils.gson.toJson(adInfoLites))
                                            .apply();
                                }
                            }
                        });
                //E 12 刷新缓存广告
            }
            //E 11 缓存的广告大小

            //S 13 露出的开机广告
            int displayCandidateCount = displayCandidateCachedAdInfoLiteList.size();
            // If no ad is inside its window, execution falls through to the final return null,
            // even when ads that start later remain cached.
            if (displayCandidateCount > 0) {
                //S 14 只有一个时
                if (displayCandidateCount == 1) {
                    // A single candidate is returned without using Random. With n > 1, nextInt(n)
                    // gives an index from 0 to n−1, so 3 candidates give 0, 1 or 2 with equal
                    // chance. The count variable is reused to hold that index.
                    return displayCandidateCachedAdInfoLiteList.get(0);
                    //E 14 只有一个时
                } else {
                    //S 15 每次随机展示一张
                    displayCandidateCount = new Random().nextInt(displayCandidateCount);
                    //E 15 每次随机展示一张
                    return displayCandidateCachedAdInfoLiteList.get(displayCandidateCount);
                }
            }
            //E 13 露出的开机广告
        } catch (Exception e) {
            // Any failure while parsing or checking windows, such as a time array with fewer than
            // two entries, is printed here and leads to a null return.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 缓存广告列表并下载广告图片
     */
    public static void cacheSplashAds(List<AdInfo> ads) {
        //S 1 取消上一次缓存操作
        if (adSubscription != null) {
            // Disposing stops the save and downloads of a previous list before a new one starts.
            // For a null or empty list, the stored key is removed instead, so getCachedSplashAd
            // returns null until new ads arrive.
            adSubscription.dispose();
        }
        //E 1 取消上一次缓存操作
        //S 2 没有可用的广告
        if (ads == null || ads.size() == 0) {
            //S 3 移除原有的广告集合
            AppContextHolder.getContext().getSharedPreferences("SplashAd", Context.MODE_PRIVATE)
                    .edit()
                    .remove("ad")
                    .apply();
            //E 3 移除原有的广告集合
        } else {
            //E 2 没有可用的广告
            adSubscription = Single
                    .just(ads)
                    .subscribeOn(Schedulers.io())//异步线程下载广告图
                    .map(new Function<List<AdInfo>, List<AdInfo.SplashAdInfoLite>>() {
                        // Runs on the io thread. The JSON is saved here, before any image is
                        // downloaded, so getCachedSplashAd can return an ad whose image file is
                        // not yet on disk.
                        @Override
                        public List<AdInfo.SplashAdInfoLite> apply(@NonNull List<AdInfo> adInfos) throws Exception {
                            //S 4 存放广告
                            List<AdInfo.SplashAdInfoLite> liteList = new LinkedList<>();
                            //E 4 存放广告
                            //S 5 遍历广告
                            for (AdInfo item : adInfos) {
                                // The cached list keeps the server's order. Each entry comes from
                                // getSplashAdInfoLite, and an exception thrown there reaches the
                                // subscriber as the throwable.
                                liteList.add(item.getSplashAdInfoLite());
                            }
                            //E 5 遍历广告
                            //S 6 保存广告列表到本地
                            AppContextHolder.getContext().getSharedPreferences("SplashAd", Context.MODE_PRIVATE).edit()
                                    .putString("ad", GsonUtils.gson.toJson(liteList))
                                    .apply();
                            //E 6 保存广告列表到本地

                            return liteList;
                        }
                    })
                    .subscribe(new BiConsumer<List<AdInfo.SplashAdInfoLite>, Throwable>() {
                        // There is no observeOn, so this also runs on the io thread, which keeps
                        // the blocking target.get() calls off the caller's thread.
                        @Override
                        public void accept(List<AdInfo.SplashAdInfoLite> adInfoLites, Throwable throwable) throws Exception {
                            //S 7 异常情况
                            if (throwable != null) {
                                throwable.printStackTrace();
                                //E 7 异常情况
                            } else if (AppContextHolder.getContext() != null) {
                                //S 8 定义广告的存放路径
                                String adImgRootPath = Environment.getExternalStorageDirectory() + "/danjuan/ad/splash/";
                                //E 8 定义广告的存放路径

                                //S 9 文件夹
                                File adImgRootFolder = new File(adImgRootPath);
                                //E 9 文件夹

                                //S 10 不存在
                                if (!adImgRootFolder.exists()) {
                                    adImgRootFolder.mkdirs();
                                    //E 10 不存在
                                } else if (!adImgRootFolder.isDirectory()) {//S 11 存在文件不是文件夹
                                    // A plain file with the folder's name is deleted and a folder
                                    // is made in its place, so the copies below have a directory
                                    // to go into.
                                    adImgRootFolder.delete();
                                    adImgRootFolder.mkdirs();
                                }
                                //E 11 存在文件不是文件夹

                                //S 12 遍历图片保存
                                for (AdInfo.SplashAdInfoLite item : adInfoLites) {

                                    //S 13 上下文不为空时
                                    if (AppContextHolder.getContext() != null) {
                                        // The context is checked again for each ad. If it becomes
                                        // null partway through, the loop breaks and the remaining
                                        // images are skipped. downloadOnly at SIZE_ORIGINAL asks
                                        // for the image file without resizing.
                                        FutureTarget<File> target = Glide.with(AppContextHolder.getContext()).load(item.imgUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                                        // target.get() blocks until the download ends or fails.
                                        // The catch is per image, so one failed URL does not stop
                                        // the others.
                                        try {
                                        //S 14 获取下载的图片文件
                                        File srcFile = target.get();
                                        //E 14 获取下载的图片文件


                                        //S 15 保存到指定目录
                                        File destFile = new File(adImgRootPath + item.imgName);
                                        // The destination name comes from imgName. The copy
                                        // happens only if the resolved path stays inside the
                                        // folder and no file with that name exists yet. For
                                        // example, "../x.png" resolves outside the folder and is
                                        // skipped, and an existing file is never replaced.
                                        if (isInsideFolder(adImgRootFolder, destFile) && !destFile.exists()) {
                                            FileUtils.copyFile(destFile, srcFile);
                                        }
                                        //E 15 保存到指定目录
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            // clear() runs in finally, so Glide's hold on the
                                            // target is released whether the copy worked or threw.
                                            target.clear();
                                        }

                                        //E 13 上下文不为空时
                                    } else {
                                        // Ends the whole download loop, not just this item.
                                        break;
                                    }

                                    //E 12 遍历图片保存
                                }


                            }
                        }
                    });
        }
    }

    /**
     * Canonical paths resolve ".." and links before comparing. The appended separator stops a
     * sibling such as ".../splash2/a.png" from matching the folder ".../splash". An IOException
     * from getCanonicalPath reaches the per-image catch, and that image is skipped.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(folderPath);
    }
}
