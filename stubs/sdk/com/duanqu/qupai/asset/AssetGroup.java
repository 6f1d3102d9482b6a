// Stand-in for the Qupai SDK's AssetGroup: a category of downloadable assets.
package com.duanqu.qupai.asset;

public abstract class AssetGroup {
}
