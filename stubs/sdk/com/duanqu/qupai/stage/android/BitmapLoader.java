// Stand-in for the Qupai SDK's BitmapLoader: the renderer's source of image files.
package com.duanqu.qupai.stage.android;

import android.content.Context;

public class BitmapLoader implements StageHost.BitmapResolver {

    private final Context context;

    public BitmapLoader(Context context) {
        this.context = context;
    }
}
