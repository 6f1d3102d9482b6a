// Stand-in for the Qupai SDK's SimpleEffectService: the base of the effect services. On its own it
// applies no effect (useEffect returns 0); an MV is set on the project through useMV.
package com.duanqu.qupai.effect;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.editor.ProjectClient;

class SimpleEffectService implements EffectService {

    protected final ProjectClient client;

    SimpleEffectService(ProjectClient client) {
        this.client = client;
    }

    @Override
    public int useEffect(AssetID assetID) {
        return useEffect(assetID, true);
    }

    @Override
    public int useEffect(AssetID assetID, boolean active) {
        return 0;
    }

    @Override
    public int useEffect(AssetInfo effectData) {
        return useEffect(effectData, true);
    }

    @Override
    public int useEffect(AssetInfo effectData, boolean useUIRender) {
        return useEffect(effectData == null ? null : effectData.getAssetID(), true);
    }

    @Override
    public int useEffect(OverlayUIConfig effectData) {
        return 0;
    }

    @Override
    public AssetID getActivedEffect() {
        return null;
    }

    @Override
    public void changeEffectRenderMode(boolean useUIRender) {
    }

    @Override
    public void setOverlayManager(OverlaysManage overlaysManage) {
    }

    protected boolean useMV(AssetID assetID, boolean active) {
        if (client == null || client.getProject() == null) {
            return false;
        }
        client.setVideoMV(active ? assetID : null);
        return true;
    }
}
