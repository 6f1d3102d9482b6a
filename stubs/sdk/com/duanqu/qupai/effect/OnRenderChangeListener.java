// Stand-in for the Qupai SDK's OnRenderChangeListener: told when the render state of the project changes.
package com.duanqu.qupai.effect;

public interface OnRenderChangeListener {
    void onRenderChange(RenderEditService service);
}
