// Stand-in for the Qupai SDK's RenderEditServiceImpl. Rendering is ready once the project client
// has started with a project; the stand-in renderer can show every mode (which effects may be used
// is up to the licence, see EffectServiceManager).
package com.duanqu.qupai.effect;

import com.duanqu.qupai.editor.ProjectClient;

class RenderEditServiceImpl implements RenderEditService {

    private final ProjectClient client;
    private final Timeline timeline;

    RenderEditServiceImpl(ProjectClient client, Timeline timeline) {
        this.client = client;
        this.timeline = timeline;
    }

    @Override
    public boolean isRenderReady() {
        return client.isStarted() && client.getProject() != null;
    }

    @Override
    public boolean isAllModeSupport() {
        return isFilterSupport() && isMusicSupport() && isMvSupport() && isOverlaySupport();
    }

    @Override
    public boolean isFilterSupport() {
        return true;
    }

    @Override
    public boolean isMusicSupport() {
        return true;
    }

    @Override
    public boolean isMvSupport() {
        return true;
    }

    @Override
    public boolean isOverlaySupport() {
        return true;
    }

    @Override
    public int getRenderWidth() {
        return client.getProject().getCanvasWidth();
    }

    @Override
    public int getRenderHeight() {
        return client.getProject().getCanvasHeight();
    }

    @Override
    public void setDisplayWidth(int width) {
        timeline.setDisplayWidth(width);
    }

    @Override
    public void setDisplayHeight(int height) {
        timeline.setDisplayHeight(height);
    }

    @Override
    public float getRenderPrimaryAudioWeight() {
        return client.getPrimaryAudioWeight();
    }

    @Override
    public void setRenderPrimaryAudioWeight(float weight) {
        client.setPrimaryAudioWeight(weight);
    }
}
