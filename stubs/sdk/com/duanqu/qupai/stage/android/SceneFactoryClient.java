// Stand-in for the Qupai SDK's SceneFactoryClient: resolves assets through the repository and
// reads an overlay animation (config.json in the animation folder, from the app's assets for
// "assets://" or from disk for "file://").
package com.duanqu.qupai.stage.android;

import android.content.Context;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.bean.DynamicImage;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.stage.SceneFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SceneFactoryClient implements SceneFactory.Client {

    private static final String SCHEME_ASSET = "assets://";
    private static final String SCHEME_FILE = "file://";

    private final Context context;
    private final AssetRepository repository;
    private final JSONSupport json;

    public SceneFactoryClient(Context context, AssetRepository repository, JSONSupport json) {
        this.context = context;
        this.repository = repository;
        this.json = json;
    }

    @Override
    public String resolveAsset(AssetID id) {
        AssetInfo info = repository.resolveAsset(id);
        return info == null ? null : info.getContentURIString();
    }

    @Override
    public DynamicImage readDIYAnimation(String uri) {
        if (uri == null) {
            return null;
        }
        try (InputStream in = open(uri + "/config.json")) {
            return json.readValue(in, DynamicImage.class);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private InputStream open(String uri) throws IOException {
        if (uri.startsWith(SCHEME_ASSET)) {
            return context.getAssets().open(uri.substring(SCHEME_ASSET.length()));
        }
        return new FileInputStream(uri.startsWith(SCHEME_FILE) ? uri.substring(SCHEME_FILE.length()) : uri);
    }
}
