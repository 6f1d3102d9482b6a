// Stand-in for the Qupai SDK's SoundProjectFactoryClient: resolves music assets for the sound track.
package com.duanqu.qupai.orch.android;

import com.duanqu.qupai.asset.AssetRepository;

public class SoundProjectFactoryClient {

    private final AssetRepository repository;

    public SoundProjectFactoryClient(AssetRepository repository) {
        this.repository = repository;
    }
}
