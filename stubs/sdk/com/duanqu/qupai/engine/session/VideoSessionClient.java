// Stand-in for the Qupai SDK's VideoSessionClient: what the editor and exporter ask of the app's
// video session.
package com.duanqu.qupai.engine.session;

import android.content.Context;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.project.WorkspaceClient;

public abstract class VideoSessionClient {

    protected VideoSessionClient(Context context) {
    }

    public abstract AssetRepository getAssetRepository();

    public abstract JSONSupport getJSONSupport();

    public abstract VideoSessionCreateInfo getCreateInfo();

    public abstract ProjectOptions getProjectOptions();

    public abstract WorkspaceClient createWorkspace(Context context);
}
