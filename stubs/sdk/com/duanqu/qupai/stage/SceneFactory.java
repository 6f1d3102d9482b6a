// Stand-in for the Qupai SDK's SceneFactory: builds preview scenes; its client resolves assets
// and reads the animations of overlays.
package com.duanqu.qupai.stage;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.bean.DynamicImage;

public class SceneFactory {

    public interface Client {
        /**
         * Content URI of the asset, or null when the repository does not have it.
         */
        String resolveAsset(AssetID id);

        /**
         * The animation description at the URI, or null when it cannot be read.
         */
        DynamicImage readDIYAnimation(String uri);
    }

    public static class SceneOptions {
        public int flags;
    }

    private final Client client;

    public SceneFactory(Client client) {
        this.client = client;
    }

    public Client getClient() {
        return client;
    }
}
