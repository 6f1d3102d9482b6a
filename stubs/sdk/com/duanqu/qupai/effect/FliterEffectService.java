// Stand-in for the Qupai SDK's filter effect: keeps the chosen filter (null = none).
package com.duanqu.qupai.effect;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.editor.ProjectClient;

class FliterEffectService extends SimpleEffectService {

    private AssetID filter;

    FliterEffectService(ProjectClient client) {
        super(client);
    }

    @Override
    public int useEffect(AssetID assetID, boolean active) {
        filter = active ? assetID : null;
        return 1;
    }

    @Override
    public AssetID getActivedEffect() {
        return filter;
    }
}
