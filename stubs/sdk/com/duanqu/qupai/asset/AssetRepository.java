// Stand-in for the Qupai SDK's AssetRepository: where the editor looks up filters, music and fonts.
package com.duanqu.qupai.asset;

import java.util.List;

public abstract class AssetRepository {

    public enum Kind {FILTER, SOUND}

    public abstract AssetInfo resolveAsset(AssetID id);

    public abstract AssetBundle resolveAssetBundle(AssetID id);

    public abstract List<? extends AssetInfo> find(Kind kind);

    public abstract AssetInfo find(Kind kind, long uid);

    public abstract Kind[] findCategory();

    public abstract List<? extends AssetGroup> findDIYCategory();

    public abstract List<? extends AssetGroup> findDIYCategory(int kind);

    public abstract List<? extends AssetInfo> findDIYCategoryContent(int did);

    /**
     * A repository that offers no fonts has no font resolver.
     */
    public FontResolver getFontResolver() {
        return null;
    }
}
