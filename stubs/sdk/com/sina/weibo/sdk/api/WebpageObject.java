// Stand-in for the Sina Weibo SDK's com.sina.weibo.sdk.api.WebpageObject: a shared web page and its thumbnail.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public byte[] thumbData;

    public void setThumbImage(Bitmap bitmap) {
        thumbData = ImageObject.jpeg(bitmap);
    }
}
