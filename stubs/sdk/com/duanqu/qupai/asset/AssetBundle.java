// Stand-in for the Qupai SDK's AssetBundle: an asset that is a package of resources.
package com.duanqu.qupai.asset;

public abstract class AssetBundle extends AssetInfo {
}
