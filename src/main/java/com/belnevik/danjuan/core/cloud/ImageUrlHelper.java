/*
 * Turns BS2 download URLs into thumbnail URLs by appending a size query, at 360×360 for the small
 * size and 2000×2000 for the large one. Any other URL is returned unchanged.
 */
package com.belnevik.danjuan.core.cloud;

public class ImageUrlHelper {
    /**
     * @return 缩略图地址
     */
    public static String  smallThumbnailUrl(final String originalUrl) {
        return thumbnailUrl(originalUrl,360,360);
    }

    /**
     * @return 大图地址
     */
    public static String largeThumbnailUrl(final String originalUrl) {
        return thumbnailUrl(originalUrl,2000,2000);
    }

    /**
     * Appends thumbnail parameters to BS2 urls; other urls are returned unchanged.
     */
    public static String thumbnailUrl(final String originalUrl,int width,int height) {
        // The lowercase copy is used only for the host test, and the suffix goes onto the original
        // casing. Null input returns null; for 360 and 360 the suffix is
        // "?ips_thumbnail/0/w/360/h/360".
        String uc = originalUrl == null ? null : originalUrl.toLowerCase();
        if(uc != null && uc.contains("bs2dl.yy.com")) {
            return new String(originalUrl)+String.format("?%s/0/w/%d/h/%d","ips_thumbnail",width,height);
        } else {
            return originalUrl;
        }
    }
}
