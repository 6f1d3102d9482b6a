// Stand-in for the Qupai SDK's UIMode: the screen that last saved a project.
package com.duanqu.qupai.project;

public enum UIMode {
    RECORDER, EDITOR;

    public boolean isEditorMode() {
        return this == EDITOR;
    }
}
