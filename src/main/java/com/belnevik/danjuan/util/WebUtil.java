/*
 * Routes URLs inside the app by scheme. http and https go to a web view or an external viewer,
 * djapp links are matched against fixed path patterns and opened as in-app screens, and djtp links
 * are rewritten to http and shown in the app's own web screen. UrlRule matches djapp links by
 * scheme and path segments only, and each open helper does nothing when its numeric query
 * parameter is missing or not all digits. Separately, syncLoginCookie copies the signed-in
 * account's token into the WebView cookie store.
 */
package com.belnevik.danjuan.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.belnevik.danjuan.core.account.AccountManager;
import com.belnevik.danjuan.ui.article.ArticleDetailActivity;
import com.belnevik.danjuan.ui.article.ArticleListActivity;
import com.belnevik.danjuan.ui.friend.PersonDetailActivity;
import com.belnevik.danjuan.ui.topic.TopicActivity;
import com.belnevik.danjuan.ui.topic.TopicDetailActivity;
import com.belnevik.danjuan.ui.web.DJWebActivity;

import java.util.List;

public class WebUtil {

    public static void loadUrlInView(Activity context, WebView webView, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme().toLowerCase();

        if (scheme.equals("http") || scheme.equals("https")) {
            webView.loadUrl(url);
        } else if (scheme.equals("djapp")) {
            UrlRule urlType = UrlRule.get(uri);
            switch(urlType) {
                case USER_HOME:
                    openUserHome(context, uri);
                    break;
                case TOPIC_LIST:
                    openTopicList(context, uri);
                    break;
                case TOPIC_DETAIL:
                case TOPIC_DETAIL_SHARE:
                    openTopicDetail(context, uri);
                    break;
                case ARTICLE_LIST:
                    openArticleList(context, uri);
                    break;
                case ARTICLE_DETAIL:
                case ARTICLE_DETAIL_SHARE:
                    openArticleDetail(context, uri);
                    break;
                // A djapp link that matches no rule is handed to the system as a view intent.
                case NONE:
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    break;
            }
        } else if (scheme.equals("djtp")) {
            webView.loadUrl("http:" + uri.getSchemeSpecificPart());
        } else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Only plain http goes straight to an external viewer here. https reaches the final else,
     * which does the same, and djtp opens DJWebActivity instead of a web view.
     */
    public final static void openUri(Activity context, Uri uri) {
        String scheme = uri.getScheme().toLowerCase();
        if (scheme.equals("http")) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else if (scheme.equals("djapp")) {
            UrlRule urlType = UrlRule.get(uri);
            switch(urlType) {
                case USER_HOME:
                    openUserHome(context, uri);
                    break;
                case TOPIC_LIST:
                    openTopicList(context, uri);
                    break;
                case TOPIC_DETAIL:
                case TOPIC_DETAIL_SHARE:
                    openTopicDetail(context, uri);
                    break;
                case ARTICLE_LIST:
                    openArticleList(context, uri);
                    break;
                case ARTICLE_DETAIL:
                case ARTICLE_DETAIL_SHARE:
                    openArticleDetail(context, uri);
                    break;
                case NONE:
                    context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    break;
            }
        } else if (scheme.equals("djtp")) {
            // Eg: djtp://www.baidu.com
            Uri tpUri = Uri.parse("http:" + uri.getSchemeSpecificPart());
            context.startActivity(new DJWebActivity.IntentBuilder(context).setUrl(tpUri.toString()).build());
        }
        else {
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    public final static void openUrl(Activity context, String url) {
        Uri uri = Uri.parse(url);
        openUri(context, uri);
    }

    /**
     * Opens the topic screen only when type is a non-empty all-digit string. For example, type=2
     * opens it with type 2, while type=-1 or a missing type does nothing.
     */
    private static void openTopicList(Activity context, Uri uri) {
        String strType = uri.getQueryParameter("type");
        if (!TextUtils.isEmpty(strType) && TextUtils.isDigitsOnly(strType)) {
            int type = Integer.parseInt(strType);
            new TopicActivity.IntentBuilder(context).setType(type).start(context);
        }
    }

    private static void openTopicDetail(Activity context, Uri uri) {
        String sTopId = uri.getQueryParameter("id");
        if (!TextUtils.isEmpty(sTopId) && TextUtils.isDigitsOnly(sTopId)) {
            long topicId = Long.parseLong(sTopId);
            new TopicDetailActivity.TopicDetailIntentBuilder(context).setTopicId(topicId).start(context);
        }
    }

    /**
     * Reads nothing from the uri, so every ARTICLE_LIST link opens the same list.
     */
    private static void openArticleList(Activity context, Uri uri) {
        new  ArticleListActivity.ArticleListLauncher(context).start(context);
    }

    private static void openArticleDetail(Activity context, Uri uri) {
        String sId = uri.getQueryParameter("id");
        if (!TextUtils.isEmpty(sId) && TextUtils.isDigitsOnly(sId)) {
            long id = Long.parseLong(sId);
            new ArticleDetailActivity.Builder(context).setArticleId(id).start(context);
        }
    }

    private static void openUserHome(Activity context, Uri uri) {
        String sUserId = uri.getQueryParameter("id");
        if (!TextUtils.isEmpty(sUserId) && TextUtils.isDigitsOnly(sUserId)) {
            long userId = Long.parseLong(sUserId);
            new PersonDetailActivity.IntentBuilder(context).setUserId(userId).start(context);
        }
    }

    /**
     * 将当前登录用户的Token同步到WebView的Cookie中
     */
    public static boolean syncLoginCookie(Context context, String url) {
        // Returns false without touching any cookie when the context or the url is null.
        if (context == null || url==null) {
            return false;
        }
        Uri uri = Uri.parse(url);

        // Before Lollipop, CookieSyncManager has to be created before CookieManager is used. Later
        // versions skip this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieValue = "DanJuanToken_XXXXX=" + AccountManager.getInstance().getAccount().getLoginToken();
        String cookieUrl = uri.getAuthority()!= null? uri.getAuthority():url;
        cookieManager.setCookie(cookieUrl, cookieValue);
        // Success is judged by reading back the cookies for the authority and checking that any
        // exist, not that this exact value was stored.
        String newcookie= cookieManager.getCookie(uri.getAuthority());
        DebugLog.info("syncLoginCookie", "newCookie set:" + !TextUtils.isEmpty(newcookie));
        return !TextUtils.isEmpty(newcookie);
    }


    private enum UrlRule {
        NONE(-1, "djapp://null"),
        USER_HOME(0, "djapp://app.example/user/home"),
        TOPIC_LIST(1, "djapp://app.example/topic/list"),
        TOPIC_DETAIL(2, "djapp://app.example/topic/detail"),
        TOPIC_DETAIL_SHARE(3, "djapp://app.example/share/topic"),
        ARTICLE_LIST(4, "djapp://app.example/article/list"),
        ARTICLE_DETAIL(5, "djapp://app.example/article/detail"),
        ARTICLE_DETAIL_SHARE(6, "djapp://app.example/share/article");

        private int mIndex;
        private String mScheme;
        private List<String> mPaths;
        public Uri uri;

        UrlRule(int index, String url){
            mIndex = index;
            uri = Uri.parse(url);
            mScheme = uri.getScheme().toLowerCase();
            mPaths = uri.getPathSegments();
        }

        /**
         * True only when the schemes are equal and both path lists have the same length, with
         * equal segments in the same order. Query parameters play no part.
         */
        private boolean compare(String scheme, List<String> paths) {
            boolean ret = false;
            if (mScheme.equals(scheme)) {
                if (mPaths.size() == paths.size()) {
                    for (int i=0; i<mPaths.size(); ++i) {
                        if (!mPaths.get(i).equals(paths.get(i))) {
                            return false;
                        }
                    }
                    ret = true;
                }
            }
            return ret;
        }


        public static UrlRule get(Uri uri) {
            String scheme = uri.getScheme().toLowerCase();
            List<String> paths = uri.getPathSegments();
            if (!TextUtils.isEmpty(scheme) && paths != null && paths.size() != 0) {
                for (UrlRule type : UrlRule.values()) {
                    if (type.compare(scheme, paths)) {
                        return type;
                    }
                }
            }
            return NONE;
        }
    }
}
