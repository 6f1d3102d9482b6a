/*
 * Static helpers for story feeds: they merge pending local publish tasks into fetched story lists,
 * turn tasks into placeholder story details, patch comment and light lists in a cached detail,
 * delete posted or pending stories, and query or change story visibility settings. Most network
 * methods build a request, attach an ApiCallback that forwards success or error to the caller's
 * Callback when it is non-null, then call executeAsync. The list from
 * StoryPublishTask.getPublishTaskList() is shared state: insertPendingStories reads it and
 * deleteStory removes from it. deleteStory, setUserStoryBlock and checkWorldNew also publish
 * EventBus events or set an account flag.
 */
package com.belnevik.danjuan.core.business.story;

import android.os.Bundle;

import com.belnevik.danjuan.api.request.base.ApiCallback;
import com.belnevik.danjuan.api.request.base.ApiRequest;
import com.belnevik.danjuan.api.request.story.StoryUserBlockApiRequest;
import com.belnevik.danjuan.api.request.story.StoryUserSettingQueryRequest;
import com.belnevik.danjuan.api.request.story.StoryUserSettingUpdateRequest;
import com.belnevik.danjuan.api.request.story.DeleteStoryRequest;
import com.belnevik.danjuan.api.request.story.StoryDetailRequest;
import com.belnevik.danjuan.api.request.story.StoryListRequest;
import com.belnevik.danjuan.api.request.story.StoryListSettingUserRequest;
import com.belnevik.danjuan.api.request.story.StoryWorldNewRequest;
import com.belnevik.danjuan.api.response.base.DataResponse;
import com.belnevik.danjuan.api.response.story.SettingUserDataResponse;
import com.belnevik.danjuan.api.response.story.StoryDetailDataResponse;
import com.belnevik.danjuan.api.response.story.StoryListDataResponse;
import com.belnevik.danjuan.api.response.story.StoryWorldNewDataResponse;
import com.belnevik.danjuan.api.response.user.UserRelaListDataResponse;
import com.belnevik.danjuan.core.account.AccountFacade;
import com.belnevik.danjuan.core.callback.Callback;
import com.belnevik.danjuan.core.event.EventBus;
import com.belnevik.danjuan.model.entity.Comment;
import com.belnevik.danjuan.model.entity.Light;
import com.belnevik.danjuan.model.entity.Story;
import com.belnevik.danjuan.model.entity.User;
import com.belnevik.danjuan.model.enumtype.StoryListSettingUserOps;
import com.belnevik.danjuan.model.enumtype.StoryListSettingUserType;
import com.belnevik.danjuan.model.enumtype.StoryVisibleType;

import java.util.ArrayList;
import java.util.List;

public class StoryManager {

	/**
	 * Mutates stories in place; nothing happens without a logged-in user or with no tasks. The
	 * type filter skips FRIEND and ONLY_SELF tasks for type 1, ONLY_SELF for type 2, and
	 * everything but EVERYONE for types 3, 4 and 5; any other type keeps every task. Tasks are
	 * handled in list order, so each insertion shifts the positions later tasks search.
	 */
	public static void insertPendingStories(List<StoryDetailDataResponse> stories, int type) {
		User user = AccountFacade.getUser();
		List<StoryPublishTask> tasks = StoryPublishTask.getPublishTaskList();
		if (user != null && stories!=null && tasks!=null && tasks.size()>0) {
			// One clone per call is shared as the author of every placeholder built below.
			User newUser = user.clone();
			for (StoryPublishTask task : tasks) {
				if (type==1){
					if (task.authorityType==StoryVisibleType.FRIEND || task.authorityType==StoryVisibleType.ONLY_SELF){
						continue;
					}
				} else if (type==2) {
					if (task.authorityType==StoryVisibleType.ONLY_SELF){
						continue;
					}
				}else if (type==3||type==4||type==5) {
					if ( task.authorityType!=StoryVisibleType.EVERYONE){
						continue;
					}
				}
				// Built before the position search, so it is discarded when a duplicate timestamp
				// turns up.
				StoryDetailDataResponse storyIt = buildStoryFromTask(newUser, task);
				boolean exist = false;
				int i=0;
				for (; i < stories.size(); i++) {
					StoryDetailDataResponse s = stories.get(i);
					// Null entries and stories without a createAt are passed over and never chosen
					// as the insert position.
					if (s==null || s.story==null || s.story.createAt == null) {
						continue;
					}
					// Skips stories newer than the task. Example with createAt values [500, 300,
					// 100] and task time 400: 500 is skipped, 300 stops the loop at i=1, and the
					// task lands between 500 and 300, keeping a newest-first order.
					if (task.createTime < s.story.createAt) {
						continue;
					}
					// A story with the exact same timestamp counts as the task already being
					// shown, from the server or an earlier insertion, so it is not added twice.
					if (s.story.createAt.equals(task.createTime)) {
						exist = true;
						break;
					}
					// First story at or below the task time; i is its index.
					break;
				}
				// no older story found: the pending story goes to the top
				if (i >= stories.size()) {
					i = 0;
				}
				if(!exist) {
					stories.add(i,storyIt);
				}
			}
		}
	}

