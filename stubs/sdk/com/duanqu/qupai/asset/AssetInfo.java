// Stand-in for the Qupai SDK's AssetInfo: what the editor knows of one asset (filter, music, font ...).
package com.duanqu.qupai.asset;

public abstract class AssetInfo {

    public abstract int getType();

    public abstract long getID();

    public abstract String getTitle();

    public abstract String getContentURIString();

    public abstract String getIconURIString();

    public abstract int getFontType();

    public int getUID() {
        return (int) getID();
    }

    public AssetID getAssetID() {
        return new AssetID(getType(), getUID());
    }
}
