// Stand-in for the Qupai SDK's music effect: keeps the chosen music (null = none).
package com.duanqu.qupai.effect;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.editor.ProjectClient;

class MusicEffectService extends SimpleEffectService {

    private AssetID music;

    MusicEffectService(ProjectClient client) {
        super(client);
    }

    @Override
    public int useEffect(AssetID assetID, boolean active) {
        music = active ? assetID : null;
        return 1;
    }

    @Override
    public AssetID getActivedEffect() {
        return music;
    }
}
