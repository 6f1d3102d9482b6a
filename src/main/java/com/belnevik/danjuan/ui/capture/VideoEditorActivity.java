/*
 * Hosts the video editing screen. It reads a project path and follow-up instructions from the
 * launching intent, builds an editor service on the shared Qupai session, and plays the project on
 * a surface sized to fit the screen. Lifecycle callbacks pass start, resume, pause, stop and
 * destroy on to the editor service and connect or disconnect the asset repository client. The
 * isResume flag decides whether playback restarts when rendering becomes ready. Taps switch
 * between the operation bar and the filter or music pickers, which apply their selections through
 * effect-use services. Publishing saves the project, then opens story writing, opens a chat, or
 * returns RESULT_OK.
 */
package com.belnevik.danjuan.ui.capture;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.duanqu.qupai.asset.AssetID;
import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.asset.AssetRepositoryClient;
import com.duanqu.qupai.effect.EditorService;
import com.duanqu.qupai.effect.EditorServiceFactory;
import com.duanqu.qupai.effect.EditorUIConfig;
import com.duanqu.qupai.effect.OnRenderChangeListener;
import com.duanqu.qupai.effect.Player;
import com.duanqu.qupai.effect.RenderEditService;
import com.duanqu.qupai.project.UIMode;
import com.belnevik.danjuan.R;
import com.belnevik.danjuan.ui.base.BaseActivity;
import com.belnevik.danjuan.ui.capture.qp.QupaiVideoSessionClient;
import com.belnevik.danjuan.ui.capture.qp.editor.AspectFitHelper;
import com.belnevik.danjuan.ui.capture.qp.editor.VideoEditBean;
import com.belnevik.danjuan.ui.chat.ChatConversationActivity;
import com.belnevik.danjuan.ui.story.WriteStoryActivity;
import com.belnevik.danjuan.util.ToastUtils;

import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 视频编辑页面<br>
 * extra next为0时进入写故事页面，为-1时返回结果并关闭<br>
 * extra next为1时发送到会话，conversationType是会话类型，targetId是会话目标id
 */
