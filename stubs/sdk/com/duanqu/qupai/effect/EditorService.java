// Stand-in for the Qupai SDK's EditorService: the video editor's entry point.
package com.duanqu.qupai.effect;

import android.net.Uri;

import com.duanqu.qupai.project.UIMode;

public interface EditorService {

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void saveProject(UIMode mode);

    Uri getProjectUri();

    Player getPlayer();

    RenderEditService getRenderEditService();

    VideoTimelineEditService getTimelineEditService();

    ThumbnailFetcher getThumbnailFetcher();

    EffectService getEffectUseService(int effect);

    void addOnRenderChangeListener(OnRenderChangeListener listener);

    void addOnRenderChangeListenerUnique(OnRenderChangeListener listener);
}
