/*
 * Sends analytics events to Umeng's MobclickAgent using the application-wide context, either with
 * no attributes or with one share category attribute.
 */
package com.belnevik.danjuan.core.business.report;

import com.belnevik.danjuan.util.AppContextHolder;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class EventReporter {

    /**
     * 上报普通事件
     *
     * @param event 事件名称
     */
    public static void logEvent(String event) {
        MobclickAgent.onEvent(AppContextHolder.getContext(), event);
    }

    /**
     * 上报带分类的事件
     *
     * @param event    事件名称
     * @param category 事件内容类别
     */
    public static void logCategoryEvent(String event, ShareCategory category) {
        // Attaches a single "category" attribute holding the enum's name string, so category must
        // not be null.
        HashMap<String, String> map = new HashMap<>();
        map.put("category", category.getName());
        MobclickAgent.onEvent(AppContextHolder.getContext(), event, map);
    }
}
