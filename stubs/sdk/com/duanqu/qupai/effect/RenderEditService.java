// Stand-in for the Qupai SDK's RenderEditService: the render state of the project being edited.
package com.duanqu.qupai.effect;

public interface RenderEditService {

    boolean isRenderReady();

    boolean isAllModeSupport();

    boolean isFilterSupport();

    boolean isMusicSupport();

    boolean isMvSupport();

    boolean isOverlaySupport();

    int getRenderWidth();

    int getRenderHeight();

    void setDisplayWidth(int width);

    void setDisplayHeight(int height);

    float getRenderPrimaryAudioWeight();

    void setRenderPrimaryAudioWeight(float weight);
}
