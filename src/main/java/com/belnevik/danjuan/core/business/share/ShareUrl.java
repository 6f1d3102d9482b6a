/*
 * Maps each share page to its path and turns that path into a full URL on either the production or
 * the debug share domain.
 */
package com.belnevik.danjuan.core.business.share;

public enum ShareUrl {
    ShareApp("/mob"), InvitationCode("/share/registCode"), TopicDetail("/share/topic"),
    EarlySign("/share/signRank"), Article("/share/article"), PixelGame("/share/board");

    private String uri;
    private static final String mScheme = "http://";
    private static final String mDomainOnline = "share.example";
    private static final String mDomainDebug = "share-debug.example";
    /**
     * This field is static and shared by every constant, so a single setDebug call switches the
     * domain for all of them.
     */
    private static String mDomain = mDomainOnline;

    ShareUrl(String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public String getAbsoluteUrl() {
        if (uri == null) return null;
        // A path already starting with http or https, in any letter case, is returned unchanged.
        // Any other path gets the scheme and the current domain prefixed, so "/mob" becomes scheme
        // + domain + "/mob".
        String lower = uri.toLowerCase();
        if (!(lower.startsWith("http://") || lower.startsWith("https://")))
            return mScheme + mDomain + uri;
        return uri;
    }

    public static void setDebug(boolean debug) {
        mDomain = debug ? mDomainDebug : mDomainOnline;
    }
}
