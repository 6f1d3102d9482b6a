// Stand-in for the Qupai SDK's ThumbnailFetcherImpl; it fetches only while started.
package com.duanqu.qupai.effect;

import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.stage.android.StageHost;

class ThumbnailFetcherImpl extends ThumbnailFetcher {

    private final StageHost host;
    private final ProjectClient client;
    private boolean started;

    ThumbnailFetcherImpl(StageHost host, ProjectClient client) {
        this.host = host;
        this.client = client;
    }

    void onStart() {
        started = true;
    }

    void onStop() {
        started = false;
    }

    void onDestory() {
        started = false;
    }
}
