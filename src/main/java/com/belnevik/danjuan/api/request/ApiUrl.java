/*
 * Maps each server endpoint to its path and builds full request URLs from it. getAbsoluteUrl joins
 * the fixed http scheme, the host returned by getHost and the path. The static debug flag changed
 * by setDebug switches every constant at once to the debug host property.
 */
package com.belnevik.danjuan.api.request;

/**
 * 接口地址. The host of the app server is a setting: the system property "danjuan.host"
 * (host:port; "danjuan.host.debug" for debug builds, falling back to the first), read on every
 * call. It defaults to this machine.
 */
public enum ApiUrl {
    /**
     * Every path below starts with '/', including the static files and the token path at the end,
     * so all of them are resolved against the app host.
     */
    AdList("/ad/list"),
    AdStatClick("/ad/stat/click"),
    AdStatLoad("/ad/stat/load"),
    Address("/common/address"),
    ArticleCommentAdd("/article/comment/add"),
    ArticleCommentList("/article/comment/list"),
    ArticleDetail("/article/detail"),
    ArticleLightAdd("/article/light/add"),
    ArticleLightCancel("/article/light/cancel"),
    ArticleList("/article/list"),
    ArticleRecommend("/article/recommend"),
    ArticleReply("/article/comment/reply"),
    CheckAuth("/user/auth/check"),
    CommentAdd("/comment/add"),
    CommentDelete("/comment/delete"),
    Config("/common/config"),
    DeleteStory("/story/delete"),
    FastLogin("/login/fast"),
    Feedback("/common/feedback"),
    ImToken("/im/token"),
    IntroductionDelete("/user/intro/delete"),
    IntroductionList("/user/intro/list"),
    IntroductionSave("/user/intro/save"),
    InvitationCodeCheck("/user/invite/check"),
    InvitationCodeList("/user/invite/codes"),
    InvitationCodeUsed("/user/invite/used"),
    LightAdd("/light/add"),
    LightDelete("/light/delete"),
    Login("/login"),
    Logout("/logout"),
    MessageUnread("/message/unread"),
    PixelGameBoardDefault("/pixel/board/default"),
    PoiSearch("/lbs/poi/search"),
    PixelGameBuildInfo("/pixel/build/info"),
    PixelGameCreateImage("/pixel/build/image"),
    QRCode("/common/qrcode"),
    ReAuth("/user/auth/review"),
    Register("/register"),
    Report("/common/report"),
    SchoolAdd("/school/add"),
    SchoolDetail("/school/detail"),
    SchoolNearby("/school/nearby"),
    SchoolSearch("/school/search"),
    SignDetail("/sign/detail"),
    SignFriends("/sign/friends"),
    SignHoldCover("/sign/cover/hold"),
    SignQuery("/sign/record"),
    SignRank("/sign/rank"),
    SignRankOfOneUser("/sign/rank/user"),
    StoryCountInfo("/story/count"),
    StoryDetail("/story/detail"),
    StoryList("/story/list"),
    StoryListSettingUser("/story/setting/users"),
    StoryUserSetting("/story/user/setting"),
    StoryWorldNew("/story/world/new"),
    Time("/common/time"),
    ToAuth("/user/auth/apply"),
    ToSign("/sign/sign"),
    TopicAdd("/topic/add"),
    TopicCheckRight("/topic/right"),
    TopicDetail("/topic/detail"),
    TopicJoinList("/topic/joined"),
    TopicList("/topic/list"),
    TopicStoryList("/topic/story/list"),
    UserDetail("/user/detail"),
    UserLbsUpload("/user/lbs"),
    UserNearby("/user/nearby"),
    UserNoteName("/user/relation/remark"),
    UserRelationAdd("/user/relation/op"),
    UserRelationCheck("/user/relation/check"),
    UserRelationInfoChange("/user/relation/changed"),
    UserRelationList("/user/relation/list"),
    UserSearch("/user/search"),
    UserSetting("/user/setting"),
    UserUpdate("/user/update"),
    UserUpdateCheck("/user/update/check"),
    VideoLoadStats("/stats/video/load"),
    VideoPlayStats("/stats/video/play"),
    WriteStory("/story/write"),
    CloudBs2Token("/cloud/bs2/token"),
    StartVideo("/static/start.mp4"),
    AuthExampleVideo("/static/auth_example.mp4"),
    AboutThanks("/static/thanks.html"),
    WeChatAccessToken("/sns/oauth2/access_token");

    private String uri;
    private static final String mScheme = "http://";
    private static final String mHostOnline = "danjuan.host";
    private static final String mHostDebug = "danjuan.host.debug";
    private static final String mDefaultHost = "127.0.0.1:8080";
    /**
     * Static and shared by all constants; it stays false until setDebug(true), so by default only
     * the non-debug property is read.
     */
    private static boolean mDebug = false;

    ApiUrl(String uri) {
        this.uri = uri;
    }

    /**
     * Returns the bare path without a host, such as "/login" for Login.
     */
    public String getUri() {
        return uri;
    }

    public String getAbsoluteUrl() {
        if (uri == null) return null;
        String lower = uri.toLowerCase();
        if (!(lower.startsWith("http://") || lower.startsWith("https://")))
            return mScheme + getHost() + uri;
        return uri;
    }

    public static void setDebug(boolean debug) {
        mDebug = debug;
    }

    public static String getHost() {
        String host = System.getProperty(mHostOnline, mDefaultHost);
        // In debug mode an unset debug property falls back to the already resolved normal host:
        // with only danjuan.host=h:80 set, both modes return "h:80".
        return mDebug ? System.getProperty(mHostDebug, host) : host;
    }
}