	/**
	 * Fills a Story from the task with zeroed comment and light counters and no comment or light
	 * flags. task.state, task.type and task.authorityType must be non-null because ordinal() and
	 * getCode() are called on them.
	 */
	private static StoryDetailDataResponse buildStoryFromTask(User user, StoryPublishTask task) {
		StoryDetailDataResponse storyDetail = new StoryDetailDataResponse();
		Story story = new Story();
		storyDetail.story = story;
		storyDetail.user = user;
		storyDetail.hadComment = false;
		storyDetail.hadLight = false;
		storyDetail.commentCount = 0;
		storyDetail.lightCount = 0;

		// A task that already has a server storyId uses it; otherwise the task's own id stands in.
		story.id = task.storyId != null ? task.storyId : task.id;
		story.userId = user.id;
		// Stores the enum's ordinal, so the status number depends on the declaration order of the
		// task state enum.
		story.status = task.state.ordinal();
		story.content = task.content;
		story.lat = task.latitude;
		story.lng = task.longitude;
		story.cityId = task.cityId;
		story.cityName = task.cityName;
		story.type = task.type.getCode();
		story.subType = task.subType;
		// Joins image URLs with commas, e.g. ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg"; a null or
		// empty list leaves story.images unset.
		if(task.images!=null && task.images.size()>0){
			StringBuilder images = new StringBuilder();
			for (String url : task.images) {
				if(images.length()>0)
					images.append(",");
				images.append(url);
			}
			story.images = images.toString();
		}
		story.videos = task.video;
		story.videosImg = task.videoThumb;
		story.linkUrl = task.linkUrl;
		story.schoolId = task.schoolId;
		// School name comes from the user, while schoolId comes from the task.
		story.schoolName = user.school;
		story.createAt = task.createTime;
		story.address = task.address;
		story.poi = task.poi;
		story.authType = task.authorityType.getCode();
		// Booleans become 1 or 0 for the numeric story fields.
		story.beCmtShow = task.beCommentShow?1:0;
		story.anonymous = task.anonymous?1:0;
		story.anonymousName = task.anonymousName;
		// topicId stays null when the task has no topic.
		story.topicId = task.topic!=null?task.topic.id:null;
		storyDetail.topic = task.topic;
		return storyDetail;
	}

	/**
	 * 获取好友故事信息
	 */
	public static void fetchFriendStoryList(Long timestamp, final Callback<StoryListDataResponse> callback) {
		StoryListRequest request = new StoryListRequest();
		request.type = 1;
		request.timestamp = timestamp;
		// Page size is fixed at 10 here, unlike fetchUserStoryList and fetchLatestStoryList, which
		// take it from the caller.
		request.pageSize = 10;
		requestStoryList(request, callback);
	}

	/**
	 * 获取校园故事信息
	 */
	public static void fetchSchoolStoryList(Long schoolId, Long timestamp,final Callback<StoryListDataResponse> callback ) {
		StoryListRequest request = new StoryListRequest();
		request.type = 2;
		request.schoolId = schoolId;
		request.timestamp = timestamp;
		request.pageSize = 10;
		requestStoryList(request, callback);
	}

	/**
	 * 热门推荐
	 * @param timestamp 时间戳
	 */
	public static void fetchRecommendStoryList(Long timestamp, final Callback<StoryListDataResponse> callback) {
		StoryListRequest request = new StoryListRequest();
		request.type = 7;
		request.timestamp = timestamp;
		request.pageSize = 10;
		requestStoryList(request, callback);
	}
	/**
	 * 个人故事
	 */
	public static void fetchUserStoryList(Long uid, Long timestamp, int pageSize, final Callback<StoryListDataResponse> callback) {
		StoryListRequest request = new StoryListRequest();
		request.type = 4;
		request.uid = uid;
		request.timestamp = timestamp;
		request.pageSize = pageSize;
		requestStoryList(request, callback);
	}

