/*
 * Builds a new effect service for a numeric effect type after checking the license for that type.
 * Unlicensed types get an UnsupportEffectService. Licensed types with no dedicated service get a
 * SimpleEffectService with a null client. Every call makes a fresh object; EditorServiceImpl
 * caches the result per type.
 */
package com.duanqu.qupai.effect;

import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.license.LicenseImpl;

class EffectServiceManager {

    EffectServiceManager(ProjectClient client,Player player,EditorUIConfig config,Timeline timeline){
        this._Client=client;
        this.config=config;
        this.timeline =timeline;
        this.player=player;
    }

    private ProjectClient _Client;
    private Timeline timeline;
    private EditorUIConfig config;

    private Player player;


    EffectService getEffectUseService(int type){
        LicenseImpl licenseImpl = LicenseImpl.getInstance(config.getActivity());
        // The license check runs before the switch, so an unlicensed type never reaches a
        // dedicated service.
        if(licenseImpl.checkLicenseFunction(type)){
            switch (type) {
                case 1:
                case 2:
                    // Types 1 and 2 share one branch, and without overlay support in the config
                    // they fall through to the plain SimpleEffectService below.
                    if(config.isHasOverlay()){
                        return new OverlayEffectService(_Client,player,timeline, config);
                    }
                    break;
                case 3:
                    return new MusicEffectService(_Client);
                case 4:
                    return new FliterEffectService(_Client);
                case 7:
                    return new MVEffectService(_Client);
                default:
                    break;
            }

            return new SimpleEffectService(null);
        }else{
            return new UnsupportEffectService();
        }

    }
}
