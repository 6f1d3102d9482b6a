// Stand-in for the Qupai SDK's AssetRepositoryClient: a connection to an asset repository that
// is open while the editor is shown.
package com.duanqu.qupai.asset;

public class AssetRepositoryClient {

    private final AssetRepository repository;
    private boolean connected;

    public AssetRepositoryClient(AssetRepository repository) {
        this.repository = repository;
    }

    public void connect() {
        connected = true;
    }

    public void disconnect() {
        connected = false;
    }
}
