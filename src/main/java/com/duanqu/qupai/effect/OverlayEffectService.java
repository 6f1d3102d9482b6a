/*
 * Manages sticker and text overlays for a video editor. Asset or config data is read into a
 * DIYOverlayDescriptor plus animation data, inflated into an edit overlay view inside the overlay
 * layout, and wrapped in a controller that is registered with the overlay manager. Timeline
 * property-change events drive seeking, edit-bar creation and removal, and the edit mask. The
 * children of the overlay layout are the source for what gets saved back to the project client.
 * Switching into UI render mode restores saved overlays only when the layout is empty, and
 * saveEffects should follow any change to the layout.
 */
package com.duanqu.qupai.effect;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetInfo;
import com.duanqu.qupai.asset.FontResolver;
import com.duanqu.qupai.bean.DynamicImage;
import com.duanqu.qupai.bean.FrameTime;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.player.play.Clock;
import com.duanqu.qupai.player.play.ClockImpl;
import com.duanqu.qupai.project.DIYOverlayDescriptor;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.widget.AbstractEditOverlay;
import com.duanqu.qupai.widget.EditBarMaskView;
import com.duanqu.qupainilui.R;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

class OverlayEffectService extends SimpleEffectService {
    /**
     * Current render mode; changeOverlayEffectUI does nothing unless the requested mode differs
     * from this value.
     */
    private boolean useUIRender;
    private Timeline timeline;
    private SceneFactory.Client sceneClient;
    private FontResolver fontManager;
    /**
     * 时间轴编辑view的总容器
     */
    private FrameLayout timeeditContainer;
    /**
     * Holds one controller per overlay that was built successfully; entries leave only through
     * onOverlayRemoved. The animation start, pause and stop loops walk this list.
     */
    private List<OverlayController> controllers = new ArrayList<OverlayController>();
    /**
     * Running view id for overlays added to the layout; pre-increment makes the first id 1, then
     * 2, 3 and so on.
     */
    private int order;
    /**
     * One clock shared as the external clock by every overlay displayer built here.
     */
    private Clock photoClock;
    /**
     * Starts as an OverlayManageImpl over the player and can be replaced through
     * setOverlayManager.
     */
    private OverlaysManage overlayManage;
    private Player player;

