// Stand-in for the Qupai mini SDK's RecordWorkspace: the directory a recording is written to.
package com.duanqu.qupai.minisdk.record;

import com.duanqu.qupai.project.WorkspaceClient;

import java.io.File;

public class RecordWorkspace implements WorkspaceClient {

    private final File dir;

    public RecordWorkspace(String path) {
        dir = new File(path);
        dir.mkdirs();
    }

    @Override
    public File getDir() {
        return dir;
    }
}
