// Stand-in for the Qupai SDK's WorkspaceClient: the directory a project and its clips live in.
package com.duanqu.qupai.project;

import java.io.File;

public interface WorkspaceClient {
    File getDir();
}