    /**
     * Wires the timeline listeners, then builds the timeline edit UI only when the config asks for
     * a timeline.
     */
    OverlayEffectService(final ProjectClient client, Player player, Timeline timeline, EditorUIConfig overlayUIConfig) {
        super(client);
        this.player = player;
        this.timeline = timeline;
        this.overlayUIConfig = overlayUIConfig;
        sceneClient = client.getSceneFactory().getClient();
        fontManager = overlayUIConfig.getFontResolver();
        photoClock = new ClockImpl();
        overlayManage = new OverlayManageImpl(this.player);
        this.timeline.addPropertyChangeListener("cursor_progress", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The timeline reports progress in milliseconds while the player seeks in seconds,
                // so 1500 becomes 1.5f; seeking happens only while playback is paused.
                long progress = (Long) evt.getNewValue();
                if (OverlayEffectService.this.timeline.isVideoPlayPaused()) {//暂停状态才seek
                    Log.e("LOG", "pull seek " + progress);
                    OverlayEffectService.this.player.seek(progress / 1000f);//毫秒为单位，应该转为float seconds
                }
            }
        });
        this.timeline.addPropertyChangeListener("pause_or_play", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                boolean isPlay = (Boolean) evt.getNewValue();
                // When playback stops, the edit bar being edited leaves its start/end editing
                // state.
                if (!isPlay) {
                    EditBarData currentEditOverlay = OverlayEffectService.this.timeline.getCurrentEditOverlay();
                    if (currentEditOverlay != null) {
                        currentEditOverlay.setStartOrEndEditing(false);
                    }
                }
            }
        });
        // Without a timeline, timeeditContainer stays null, and the four listeners that use it are
        // never registered.
        if (overlayUIConfig.isHasTimeline()) {
            View timeview = View.inflate(overlayUIConfig.getActivity(), R.layout.timeline_edit_layout, null);
            overlayUIConfig.getTimelineLayout().addView(timeview);

            timeeditContainer = (FrameLayout) timeview.findViewById(R.id.overlay_time_edit_container);
            EditBarMaskView editBarMaskView = (EditBarMaskView) timeview.findViewById(R.id.mask);
            editBarMaskView.setMaskColor(overlayUIConfig.getTimelineEditUIMask());
            editBarMaskView.setThumbnailLengthOneshot(overlayUIConfig.getThumbnailLengthOneshot());
            overlayUIConfig.setEditBarMaskView(editBarMaskView);

            this.timeline.setThumbnailLengthOneshot(overlayUIConfig.getThumbnailLengthOneshot());

            // 添加新的编辑条
            this.timeline.addPropertyChangeListener("add_edit_item", addEditBarListener);
            // 移除某个编辑条
            this.timeline.addPropertyChangeListener("remove_edit_item", removeEditBarListener);
            //时间轴参数改变
            this.timeline.addPropertyChangeListener("change_timeline_quantum", quantunChangeListener);
            //时间轴编辑状态改变
            this.timeline.addPropertyChangeListener("timeline_editing", timelineOnEditingListener);
        }
    }

    @Override
    public void setOverlayManager(OverlaysManage overlaysManage) {
        // A null manager is ignored, so the previous manager stays in place.
        if (overlaysManage != null) {
            this.overlayManage = overlaysManage;
        }
    }

    @Override
    public int useEffect(AssetInfo effectData, boolean useUIRender) {
        // The config built from the asset decides everything; asset type 2 marks a text-only
        // overlay.
        return useEffect(buildOverlayUIConfig(effectData));
    }

    @Override
    public int useEffect(OverlayUIConfig effectData) {
        OverlayController controller = showOverlayInUIMode(effectData);
        if (controller == null) {
            return 0;
        } else {
            overlayManage.onOverlayAdded(controller.getOverlayUIController());
            controllers.add(controller);
            return 1;
        }
    }

    private OverlayUIConfig buildOverlayUIConfig(AssetInfo effectData) {
        OverlayUIConfig.OverlayUIConfigBuilder builder = new OverlayUIConfig.OverlayUIConfigBuilder();
        builder.setOverlayId(effectData.getID())
                .setOverlayResourceUri(effectData.getContentURIString()).setTextOnly(effectData.getType() == 2)
                .setTextLabelColor(overlayUIConfig.getOverlayTextLabel()).setOverlayFont(effectData.getFontType());
        return builder.get();
    }

    //================================= OVERLAY EFFECT =========================================

    private OverlayController showOverlayInUIMode(OverlayUIConfig effectData) {

        if (effectData.getOverlayResourceUri() == null) {
            return null;
        }
        OverlayUIController currentEdited = overlayManage.getCurrentEditOverlay();
        // Before a new overlay appears, an overlay still in time editing is closed out. Overlays
        // attached to the user skip this step.
        if (currentEdited != null && !effectData.isAttachTouser()) {//这里不使用链式调用，而是避免切换effect tab通知列表管理这的时候混在这加条件
            if (!currentEdited.isEditCompleted()) {
                currentEdited.editTimeCompleted();
            }
        }

        boolean isText = effectData.isTextOnly();
        String realViewUri = null;
        // Every text overlay uses the same sample animation; only picture overlays use their own
        // resource URI.
        if (isText) {
            realViewUri = "assets://Qupai/paster/text_sample";
        } else {
            realViewUri = effectData.getOverlayResourceUri();
        }

        // Animation data must be read before the overlay can be shown; without it nothing is
        // created.
        DynamicImage data = client.getSceneFactory().getClient().readDIYAnimation(realViewUri);//显示前必须获取数据
        Log.d("DIYOVERLAY", effectData.getOverlayResourceUri() + " data : " + (data == null));
        if (data == null) {
            return null;
        }

        // Picture overlays take their initial text from the animation data, while text overlays
        // start with none unless the config supplies text later.
        String text = null;
        if (!isText) {
            text = data.pText;
        }

        //时长不少于10秒且du小于2秒时，延长du
        if (timeline.getDuration() >= 10000 && data.du < 2) {
            if (data.timeArry.size() == 1) {
                data.du *= 2;
            } else {
                FrameTime ft = data.timeArry.get(1);
                data.du += (ft.endTime - ft.beginTime);
            }
        }

        // New overlays always start at the fixed position 320,320.
        data.x = 320;
        data.y = 320;
        // Places the overlay at the cursor and shifts it back if it would pass the end. For
        // example, du 2.5 gives 2500 ms; with the cursor at 9000 and a duration of 10000, end
        // would be 11500, so end becomes 10000 and start 7500. A clip longer than the timeline
        // starts at 0.
        long time = (long) (data.du * 1000);// 动效时长（毫秒）
        long start = timeline.getProgress();
        long end = start + time;

        if (end > timeline.getDuration()) {
            end = timeline.getDuration();
            start = timeline.getDuration() - time;
            if (start < 0) {
                start = 0l;
            }
        }

        // The descriptor's URI is the resource folder plus the animation's own name, joined by a
        // slash.
        DIYOverlayDescriptor descriptor = new DIYOverlayDescriptor(realViewUri + "/" + data.n, null, text, 0, 0, start, end, 0, 0, isText, false, overlayUIConfig.isShowTextLabel());
        descriptor.id = effectData.getOverlayId();
        // Text overlays default their font id to their own overlay id; a non-zero config font
        // still overrides this further down.
        if (isText) {
            descriptor.fontId = descriptor.id;
        } else {
            descriptor.fontId = effectData.getOverlayFont();
        }

        if (descriptor.isTextOnly) {
            descriptor.overlayLayout = R.layout.qupai_text_edit_overlay;
        } else {
            descriptor.overlayLayout = R.layout.qupai_edit_overlay;
        }
        // The config values below replace the defaults only when they are non-null or non-zero, so
        // zero can never be set as a colour, layout or font. The full-time flag overrides the
        // start and end computed above.
        if (effectData.getOverlayText() != null) {
            descriptor.text = effectData.getOverlayText();
        }
        if (effectData.isOverlayFullTime()) {
            descriptor.start = 0;
            descriptor.end = timeline.getDuration();
        }
        if (effectData.getTextLabelColor() != 0) {
            descriptor.textLabelColor = effectData.getTextLabelColor();
        }
        if (effectData.getOverlayLayout() != 0) {
            descriptor.overlayLayout = effectData.getOverlayLayout();
        }
        if (effectData.getOverlayTextColor() != 0) {
            descriptor.textColor = effectData.getOverlayTextColor();
        }
        if (effectData.getOverlayTextStrokeColor() != 0) {
            descriptor.textStrokeColor = effectData.getOverlayTextStrokeColor();
        }
        if (effectData.getOverlayFont() != 0) {
            descriptor.fontId = effectData.getOverlayFont();
        }
        // Overlays attached to the user are built but not added to the overlay layout, so
        // saveEffects does not include them.
        return showOverlay(descriptor, data, !effectData.isAttachTouser());
    }


    /**
     * Returns null when the inflated root is not an AbstractEditOverlay. The view joins the parent
     * layout only when isAddWindowView is true.
     */
    private OverlayController showOverlay(DIYOverlayDescriptor overlayDescriptor, DynamicImage data, boolean isAddWindowView) {

        ViewGroup parent = overlayUIConfig.getOverlayLayout();

        Context context = parent.getContext();

        OverlayDisplayer controller = null;
        View view = View.inflate(context, overlayDescriptor.overlayLayout, null);
        if (view instanceof AbstractEditOverlay) {
            AbstractEditOverlay editOverlay = (AbstractEditOverlay) view;
            if (isAddWindowView) {
                editOverlay.setId(++order);
                parent.addView(editOverlay);
            }
            OverlayDisplayer.OverlayDisplayBuilder builder = new OverlayDisplayer.OverlayDisplayBuilder();
            // The displayer gets the animation data, the shared clock, the display size from the
            // timeline, the action callbacks and the font resolver.
            builder.setDynamicData(data).setExternalClock(photoClock).
                    setEditOverlay(editOverlay).setOverlayDisplayWidthAndHeight(timeline.getDisplayWidth(), timeline.getDisplayHeight())
                    .setOverlayEditAction(overlayAction).setOverlayDescriptor(overlayDescriptor).setTextSupport(fontManager)
                    .setTimelineData(timeline);
            controller = builder.build();

        }
        return controller;
    }

    @Override
    public void changeEffectRenderMode(boolean useUIRender) {
        changeOverlayEffectUI(client.getDIYOverlays(),useUIRender);
        saveEffects();
    }

    private void changeOverlayEffectUI(List<DIYOverlayDescriptor> overlays,boolean useUIRender) {
        // Entering UI mode stops the player, shows the overlay layout, rewinds to 0 and starts the
        // visible animations. Leaving it closes any open time edit, pauses the animations,
        // restarts the player and hides the layout.
        if (this.useUIRender != useUIRender) {
            this.useUIRender = useUIRender;
            if (this.useUIRender) {
                player.stop();
            } else {
                player.start();
            }
            timeline.setIsOnOverlayTab(this.useUIRender);
            overlayUIConfig.getOverlayLayout().setVisibility(this.useUIRender ? View.VISIBLE : View.GONE);
            if (this.useUIRender) {
                timeline.setProgress(0l);//每次打开贴纸标签页及时定位到0位置
                // This runs before the restoration below, so controllers restored in the same call
                // are not started here.
                startOverlayAnimation();
            } else {
                if (overlayManage.getCurrentEditOverlay() != null) {
                    overlayManage.getCurrentEditOverlay().editTimeCompleted();
                }
                pauseOverlayAnimation();
            }
            if (this.useUIRender) {
                List<DIYOverlayDescriptor> diyOverlays = generateDynamicImageDescriptors();
                // Saved overlays are restored only into an empty layout, so switching modes again
                // does not create duplicates.
                if (diyOverlays.size() == 0) {
                    for (DIYOverlayDescriptor overlay : overlays) {
                        String url = null;
                        if (overlay.isTextOnly) {
                            url = "assets://Qupai/paster/text_sample";
                        } else {
                            url = overlay.uri;
                        }
                        DynamicImage data = sceneClient.readDIYAnimation(url);
                        Log.d("TRANSFORM", "resore transform : " + overlay.transform.toString());
                        if (data == null) {
                            continue;
                        } else {
                            // For a picture overlay with a URI, the text-only flag is recomputed
                            // from whether the URI contains the text sample path.
                            if (!overlay.isTextOnly && !TextUtils.isEmpty(overlay.uri)) {//只适用于项目出草稿箱后的初始化结果
                                // 认为不是文本的就是用户自定义的图片
                                overlay.isTextOnly = overlay.uri.contains("text_sample");
                            }
                            OverlayController controller = showOverlay(overlay, data, true);
                            if (controller != null) {
                                overlayManage.onOverlayAdded(controller.getOverlayUIController());
                                controllers.add(controller);
                            } else {
                                // The first overlay that fails to inflate stops restoration of all
                                // the remaining ones.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    void saveEffects() {
        // Descriptors come from the layout's children in view order, not from the controllers
        // list.
        ArrayList<DIYOverlayDescriptor> descriptors = new ArrayList<>();
        descriptors.addAll(generateDynamicImageDescriptors());
        client.setDIYOverlays(descriptors);
    }

    /**
     * Drops picture overlays whose asset no longer resolves to an existing resource, and switches
     * any overlay with a missing font to font id 10001. Animations then restart and the result is
     * saved.
     */
    public void onResume() {

        List<OverlayController> needRemoves = new ArrayList<>();
        for (OverlayController controller : controllers) {
            DIYOverlayDescriptor imageDescriptor = controller.getImageDescriptor();
            if (!imageDescriptor.isTextOnly) {
                // The asset is looked up as kind 1 with the descriptor id narrowed to int.
                AssetID item = new AssetID(1, (int) imageDescriptor.id);
                String uri = sceneClient.resolveAsset(item);
                boolean exists = resolveURI(uri);
                if (!exists) {
                    needRemoves.add(controller);
                }
            }
            if (!fontManager.isFontExit(imageDescriptor.fontId)) {
                controller.getOverlayUIController().setFontId(10001);
            }
        }

        // Removals happen after the loop, so the controllers list is not changed while it is being
        // iterated.
        for (OverlayController remove : needRemoves) {
            remove.getOverlayUIController().removeOverlay();
        }
        startOverlayAnimation();
        saveEffects();
    }

    public void onPause() {
        pauseOverlayAnimation();
    }

    public void onDestory() {
        stopOverlayAnimation();
    }

    /**
     * Any assets URI counts as present without a check. A file URI is checked on disk using its
     * host and path joined together. A null URI or any other scheme gives false.
     */
    private boolean resolveURI(String uri) {
        if (uri != null) {
            Uri filepath = Uri.parse(uri);
            if (filepath != null) {
                String path = filepath.getHost() + filepath.getPath();
                if ("assets".equals(filepath.getScheme())) {
                    return true;
                } else if ("file".equals(filepath.getScheme())) {
                    File exist = new File(path);
                    if (exist.exists()) {
                        return true;
                    } else return false;
                }
            }
        }
        return false;
    }

    private void stopOverlayAnimation() {
        // Stop, pause and start each touch only overlays that are currently visible.
        for (OverlayController controller : controllers) {
            OverlayUIController uiController = controller.getOverlayUIController();
            if (uiController.isVisible()) {
                uiController.stopAnimation();
            }
        }
    }

    //暂停当前可见overlay动画
    private void pauseOverlayAnimation() {

        for (OverlayController controller : controllers) {
            OverlayUIController uiController = controller.getOverlayUIController();
            if (uiController.isVisible()) {
                uiController.pauseAnimation();
            }
        }


    }

    private void startOverlayAnimation() {

        for (OverlayController controller : controllers) {
            OverlayUIController uiController = controller.getOverlayUIController();
            if (uiController.isVisible()) {
                uiController.startAnimation();
            }
        }


    }

    /**
     * Editor-wide UI config, set in the constructor; it supplies the overlay layout, the timeline
     * layout and the edit-bar mask.
     */
    private EditorUIConfig overlayUIConfig;
    /**
     * Callbacks that the overlay displayers invoke on user actions, forwarded to the overlay
     * manager.
     */
    private final OverlayDisplayer.OverlayAction overlayAction = new OverlayDisplayer.OverlayAction() {

        @Override
        public void onOverlayTextEditing(OverlayController controller) {
            //打开软键盘编辑时，停止播放
            player.stop();
            overlayManage.onOverlayTextEditing(controller.getOverlayUIController());
        }

        @Override
        public void onOverlayRemoved(OverlayController controller) {
            // Removing the view from the layout also removes the overlay from what saveEffects
            // stores.
            OverlayUIController uiController = controller.getOverlayUIController();
            View overlayView = uiController.getEditOverlayView();
            ViewGroup parent = overlayUIConfig.getOverlayLayout();
            parent.removeView(overlayView);
            controllers.remove(controller);
            overlayManage.onOverlayRemoved(uiController);
        }

        @Override
        public void onOverlayTransform(OverlayController controller) {
            overlayManage.onOverlayTransform(controller.getOverlayUIController());
        }

        @Override
        public void onOverlayTimeEditing(boolean isEditing) {
            overlayManage.onOverlayTimeEditing(isEditing);
        }
    };

    /**
     * 时间轴编辑状态改变
     */
    private final PropertyChangeListener timelineOnEditingListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            boolean isEditing = (Boolean) evt.getNewValue();
            if (isEditing) {
                overlayUIConfig.getEditBarMaskView().setVisibility(View.VISIBLE);
            } else {
                overlayUIConfig.getEditBarMaskView().setVisibility(View.GONE);
            }
            for (EditBarData data : timeline.getEditBarDataList()) {
                View editBar = overlayUIConfig.getTimelineLayout().findViewById(data.getId());
                if (editBar != null && !isEditing) {
                    editBar.setVisibility(View.GONE);
                }
            }
        }
    };
    private final PropertyChangeListener quantunChangeListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {

            long start = timeline.getQuantumStart();
            long end = timeline.getQuantumEnd();
            // The quantum bounds and the duration are narrowed to int for the mask view.
            overlayUIConfig.getEditBarMaskView().setCurrentStartAndEnd((int) start, (int) end, (int) timeline.getDuration());
        }
    };

    private final PropertyChangeListener addEditBarListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Each new edit bar view gets the data's id, which the remove listener later uses to
            // find it.
            EditBarData data = (EditBarData) evt.getNewValue();
            DynamicEditBar bar = new DynamicEditBar(overlayUIConfig, overlayUIConfig.getEditBarMaskView(), timeline);
            View editView = bar.getEditView();
            editView.setId(data.getId());
            timeeditContainer.addView(editView);
            bar.setData(data);
            bar.editStart();
        }
    };
    private final PropertyChangeListener removeEditBarListener = new PropertyChangeListener() {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // The remove listener expects the found view's tag to be its DynamicEditBar. The mask
            // entry is keyed by the edit view's hashCode.
            EditBarData data = (EditBarData) evt.getNewValue();
            View editView = timeeditContainer.findViewById(data.getId());
            if (editView != null) {
                DynamicEditBar bar = (DynamicEditBar) editView.getTag();
                timeeditContainer.removeView(editView);
                bar.clearListener();
                overlayUIConfig.getEditBarMaskView().removeMask(bar.getEditView().hashCode());
            }
        }
    };

    /**
     * The cast requires every child of the overlay layout to carry an OverlayDisplayer as its tag;
     * the result follows the layout's child order.
     */
    public List<DIYOverlayDescriptor> generateDynamicImageDescriptors() {
        List<DIYOverlayDescriptor> descriptors = new ArrayList<>();
        ViewGroup view = overlayUIConfig.getOverlayLayout();
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            DIYOverlayDescriptor descriptor = ((OverlayDisplayer) child.getTag()).getImageDescriptor();
            descriptors.add(descriptor);
        }
        return descriptors;
    }
}