	/**
	 * 最新故事
	 */
	public static void fetchLatestStoryList(Long timestamp,int pageSize, final Callback<StoryListDataResponse> callback) {
		StoryListRequest request = new StoryListRequest();
		request.type = 5;
		request.timestamp = timestamp;
		request.pageSize = pageSize;
		requestStoryList(request, callback);
	}

	/**
	 * Shared by the five list fetchers; with a null callback the request still runs and its result
	 * is dropped.
	 */
	private static void requestStoryList(StoryListRequest request, final Callback<StoryListDataResponse> callback) {
		request.setCallback(new ApiCallback<StoryListDataResponse>() {
			@Override
			public void onSuccess(ApiRequest<StoryListDataResponse> dataResponseApiRequest, StoryListDataResponse storyListDataResponse) {
				if (callback != null) {
					callback.onSuccess(storyListDataResponse);
				}
			}

			@Override
			public void onError(int i, String s) {
				if (callback != null) {
					callback.onError(i, s);
				}
			}
		});
		request.executeAsync();
	}

	/**
	 * Same forwarding pattern as requestStoryList, for a single story.
	 */
	public static void fetchStoryDetail(Long storyId, final Callback<StoryDetailDataResponse> callback) {
		StoryDetailRequest request = new StoryDetailRequest();
		request.storyId = storyId;
		request.setCallback(new ApiCallback<StoryDetailDataResponse>() {
			@Override
			public void onSuccess(ApiRequest<StoryDetailDataResponse> storyDetailDataResponseApiRequest, StoryDetailDataResponse storyDetailDataResponse) {
				if (callback != null) {
					callback.onSuccess(storyDetailDataResponse);
				}
			}

			@Override
			public void onError(int i, String s) {
				if (callback != null) {
					callback.onError(i, s);
				}
			}
		});
		request.executeAsync();
	}

	public static void addComment(StoryDetailDataResponse storyDetail, Comment comment) {
		// storyDetail.story.id must be non-null, since equals is called on it; a comment whose rid
		// names another story is ignored.
		if (storyDetail==null||storyDetail.story==null||comment==null||!storyDetail.story.id.equals(comment.rid)) {
			return;
		}
		if (storyDetail.comments == null){
			storyDetail.comments = new ArrayList<Comment>();
		}
		boolean exist = false;
		// A comment whose id is already in the list is not added again, so commentCount rises only
		// for new entries.
		for (Comment commentIt : storyDetail.comments) {
			if(commentIt.id == comment.id){
				exist = true;
				break;
			}
		}
		if (!exist){
			storyDetail.comments.add(comment);
			storyDetail.commentCount++;
		}
	}

	public static void addLight(StoryDetailDataResponse storyDetail, Light light) {
		// Same guards as addComment, matching light.rid against the story id.
		if (storyDetail==null||storyDetail.story==null||light==null||!storyDetail.story.id.equals(light.rid)) {
			return;
		}
		if (storyDetail.lights == null){
			storyDetail.lights = new ArrayList<Light>();
		}
		boolean exist = false;
		for (Light lightIt : storyDetail.lights) {
			if (lightIt.id == light.id) {
				exist = true;
				break;
			}
		}
		if (!exist) {
			storyDetail.lights.add(light);
			storyDetail.lightCount++;
		}
	}

	/**
	 * Removes only the first light whose user id equals uid and decrements lightCount once; lights
	 * with no user are never matched.
	 */
	public static void removeLight(StoryDetailDataResponse storyDetail, Long uid) {
		if (storyDetail==null|| storyDetail.story==null||uid==null || storyDetail.lights==null || storyDetail.lights.size()<=0)
			return;

		for (Light light : storyDetail.lights) {
			if (light.user!=null && uid.equals(light.user.id)) {
				storyDetail.lights.remove(light);
				storyDetail.lightCount--;
				// Leaving the loop right after remove is needed, because continuing a for-each
				// over an ArrayList after modifying it throws ConcurrentModificationException.
				break;
			}
		}
	}

