/*
 * Lists share sources, each carrying the name string that EventReporter sends as the category
 * attribute.
 */
package com.belnevik.danjuan.core.business.report;

public enum ShareCategory {
    NONE("NONE"),
    APP_SETTING("APP_SETTING"),
    TOPIC_DETAIL("TOPIC_DETAIL"),
    EARLY_SIGN("EARLY_SIGN"),
    PIXEL_GAME("PIXEL_GAME"),
    ARTICLE("ARTICLE");

    /**
     * 分享类别名称
     */
    String mName;

    ShareCategory(String name) {
        mName = name;
    }

    /**
     * Package-private, so only this package can read the name.
     */
    String getName() {
        return mName;
    }
}
