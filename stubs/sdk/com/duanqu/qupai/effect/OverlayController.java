// Stand-in for the Qupai SDK's OverlayController: one overlay shown in the editor.
package com.duanqu.qupai.effect;

import com.duanqu.qupai.project.DIYOverlayDescriptor;

interface OverlayController {

    OverlayUIController getOverlayUIController();

    DIYOverlayDescriptor getImageDescriptor();

    void editTimeStart();

    void editTimeCompleted();

    boolean isEditCompleted();

    boolean isTextOnly();
}
