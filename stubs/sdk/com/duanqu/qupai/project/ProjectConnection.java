// Stand-in for the Qupai SDK's ProjectConnection: holds the open project of a workspace, tells
// its listeners about changes and saves it as project.json.
package com.duanqu.qupai.project;

import android.net.Uri;
import android.util.Log;

import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.json.JSONSupport;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProjectConnection {

    public interface OnChangeListener {
        void onChange(ProjectConnection connection, Project project);
    }

    private final WorkspaceClient workspace;
    private final JSONSupport json = new JSONSupportImpl();
    private final List<OnChangeListener> listeners = new ArrayList<>();
    private Project project;
    private int fileCount;

    public ProjectConnection(WorkspaceClient workspace) {
        this.workspace = workspace;
    }

    public void createNewProject(int type, int width, int height) {
        Project p = new Project();
        p.setCanvasSize(width, height);
        File dir = workspace.getDir();
        p.setProjectDir(dir, Project.getProjectFile(dir));
        setProject(p);
    }

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
        dispatchChange();
    }

    public void setProjectUri(Uri uri) {
        File file = new File(uri.getPath());
        Project p = ProjectUtil.readProject(file, json);
        if (p != null) {
            p.setProjectDir(file.getParentFile(), file);
        }
        setProject(p);
    }

    public void unloadProject() {
        setProject(null);
    }

    public boolean isEmpty() {
        return project == null || project.getPrimaryTrack().isEmpty();
    }

    public void addClip(Clip clip) {
        project.getPrimaryTrack().addClip(clip);
        dispatchChange();
    }

    public void removeLastClip(Clip clip) {
        project.getPrimaryTrack().removeClip(clip);
        dispatchChange();
    }

    public String newFilename(String ext) {
        return new File(workspace.getDir(), String.format("%X-%d%s", System.currentTimeMillis(), ++fileCount, ext)).getPath();
    }

    /**
     * Writes the project to its file; a project without a file is written into the workspace.
     */
    public void saveProject(UIMode mode) {
        if (project == null) {
            return;
        }
        project.setUIConfig(mode);
        if (project.getProjectFile() == null) {
            File dir = workspace.getDir();
            project.setProjectDir(dir, Project.getProjectFile(dir));
        }
        try {
            ProjectUtil.writeProject(project, project.getProjectFile(), json);
        } catch (IOException e) {
            Log.e("ProjectConnection", "save failed: " + project.getProjectFile(), e);
        }
    }

    public void addOnChangeListener(OnChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnChangeListener(OnChangeListener listener) {
        listeners.remove(listener);
    }

    private void dispatchChange() {
        for (OnChangeListener listener : new ArrayList<>(listeners)) {
            listener.onChange(this, project);
        }
    }
}
