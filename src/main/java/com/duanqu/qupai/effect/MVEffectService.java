/*
 * Checks that an MV asset's package folder exists on disk for the project's canvas aspect ratio
 * before applying the MV. It returns 2 when the asset cannot be resolved or the folder is missing,
 * and otherwise 1 or 0 from useMV. A null asset id and any URI without the file scheme skip the
 * check.
 */
package com.duanqu.qupai.effect;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.utils.ScaleTypeUtils;

import java.io.File;

class MVEffectService extends SimpleEffectService {
    MVEffectService(ProjectClient client){
        super(client);
    }

    @Override
    public int useEffect(final AssetID assetID, final boolean active) {
        // Casting the width to float keeps the ratio from being truncated: a 720 by 1280 canvas
        // gives 0.5625, not 0.
        float scaleType=(float)client.getProject().getCanvasWidth()/
                client.getProject().getCanvasHeight();

        String folder= ScaleTypeUtils.getFolderFromScaleType(scaleType);
        if(assetID!=null){
            String packagePathTemp=client.getSceneFactory().getClient().resolveAsset(assetID);
            if(packagePathTemp==null){
                return 2;
            }
            if(packagePathTemp.startsWith("file://")){
                String packagePath=packagePathTemp;
                if(packagePathTemp.contains("/folder")){
                    String packageRootPath=packagePathTemp.substring(0,packagePathTemp.indexOf("/folder"));
                    packagePath=packageRootPath+"/folder"+folder;
                }
                // The scheme is stripped so File can test the local path.
                packagePath= packagePath.replace("file://","");
                File file=new File(packagePath);
                if(!file.exists()){
                    return 2;
                }
            }
        }
        return useMV(assetID,active)? 1: 0;
    }

    @Override
    public AssetID getActivedEffect() {
        return client.getVideoMV();
    }
}
