// Stand-in for the Qupai SDK's OverlayUIController: the on-screen side of an overlay.
package com.duanqu.qupai.effect;

import android.view.View;

public interface OverlayUIController {

    View getEditOverlayView();

    boolean contentContains(float x, float y);

    void moveContent(float x, float y);

    boolean isVisible();

    boolean isEditCompleted();

    void editTimeStart();

    void editTimeCompleted();

    void setTextEditCompleted(boolean completed);

    void setFontId(long fontId);

    void removeOverlay();

    void startAnimation();

    void pauseAnimation();

    void stopAnimation();
}