public class VideoEditorActivity extends BaseActivity implements View.OnClickListener, OnRenderChangeListener, FilterSelectorAdapter.OnFilterSelectedListener,
        MusicSelectorAdapter.OnMusicSelectedListener {

    /**
     * Directory of the editing project; initView appends "/project.json" to it, and the publish
     * targets receive it unchanged.
     */
    private String projectPath;
    /**
     * Read from the "next" extra, defaulting to 0, so an intent without it leads to story writing
     * on publish.
     */
    private int mIntentNextStep;
    /**
     * Defaults to the value of Conversation.ConversationType.NONE when the extra is absent; it is
     * only used when next is 1.
     */
    private int mIntentChatConversationType;
    private String mIntentChatTargetId;

    private AssetRepository dataProvider;
    private AssetRepositoryClient repoClient;

    private EditorService editorService;
    private Player player;
    private RenderEditService renderEditService;

    private View mOperationBar;

    private View mMusicLayout;

    private View mBtnFilter;
    private View mBtnPaster;
    private View mBtnMusic;

    private RecyclerView mListViewMusic;
    private RecyclerView mListViewFilter;

    private View mVolumeBar;
    private SeekBar mSbVolumeOriginal;
    private TextView mTvVolumeMusic;

    private SurfaceView mDisplaySurface;

    private MusicSelectorAdapter mMusicAdapter;
    private FilterSelectorAdapter mFilterAdapter;
    /**
     * True between onResume and onPause. onRenderChange checks it so a render callback arriving
     * while paused does not restart playback.
     */
    private boolean isResume;
    /**
     * Set by onMusicSelected; showMusicSelector reads it to show the mute choice as selected (id
     * -1) instead of the active music effect.
     */
    private boolean mMute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the shared session was never created, the page closes before any view or editor
        // service exists. This is why onDestroy must null-check editorService.
        if (QupaiVideoSessionClient.instance == null) {
            ToastUtils.showResourceText(this, R.string.msg_qupai_lib_load_failure);
            finish();
        } else {
            Intent intent = getIntent();
            projectPath = intent.getStringExtra("projectPath");
            mIntentNextStep = intent.getIntExtra("next", 0);
            mIntentChatConversationType = intent.getIntExtra("conversationType", Conversation.ConversationType.NONE.getValue());
            mIntentChatTargetId = intent.getStringExtra("targetId");

            setContentView(R.layout.activity_video_editor);
            initView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The listener is added before editorService.onStart so that render-state changes fired
        // during start reach onRenderChange; the "Unique" call keeps repeated onStart calls from
        // adding this activity twice.
        editorService.addOnRenderChangeListenerUnique(this);
        editorService.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        isResume = true;

        repoClient.connect();

        // isResume is set first, so the direct onRenderChange call below can restart playback from
        // 0 if rendering is already ready when the page returns to the foreground.
        editorService.onResume();

        onRenderChange(editorService.getRenderEditService());
    }

    @Override
    public void onPause() {
        // Cleared before pausing the editor so render callbacks triggered during the pause do not
        // call startAt.
        isResume = false;

        editorService.onPause();

        repoClient.disconnect();

        super.onPause();

    }

    @Override
    public void onStop() {
        editorService.onStop();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // 编辑库加载失败时页面在onCreate中直接关闭，editorService未创建
        if (editorService != null) {
            editorService.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onRenderChange(RenderEditService service) {
        // Both conditions are required: a render that becomes ready while paused is ignored, and
        // onResume repeats this check to catch that case.
        if (service.isRenderReady() && isResume) {
            player.updatePlayer();
            player.startAt(0.0f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.surfaceView:
            case R.id.video_layout:
                showOperationBar();
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_filter:
                showFilterSelector();
                break;
            case R.id.btn_music:
                showMusicSelector();
                break;
            case R.id.btn_publish:
                // The project is saved before any navigation, so the next screen, which only
                // receives projectPath, works with the edits made here; next values other than 0,
                // 1 and -1 only save.
                editorService.saveProject(UIMode.EDITOR);
                if (mIntentNextStep == 0) {
                    writeStory();
                } else if (mIntentNextStep == 1) {
                    sendChatMessage();
                } else if (mIntentNextStep == -1) {
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    private void initView() {

        dataProvider = QupaiVideoSessionClient.instance.getAssetRepository();

        repoClient = new AssetRepositoryClient(dataProvider);

        EditorUIConfig editorUIConfig = new EditorUIConfig.EditorUIConfigBuilder()
                .setActivity(this)
                .setAssetRepository(dataProvider)
                .setFontResolver(dataProvider.getFontResolver())
                .setOverlayLayout(null)
                .setTimelineLayout(null)
                .setDurationOneshot(8000)
                .setShowTextLabel(false)
                .build();
        // The editor service is bound to the project.json inside projectPath. Every later call on
        // player, renderEditService and the effect-use services depends on this object, so it must
        // be created before the surface and pickers are set up.
        editorService = EditorServiceFactory.getEditService(this, QupaiVideoSessionClient.instance, editorUIConfig, projectPath + "/project.json");

        player = editorService.getPlayer();

        renderEditService = editorService.getRenderEditService();

        mDisplaySurface = (SurfaceView) findViewById(R.id.surfaceView);
        mDisplaySurface.setOnClickListener(this);
        //display video
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        FrameLayout.LayoutParams previewParam = (FrameLayout.LayoutParams) mDisplaySurface.getLayoutParams();

        // applyOutputSize writes the fitted width and height into previewParam; those values are
        // then passed to the render service as its display size, so the preview surface and the
        // render output agree.
        new AspectFitHelper()
                .setVideoSize(renderEditService.getRenderWidth(), renderEditService.getRenderHeight())
                .setViewSize(screenWidth, screenHeight).applyOutputSize(previewParam);

        renderEditService.setDisplayWidth(previewParam.width);
        renderEditService.setDisplayHeight(previewParam.height);

        SurfaceHolder holder = mDisplaySurface.getHolder();

        // The surface holder is attached before updatePlayer and start so the first frames have a
        // surface to draw on.
        player.setSurfaceHolder(holder);
        player.updatePlayer();
        player.start();

        findViewById(R.id.video_layout).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);

        mBtnFilter = findViewById(R.id.btn_filter);
        mBtnFilter.setOnClickListener(this);

        mBtnPaster = findViewById(R.id.btn_paster);
        mBtnPaster.setOnClickListener(this);

        mBtnMusic = findViewById(R.id.btn_music);
        mBtnMusic.setOnClickListener(this);

        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_publish).setOnClickListener(this);

        mOperationBar = findViewById(R.id.operation_bar);

        mMusicLayout = findViewById(R.id.music_layout);

        mVolumeBar = findViewById(R.id.volume_bar);

        mSbVolumeOriginal = (SeekBar) findViewById(R.id.sb_volume);

        mTvVolumeMusic = (TextView) findViewById(R.id.tv_volume_music);

        mVolumeBar.setVisibility(View.GONE);


        mListViewMusic = (RecyclerView) findViewById(R.id.list_music);

        mListViewFilter = (RecyclerView) findViewById(R.id.list_filter);

        mSbVolumeOriginal.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps the 0–100 progress to a 0.0–1.0 weight, e.g. progress 50 gives 0.5.
                float weight = (float) progress / 100;
                player.setAudioMixWeight(weight);
                // Programmatic setProgress calls from the music picker arrive with fromUser false.
                // In that case only the player's mix is updated, and the render weight they were
                // read from is left unchanged.
                if (fromUser) {
                    renderEditService.setRenderPrimaryAudioWeight(weight);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mListViewMusic.setLayoutManager(mLinearLayoutManager);
        mMusicAdapter = new MusicSelectorAdapter();
        mMusicAdapter.setOnMusicSelectedListener(this);
        mListViewMusic.setAdapter(mMusicAdapter);

        LinearLayoutManager mLinearLayoutManager2 = new LinearLayoutManager(this);
        mLinearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        mListViewFilter.setLayoutManager(mLinearLayoutManager2);
        mFilterAdapter = new FilterSelectorAdapter();
        mFilterAdapter.setListener(this);
        mListViewFilter.setAdapter(mFilterAdapter);
    }

    //显示操作bar，隐藏音乐和滤镜选择列表
    private void showOperationBar() {
        mOperationBar.setVisibility(View.VISIBLE);
        mMusicLayout.setVisibility(View.GONE);
        mVolumeBar.setVisibility(View.GONE);
        mListViewMusic.setVisibility(View.GONE);
        mListViewFilter.setVisibility(View.GONE);
        mBtnFilter.setSelected(false);
        mBtnPaster.setSelected(false);
        mBtnMusic.setSelected(false);
    }

    private void showFilterSelector() {
        List filterList = QupaiVideoSessionClient.instance.getAssetRepository().find(AssetRepository.Kind.FILTER);
        mFilterAdapter.setItems(filterList);
        // Uses effect-use service 4, the same index onFilterSelected writes to, so the highlighted
        // item matches the filter currently applied.
        AssetID activedEffect = editorService.getEffectUseService(4).getActivedEffect();
        // The int UID is widened to long and masked to its low 32 bits, giving an unsigned value;
        // e.g. a UID of -1 becomes 4294967295. No active effect maps to 0. The same conversion is
        // used for music.
        mFilterAdapter.setSelectedId(activedEffect == null ? 0 : ((long) activedEffect.getUID() & 0xFFFFFFFFL));
        mFilterAdapter.notifyDataSetChanged();
        mOperationBar.setVisibility(View.GONE);
        mMusicLayout.setVisibility(View.GONE);
        mVolumeBar.setVisibility(View.GONE);
        mListViewMusic.setVisibility(View.GONE);
        mListViewFilter.setVisibility(View.VISIBLE);

        mBtnFilter.setSelected(true);
        mBtnPaster.setSelected(false);
        mBtnMusic.setSelected(false);
    }

    private void showMusicSelector() {
        List musicList = QupaiVideoSessionClient.instance.getAssetRepository().find(AssetRepository.Kind.SOUND);
        mMusicAdapter.setMusicList(musicList);
        // Uses effect-use service 3, the same index onMusicSelected writes to.
        AssetID activedEffect = editorService.getEffectUseService(3).getActivedEffect();
        // When muted, the adapter is given -1, which is neither 0 (no music) nor a masked UID, and
        // the volume bar stays hidden regardless of the active effect.
        if (mMute) {
            mMusicAdapter.setSelectedId(-1);
            mVolumeBar.setVisibility(View.GONE);
        } else {
            mMusicAdapter.setSelectedId(activedEffect == null ? 0 : ((long) activedEffect.getUID() & 0xFFFFFFFFL));
            mVolumeBar.setVisibility(View.VISIBLE);
            // The music-volume label is shown only when a music effect is active, since with no
            // music only the original track's weight applies.
            if (activedEffect == null) {
                mTvVolumeMusic.setVisibility(View.GONE);
            } else {
                mTvVolumeMusic.setVisibility(View.VISIBLE);
            }
            float weight = renderEditService.getRenderPrimaryAudioWeight();
            // Scales the stored weight back to 0–100, e.g. 0.75 gives 75; this triggers the
            // listener with fromUser false.
            mSbVolumeOriginal.setProgress((int) (weight * 100));
        }
        mMusicAdapter.notifyDataSetChanged();
        mOperationBar.setVisibility(View.GONE);
        mMusicLayout.setVisibility(View.VISIBLE);
        mListViewMusic.setVisibility(View.VISIBLE);
        mListViewFilter.setVisibility(View.GONE);

        mBtnFilter.setSelected(false);
        mBtnPaster.setSelected(false);
        mBtnMusic.setSelected(true);
    }

    private void writeStory() {
        startActivityForResult(new WriteStoryActivity.IntentBuilder(this)
                .withVideoProjectPath(projectPath)
                .build(), 0);
    }

    private void sendChatMessage() {
        startActivity(new ChatConversationActivity.IntentBuilder(this)
                .withConversationType(mIntentChatConversationType)
                .withTargetId(mIntentChatTargetId)
                .withVideoProjectPath(projectPath)
                .build());
    }

    @Override
    public void onMusicSelected(boolean mute, VideoEditBean item) {
        // Stored so that reopening the music picker restores the mute selection.
        mMute = mute;
        if (mute) {
            player.setAudioSilence(true);
            mVolumeBar.setVisibility(View.GONE);
        } else {
            player.setAudioSilence(false);
            // When unmuting, the chosen item (possibly null) is applied as the music effect; when
            // muting, only audio silence is set and the current music effect stays in place.
            editorService.getEffectUseService(3).useEffect(item);
            mVolumeBar.setVisibility(View.VISIBLE);
            if (item == null) {
                mTvVolumeMusic.setVisibility(View.GONE);
            } else {
                mTvVolumeMusic.setVisibility(View.VISIBLE);
            }
            // The slider is resynced from the render service's primary audio weight after every
            // non-mute choice, so it reflects the current render setting.
            float weight = renderEditService.getRenderPrimaryAudioWeight();
            mSbVolumeOriginal.setProgress((int) (weight * 100));
        }
    }

    @Override
    public void onFilterSelected(VideoEditBean data) {
        // A null selection is passed through as null, so choosing no filter clears the applied
        // filter effect.
        editorService.getEffectUseService(4).useEffect(data == null ? null : data.getAssetID());
    }

    /**
     * Builds the launch intent. Its extra keys are the same strings onCreate reads, so a change to
     * any key must be made in both places.
     */
    public static class VideoEditorIntentBuilder {

        private Intent intent;

        public VideoEditorIntentBuilder(Context context) {
            intent = new Intent(context, VideoEditorActivity.class);
        }

        public VideoEditorIntentBuilder withProjectPath(String projectPath) {
            intent.putExtra("projectPath", projectPath);
            return this;
        }

        public VideoEditorIntentBuilder withNextStep(int next) {
            intent.putExtra("next", next);
            return this;
        }

        public VideoEditorIntentBuilder withConversationType(int conversationType) {
            intent.putExtra("conversationType", conversationType);
            return this;
        }

        public VideoEditorIntentBuilder withTargetId(String targetId) {
            intent.putExtra("targetId", targetId);
            return this;
        }

        /**
         * Returns the same Intent instance each time, so later with... calls on this builder also
         * change intents returned earlier.
         */
        public Intent build() {
            return intent;
        }
    }
}
