// Stand-in for the Qupai SDK's Project: a recording (canvas size, clips) and its edits, kept as
// project.json in the workspace directory.
package com.duanqu.qupai.project;

import android.net.Uri;

import com.duanqu.qupai.asset.AssetID;

import java.io.File;

public class Project {

    private static final String PROJECT_FILE = "project.json";

    private int canvasWidth;
    private int canvasHeight;
    private final Track primaryTrack = new Track();
    private boolean generatePreview;
    private UIMode uiMode = UIMode.RECORDER;
    private boolean silence;
    private float primaryAudioWeight = 1f;
    private AssetID videoMV;
    private transient File projectDir;
    private transient File projectFile;

    public static File getProjectFile(File dir) {
        return new File(dir, PROJECT_FILE);
    }

    public void setProjectDir(File dir, File file) {
        projectDir = dir;
        projectFile = file;
    }

    public File getProjectDir() {
        return projectDir;
    }

    public File getProjectFile() {
        return projectFile;
    }

    public Uri getUri() {
        return projectFile == null ? null : Uri.fromFile(projectFile);
    }

    public int getCanvasWidth() {
        return canvasWidth;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public void setCanvasSize(int width, int height) {
        canvasWidth = width;
        canvasHeight = height;
    }

    public Track getPrimaryTrack() {
        return primaryTrack;
    }

    public long getDurationNano() {
        return primaryTrack.getDurationNano();
    }

    public boolean getGeneratePreview() {
        return generatePreview;
    }

    public void setGeneratePreview(boolean generatePreview) {
        this.generatePreview = generatePreview;
    }

    public UIMode getUIConfig() {
        return uiMode;
    }

    public void setUIConfig(UIMode mode) {
        uiMode = mode;
    }

    public boolean isSilence() {
        return silence;
    }

    public void setSilence(boolean silence) {
        this.silence = silence;
    }

    public float getPrimaryAudioWeight() {
        return primaryAudioWeight;
    }

    public void setPrimaryAudioWeight(float weight) {
        primaryAudioWeight = weight;
    }

    public AssetID getVideoMV() {
        return videoMV;
    }

    public void setVideoMV(AssetID videoMV) {
        this.videoMV = videoMV;
    }

    /**
     * Scene generators the project needs: bit 0 for an MV.
     */
    public int getGeneratorMask() {
        return videoMV == null ? 0 : 1;
    }
}