	/**
	 * A null storyId does nothing and never calls the callback. storyId may be a task's local id
	 * or a server story id, and the matching task decides whether a server call is needed.
	 */
	public static void deleteStory(Long storyId, final Callback<DataResponse> callback) {
		if (storyId != null) {
			final StoryPublishTask publishTask;
			final List<StoryPublishTask> publishTasks = StoryPublishTask.getPublishTaskList();
			boolean dataExists = false;
			boolean isUnPosted = false;
			if (publishTasks != null && publishTasks.size() > 0) {
				StoryPublishTask t = null;
				for (StoryPublishTask task : publishTasks) {
					if (storyId.equals(task.id)) {
						dataExists = true;
						// A task still sending is cancelled and dropped; the story never reached
						// the server, so only the local event is sent.
						if (task.state == StoryPublishTask.StoryPublishState.SENDING) {
							task.cancel();
							publishTasks.remove(task);
							isUnPosted = true;
							break;
						}
						// A failed task is dropped locally without any request.
						if (task.state == StoryPublishTask.StoryPublishState.FAILURE) {
							publishTasks.remove(task);
							isUnPosted = true;
							break;
						}
						if (task.state == StoryPublishTask.StoryPublishState.SUCCESS) {
							t = task;
							// A published task's local id is swapped for its server id. Example:
							// task.id -3 with storyId 812 sends a delete for 812, and on success
							// the event carries story_task_id -3 and story_id 812.
							storyId = task.storyId;
							break;
						}
					} else if (task.storyId != null && storyId.equals(task.storyId)) {
						dataExists = true;
						t = task;
						break;
					}
				}
				publishTask = t;
			} else {
				publishTask = null;
			}
			// A negative id with no matching task is treated as local-only and deleted without a
			// request.
			if (storyId < 0 && !dataExists) {
				isUnPosted = true;
			}
			if (isUnPosted) {
				// Local deletes report success with a null response right away.
				Bundle data = new Bundle();
				data.putLong("story_id", storyId);
				EventBus.publish("story_deleted", data);
				if (callback != null)
					callback.onSuccess(null);
			} else {
				DeleteStoryRequest request = new DeleteStoryRequest();
				request.storyId = storyId;
				// A final copy is required because storyId is reassigned above, and the anonymous
				// callback can only capture effectively final locals.
				final Long finalStoryId = storyId;
				request.setCallback(new ApiCallback<DataResponse>() {
					@Override
					public void onSuccess(ApiRequest<DataResponse> dataResponseApiRequest, DataResponse dataResponse) {
						Bundle data = new Bundle();
						// The task leaves the shared list only after the server confirms, so a
						// failed request keeps it.
						if (publishTask != null) {
							if (publishTasks != null)
								publishTasks.remove(publishTask);
							data.putLong("story_task_id", publishTask.id);
						}
						data.putLong("story_id", finalStoryId);
						EventBus.publish("story_deleted", data);
						if (callback != null)
							callback.onSuccess(dataResponse);
					}

					@Override
					public void onError(int i, String s) {
						if (callback != null)
							callback.onError(i, s);
					}
				});
				request.executeAsync();
			}
		}
	}

	/**
	 * On success, "block_user_story" is published even when callback is null; errors publish
	 * nothing.
	 */
	public static void setUserStoryBlock(Long ruid, StoryUserBlockApiRequest.BlockType type, StoryUserBlockApiRequest.OpsType ops, final Callback<DataResponse> callback) {
		StoryUserBlockApiRequest request = new StoryUserBlockApiRequest();
		request.type = type;
		request.ruid = ruid;
		request.ops = ops;
		request.setCallback(new ApiCallback<DataResponse>() {
			@Override
			public void onSuccess(ApiRequest<DataResponse> apiRequest, DataResponse dataResponse) {
				EventBus.publish("block_user_story");
				if (callback != null)
					callback.onSuccess(dataResponse);
			}

			@Override
			public void onError(int i, String s) {
				if (callback != null){
					callback.onError(i, s);
				}
			}
		});
		request.executeAsync();
	}

