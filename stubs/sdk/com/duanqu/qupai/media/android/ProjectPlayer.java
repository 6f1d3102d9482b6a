// Stand-in for the Qupai SDK's ProjectPlayer: the preview player of a project.
package com.duanqu.qupai.media.android;

import android.view.SurfaceHolder;

public interface ProjectPlayer {

    interface OnProgressCallback {
        void onProgress(ProjectPlayer player, long currentTime);
    }

    void setSurface(SurfaceHolder holder);

    void setSilence(boolean silence);

    void setWeight(float weight);
}
