// Stand-in for the Qupai SDK's EditorUIConfig: the editor's host activity and its optional overlay
// and timeline containers (no container: no overlays / no timeline editing).
package com.duanqu.qupai.effect;

import android.app.Activity;
import android.view.ViewGroup;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.FontResolver;
import com.duanqu.qupai.widget.EditBarMaskView;

public class EditorUIConfig {

    private Activity activity;
    private AssetRepository assetRepository;
    private FontResolver fontResolver;
    private ViewGroup overlayLayout;
    private ViewGroup timelineLayout;
    private int durationOneshot;
    private boolean showTextLabel;
    private int overlayTextLabel;
    private int timelineEditUIMask = 0x80000000;
    private int thumbnailLengthOneshot;
    private EditBarMaskView editBarMaskView;

    public Activity getActivity() {
        return activity;
    }

    public FontResolver getFontResolver() {
        return fontResolver;
    }

    public ViewGroup getOverlayLayout() {
        return overlayLayout;
    }

    public ViewGroup getTimelineLayout() {
        return timelineLayout;
    }

    public boolean isHasOverlay() {
        return overlayLayout != null;
    }

    public boolean isHasTimeline() {
        return timelineLayout != null;
    }

    /**
     * Length (ms) of the timeline window around the play cursor.
     */
    public int getDurationOneshot() {
        return durationOneshot;
    }

    public boolean isShowTextLabel() {
        return showTextLabel;
    }

    public int getOverlayTextLabel() {
        return overlayTextLabel;
    }

    public int getTimelineEditUIMask() {
        return timelineEditUIMask;
    }

    public int getThumbnailLengthOneshot() {
        return thumbnailLengthOneshot;
    }

    public EditBarMaskView getEditBarMaskView() {
        return editBarMaskView;
    }

    public void setEditBarMaskView(EditBarMaskView view) {
        editBarMaskView = view;
    }

    public static class EditorUIConfigBuilder {
        private final EditorUIConfig config = new EditorUIConfig();

        public EditorUIConfigBuilder setActivity(Activity activity) {
            config.activity = activity;
            return this;
        }

        public EditorUIConfigBuilder setAssetRepository(AssetRepository repository) {
            config.assetRepository = repository;
            return this;
        }

        public EditorUIConfigBuilder setFontResolver(FontResolver resolver) {
            config.fontResolver = resolver;
            return this;
        }

        public EditorUIConfigBuilder setOverlayLayout(ViewGroup layout) {
            config.overlayLayout = layout;
            return this;
        }

        public EditorUIConfigBuilder setTimelineLayout(ViewGroup layout) {
            config.timelineLayout = layout;
            return this;
        }

        public EditorUIConfigBuilder setDurationOneshot(int duration) {
            config.durationOneshot = duration;
            return this;
        }

        public EditorUIConfigBuilder setShowTextLabel(boolean show) {
            config.showTextLabel = show;
            return this;
        }

        public EditorUIConfig build() {
            return config;
        }
    }
}
