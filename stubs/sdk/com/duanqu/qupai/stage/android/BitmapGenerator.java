// Stand-in for the Qupai SDK's BitmapGenerator: the renderer's source of generated images (text),
// made at the video width.
package com.duanqu.qupai.stage.android;

public class BitmapGenerator implements StageHost.BitmapResolver {

    private final SceneFactoryClient client;
    private final int width;

    public BitmapGenerator(SceneFactoryClient client, int width) {
        this.client = client;
        this.width = width;
    }
}
