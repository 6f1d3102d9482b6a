// Stand-in for the Qupai SDK's ProjectClient: the editor's view of the open project. It keeps the
// edits (silence, MV, overlays) in the project and describes the project as the scene and sound
// JSON the preview player loads.
package com.duanqu.qupai.editor;

import android.net.Uri;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.Track;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.SceneFactoryClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProjectClient {

    public interface OnChangeListener {
        void onChange(ProjectClient client);
    }

    private final ProjectConnection connection;
    private final AssetRepository repository;
    private final SceneFactory sceneFactory;
    private final SoundProjectFactoryClient soundClient;
    private final JSONSupport json;
    private OnChangeListener changeListener;
    private List<DIYOverlayDescriptor> diyOverlays = new ArrayList<>();
    private long durationLimitNano;
    private int videoFramerate;
    private boolean started;

    public ProjectClient(ProjectConnection connection, AssetRepository repository,
                         SceneFactoryClient sceneClient, SoundProjectFactoryClient soundClient, JSONSupport json) {
        this.connection = connection;
        this.repository = repository;
        this.sceneFactory = new SceneFactory(sceneClient);
        this.soundClient = soundClient;
        this.json = json;
    }

    public Project getProject() {
        return connection.getProject();
    }

    public SceneFactory getSceneFactory() {
        return sceneFactory;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        changeListener = listener;
    }

    public boolean isStarted() {
        return started;
    }

    public void onStart() {
        started = true;
        dispatchChange();
    }

    public void onDestroy() {
        started = false;
        changeListener = null;
    }

    public void setDurationLimit(long nano) {
        durationLimitNano = nano;
    }

    public void setVideoFramerate(int fps) {
        videoFramerate = fps;
    }

    public boolean isSilence() {
        return getProject().isSilence();
    }

    public void setSilence(boolean silence) {
        getProject().setSilence(silence);
        dispatchChange();
    }

    public float getPrimaryAudioWeight() {
        return getProject().getPrimaryAudioWeight();
    }

    public void setPrimaryAudioWeight(float weight) {
        getProject().setPrimaryAudioWeight(weight);
        dispatchChange();
    }

    public AssetID getVideoMV() {
        return getProject().getVideoMV();
    }

    public void setVideoMV(AssetID id) {
        getProject().setVideoMV(id);
        dispatchChange();
    }

    public List<DIYOverlayDescriptor> getDIYOverlays() {
        return diyOverlays;
    }

    public void setDIYOverlays(List<DIYOverlayDescriptor> overlays) {
        diyOverlays = overlays;
    }

    public SceneFactory.SceneOptions newSceneOptions() {
        return new SceneFactory.SceneOptions();
    }

    public SoundProjectFactory.SoundOptions newSoundOptions() {
        return new SoundProjectFactory.SoundOptions();
    }

    public String getBaseURL() {
        return Uri.fromFile(getProject().getProjectDir()).toString() + "/";
    }

    /**
     * The scene: canvas size, the parts in order and the length (ns, capped by the duration limit).
     */
    public String getSceneJSON(SceneFactory.SceneOptions options) {
        Project project = getProject();
        Track track = project.getPrimaryTrack();
        List<String> clips = new ArrayList<>();
        for (int i = 0; i < track.getClipCount(); i++) {
            clips.add(track.getClip(i).getPath());
        }
        long duration = project.getDurationNano();
        if (durationLimitNano > 0) {
            duration = Math.min(duration, durationLimitNano);
        }
        Map<String, Object> scene = new LinkedHashMap<>();
        scene.put("width", project.getCanvasWidth());
        scene.put("height", project.getCanvasHeight());
        scene.put("fps", videoFramerate);
        scene.put("flags", options.flags);
        scene.put("duration", duration);
        scene.put("clips", clips);
        scene.put("mv", project.getVideoMV() == null ? null : project.getVideoMV().getUID());
        return toJSON(scene);
    }

    public String getSoundJSON(SoundProjectFactory.SoundOptions options) {
        Map<String, Object> sound = new LinkedHashMap<>();
        sound.put("silence", getProject().isSilence());
        sound.put("weight", getProject().getPrimaryAudioWeight());
        return toJSON(sound);
    }

    private String toJSON(Map<String, Object> map) {
        try {
            return json.writeValueAsString(map);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void dispatchChange() {
        if (changeListener != null) {
            changeListener.onChange(this);
        }
    }
}
