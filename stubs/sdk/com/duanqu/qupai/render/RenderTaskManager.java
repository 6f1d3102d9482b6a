// Stand-in for the Qupai SDK's RenderTaskManager: the listener of an export (render) task.
package com.duanqu.qupai.render;

import com.duanqu.qupai.license.LicenseMessage;

public class RenderTaskManager {

    public interface OnRenderTaskListener {
        void onRenderTaskError(LicenseMessage message);

        void onRenderTaskProgress(int progress);

        void onRenderTaskCompletion(long durationMilli);
    }
}