	/**
	 * Plain forwarding of the setting query result.
	 */
	public static void fetchUserStorySetting(Long ruid, final Callback<SettingUserDataResponse> callback) {
		StoryUserSettingQueryRequest request = new StoryUserSettingQueryRequest();
		request.ruid = ruid;
		request.setCallback(new ApiCallback<SettingUserDataResponse>() {
			@Override
			public void onSuccess(ApiRequest<SettingUserDataResponse> apiRequest, SettingUserDataResponse settingUserDataResponse) {
				if(callback!=null)
					callback.onSuccess(settingUserDataResponse);
			}

			@Override
			public void onError(int i, String s) {
				if(callback!=null)
					callback.onError(i,s);
			}
		});
		request.executeAsync();
	}

	public static void checkWorldNew(Long timeStamp, final Callback<StoryWorldNewDataResponse> callback) {
		StoryWorldNewRequest request = new StoryWorldNewRequest();
		request.timeStamp = timeStamp;
		request.setCallback(new ApiCallback<StoryWorldNewDataResponse>() {
			@Override
			public void onSuccess(ApiRequest<StoryWorldNewDataResponse> storyWorldNewDataResponseApiRequest, StoryWorldNewDataResponse storyWorldNewDataResponse) {
				// Boolean.TRUE.equals tolerates a null hasNew. The flag is only ever set to true
				// here and never cleared.
				if (storyWorldNewDataResponse != null && Boolean.TRUE.equals(storyWorldNewDataResponse.hasNew)) {
					AccountFacade.setHasNewStoryForWorld(true);
				}
				if (callback != null) {
					callback.onSuccess(storyWorldNewDataResponse);
				}
			}

			@Override
			public void onError(int i, String s) {
				if (callback != null) {
					callback.onError(i, s);
				}
			}
		});
		request.executeAsync();
	}

	/**
	 * Differs from fetchDoNotSeeWhoList only in the StoryListSettingUserType sent.
	 */
	public static void fetchWhoCannotSeeList(Integer pageIndex, Integer pageSize, final Callback<UserRelaListDataResponse> callback) {
		StoryListSettingUserRequest request = new StoryListSettingUserRequest();
		request.type = StoryListSettingUserType.WHO_CAN_NOT_SEE;
		request.pageIndex = pageIndex;
		request.pageSize = pageSize;
		request.setCallback(new ApiCallback<UserRelaListDataResponse>() {
			@Override
			public void onSuccess(ApiRequest<UserRelaListDataResponse> userRelaListDataResponseApiRequest, UserRelaListDataResponse userRelaListDataResponse) {
				if (callback != null) {
					callback.onSuccess(userRelaListDataResponse);
				}
			}

			@Override
			public void onError(int i, String s) {
				if (callback != null) {
					callback.onError(i, s);
				}
			}
		});
		request.executeAsync();
	}

	/**
	 * Same request as fetchWhoCannotSeeList with the DO_NOT_SEE_WHO type.
	 */
	public static void fetchDoNotSeeWhoList(Integer pageIndex, Integer pageSize, final Callback<UserRelaListDataResponse> callback) {
		StoryListSettingUserRequest request = new StoryListSettingUserRequest();
		request.type = StoryListSettingUserType.DO_NOT_SEE_WHO;
		request.pageIndex = pageIndex;
		request.pageSize = pageSize;
		request.setCallback(new ApiCallback<UserRelaListDataResponse>() {
			@Override
			public void onSuccess(ApiRequest<UserRelaListDataResponse> userRelaListDataResponseApiRequest, UserRelaListDataResponse userRelaListDataResponse) {
				if (callback != null) {
					callback.onSuccess(userRelaListDataResponse);
				}
			}

			@Override
			public void onError(int i, String s) {
				if (callback != null) {
					callback.onError(i, s);
				}
			}
		});
		request.executeAsync();
	}

	/**
	 * The response body is discarded, and success is reported as true. Failures go to onError, so
	 * this code never passes false.
	 */
	public static void updateUserSetting(Long ruid, StoryListSettingUserType type, StoryListSettingUserOps ops, final Callback<Boolean> callback) {
		StoryUserSettingUpdateRequest request =  new StoryUserSettingUpdateRequest();
		request.ruid = ruid;
		request.type = type;
		request.ops = ops;
		request.setCallback(new ApiCallback<DataResponse>() {
			@Override
			public void onSuccess(ApiRequest<DataResponse> dataResponseApiRequest, DataResponse dataResponse) {
				if (callback != null) {
					callback.onSuccess(true);
				}
			}

			@Override
			public void onError(int i, String s) {
				if (callback != null) {
					callback.onError(i, s);
				}
			}
		});
		request.executeAsync();
	}

}
