// Stand-in for the Qupai SDK's EffectService. useEffect returns 1 when the effect was applied.
package com.duanqu.qupai.effect;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;

public interface EffectService {

    int useEffect(AssetID assetID);

    int useEffect(AssetID assetID, boolean active);

    int useEffect(AssetInfo effectData);

    int useEffect(AssetInfo effectData, boolean useUIRender);

    int useEffect(OverlayUIConfig effectData);

    AssetID getActivedEffect();

    void changeEffectRenderMode(boolean useUIRender);

    void setOverlayManager(OverlaysManage overlaysManage);
}
