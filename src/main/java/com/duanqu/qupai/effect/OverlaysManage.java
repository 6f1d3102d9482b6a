/*
 * Callbacks an overlay uses to report being added, removed, text-edited, transformed or
 * time-edited, plus a getter for the overlay being edited.
 */
package com.duanqu.qupai.effect;

/**
 * Overlay 管理接口
 */
public interface OverlaysManage {
    public void onOverlayRemoved(OverlayUIController controller);
    public void onOverlayAdded(OverlayUIController controller);
    public void onOverlayTextEditing(OverlayUIController controller);
    public void onOverlayTransform(OverlayUIController controller);
    public void onOverlayTimeEditing(boolean hasTime);
    public OverlayUIController getCurrentEditOverlay();
}
