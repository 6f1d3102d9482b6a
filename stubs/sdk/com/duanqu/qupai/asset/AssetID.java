// Stand-in for the Qupai SDK's AssetID: an asset's type and its id within that type.
package com.duanqu.qupai.asset;

public class AssetID {

    public int type;
    private int uid;

    private AssetID() {
    }

    public AssetID(int type, int uid) {
        this.type = type;
        this.uid = uid;
    }

    public int getUID() {
        return uid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AssetID && ((AssetID) o).type == type && ((AssetID) o).uid == uid;
    }

    @Override
    public int hashCode() {
        return type * 31 + uid;
    }
}
