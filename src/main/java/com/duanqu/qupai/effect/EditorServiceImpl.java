/*
 * Connects a project file on disk to a playback engine, a project client, a render-edit service
 * and a shared Timeline, and serves all of them through one object that acts as editor service,
 * player and timeline edit service. The constructor reads the project, builds the scene, sound and
 * bitmap helpers, and wires callbacks so that player progress (nanoseconds) becomes timeline
 * progress (milliseconds). Timeline property events are then forwarded to whichever listeners
 * callers have set. The lifecycle methods must run in Android order: onStart registers the render
 * listener and starts the client, onResume starts the player, and onPause, onStop and onDestroy
 * undo this in reverse. Effect services are built on first request and then reused.
 */
package com.duanqu.qupai.effect;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.editor.ProjectClient;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.media.TimeUnitUtil;
import com.duanqu.qupai.media.android.ProjectPlayer;
import com.duanqu.qupai.media.android.ProjectPlayerControl;
import com.duanqu.qupai.orch.SoundProjectFactory;
import com.duanqu.qupai.orch.android.SoundProjectFactoryClient;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.ProjectUtil;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.stage.SceneFactory;
import com.duanqu.qupai.stage.android.BitmapGenerator;
import com.duanqu.qupai.stage.android.BitmapLoader;
import com.duanqu.qupai.stage.android.SceneFactoryClient;
import com.duanqu.qupai.stage.android.StageHost;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * getPlayer and getTimelineEditService both return this instance, so one object carries the
 * player, timeline and editor state.
 */
class EditorServiceImpl implements EditorService, Player, VideoTimelineEditService {


    private ProjectPlayerControl _Player;
    private ProjectConnection _ProjectConnection;
    private ProjectClient _Client;
    private ProjectClientDelegate _ClientDelegate;
    private EffectServiceManager effectServiceManager;


    /**
     * Holds effect services keyed by effect type; getEffectUseService fills it lazily so each type
     * gets one service instance for this editor.
     */
    private SparseArray<EffectService> effectServiceArray = new SparseArray<EffectService>();

    private RenderEditService renderEditService;


    /**
     * Shared with RenderEditServiceImpl and EffectServiceManager; it stores progress in
     * milliseconds, the quantum window around the cursor, the total duration and the paused flag.
     */
    private Timeline timeline;
    private ThumbnailFetcherImpl thumbnailFetcher;
    private ProgressChangeListener progressChangeListener;
    private VideoTimelineEditService.OverlayTimeEditChange onOverlayTimeEditChangeListener;
    private Player.OnPlayStateChangeListener playStateChangeListener;


    EditorServiceImpl(Context ctx, VideoSessionClient clientSession, EditorUIConfig config, String projectPath) {


        Log.d("SERVICE","created");


        AssetRepository assetRepository = clientSession.getAssetRepository();

        // A missing config is replaced by the builder's defaults, so later calls such as
        // getDurationOneshot and the effect manager never see null.
        if(config == null){
            config=new EditorUIConfig.EditorUIConfigBuilder().build();
        }


        _ProjectConnection = new ProjectConnection(clientSession.createWorkspace(ctx));


        final SceneFactoryClient factoryClient
                = new SceneFactoryClient(ctx, assetRepository, clientSession.getJSONSupport());

        final SoundProjectFactoryClient soundResourceResolver
                = new SoundProjectFactoryClient(assetRepository);

        // The stage host gets one resolver that loads bitmaps and one that generates them at the
        // project's video width; both the thumbnail fetcher and the player draw through it.
        final StageHost host = new StageHost.Builder()
                .addBitmapResolver(new BitmapLoader(ctx))
                .addBitmapResolver(new BitmapGenerator(factoryClient, clientSession.getProjectOptions().videoWidth))
                .get();



        File projPath = new File(projectPath);
        Project project = ProjectUtil.readProject(projPath, clientSession.getJSONSupport());
        // A null project is still passed to the connection; the duration limit below is then
        // left unset.
        if(project != null){
            project.setProjectDir(projPath.getParentFile(), projPath);
        }
        _ProjectConnection.setProject(project);

        _Client = new ProjectClient(_ProjectConnection,
                assetRepository, factoryClient, soundResourceResolver,
                clientSession.getJSONSupport());// for sound and scene.

        if(project != null){
            // The duration limit comes only from a project that was actually read from disk.
            _Client.setDurationLimit(project.getDurationNano());
        }
        _Client.setVideoFramerate(clientSession.getProjectOptions().videoFrameRate);

        timeline=new Timeline();
        // The quantum duration sets the width of the window that the cursor listener below keeps
        // centred on the progress.
        timeline.setQuantumDuration(config.getDurationOneshot());

        thumbnailFetcher = new ThumbnailFetcherImpl(host, _Client);

        _Player = new ProjectPlayerControl(host);

        renderEditService=new RenderEditServiceImpl(_Client,timeline);

        // The delegate fans client change events out to render-change listeners; it is attached to
        // the client only at the end of the constructor, after every field it may touch exists.
        _ClientDelegate= new ProjectClientDelegate(renderEditService);

        effectServiceManager = new EffectServiceManager(_Client,this,config,timeline);

        _Player.setOnProgressCallback(new ProjectPlayer.OnProgressCallback() {
            @Override
            public void onProgress(ProjectPlayer player, long currentTime) {
                // Example: a player time of 1,500,000,000 ns gives 1500.0 ms, which is cast to
                // 1500 before it is stored.
                float time=TimeUnitUtil.nanosToMilliseconds(currentTime);
                timeline.setProgress((long)time);

                // This field is declared further down and is set through setOnProgressCallback; it
                // receives the timeline's stored progress rather than the raw player time.
                if(EditorServiceImpl.this.playerProgressChangeListener!=null){
                    playerProgressChangeListener.onProgressChanged(timeline.getProgress());
                }
            }
        });

        timeline.addPropertyChangeListener("cursor_progress",new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {

                final Long value = (Long)event.getNewValue();

                // Integer halving: with a quantum of 2000 and a cursor at 5000 the window becomes
                // 4000 to 6000; an odd quantum such as 1001 gives half 500, so the window is 1000
                // wide.
                final long hs = timeline.getQuantumDuration()/2;
                timeline.setQuantumStartAndEnd(value-hs,value+hs);

                if(progressChangeListener !=null){
                    progressChangeListener.onProgressChangeListener(value);
                }
            }
        });

        timeline.addPropertyChangeListener("timeline_overlay_edit",new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                // The event value is cast straight to Boolean, so this property must always be
                // fired with a Boolean.
                final Boolean value = (Boolean)event.getNewValue();
                if(onOverlayTimeEditChangeListener !=null){
                    onOverlayTimeEditChangeListener.onOverlayTimeEditChange(value);
                }
            }
        });

        timeline.addPropertyChangeListener("pause_or_play",new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                final Boolean value = (Boolean)event.getNewValue();
                if(playStateChangeListener!=null){
                    playStateChangeListener.onPlayStateChanged(value);
                }
            }
        });



        // Registering last means client changes cannot reach the delegate while the constructor is
        // still building its collaborators.
        _Client.setOnChangeListener(_ClientDelegate);

    }

    @Override
    public void setAudioMixWeight(float rate) {
        _Player.getImpl().setWeight(rate);
    }

    @Override
    public boolean isAudioSilence() {
        return _Client.isSilence();
    }

    @Override
    public void setAudioSilence(boolean silence) {
        // Silence is set on the project client and on the live player, so current playback matches
        // the stored project setting.
        _Client.setSilence(silence);
        _Player.getImpl().setSilence(silence);
    }

    @Override
    public long getTimelineQuantumStart() {
        return timeline.getQuantumStart();
    }

    @Override
    public long getTimelineQuantumEnd() {
        return timeline.getQuantumEnd();
    }

    @Override
    public long getTimelineDuration() {
        // TimeUnit.toMillis truncates, so 1,999,999 ns reports as 1 ms.
        return TimeUnit.NANOSECONDS.toMillis( _Client.getProject().getDurationNano());
    }

    @Override
    public void setVideoProgressChangeListener(ProgressChangeListener listener) {
        this.progressChangeListener =listener;
    }

    @Override
    public void setOnPlayStateChangeListener(OnPlayStateChangeListener playStateChangeListener) {
        this.playStateChangeListener = playStateChangeListener;
    }

    @Override
    public void setOnOverlayTimeEditChangeListener(OverlayTimeEditChange listener) {
        this.onOverlayTimeEditChangeListener = listener;
    }
    @Override
    public void setTimelineProgress(long progress) {
        timeline.setProgress(progress);
    }

    @Override
    public boolean isVideoPlayStopped() {
        return timeline.isVideoPlayPaused();
    }

    @Override
    public long getTimelineQuantumDuration() {
        return timeline.getQuantumDuration();
    }

    @Override
    public VideoTimelineEditService getTimelineEditService() {
        return this;
    }

    @Override
    public void saveProject(UIMode mode) {
        // Only the type 1 service is checked; asking for it creates and caches it if needed, and
        // its overlay effects are written before the project is saved.
        EffectService service= getEffectUseService(1);
        if(service instanceof OverlayEffectService){
            ((OverlayEffectService) service).saveEffects();
        }
        _ProjectConnection.saveProject(mode);
    }

    @Override
    public Uri getProjectUri() {
        return _Client.getProject().getUri();
    }

    @Override
    public void onStart() {
        Log.d("SERVICE","onStart");
        thumbnailFetcher.onStart();
        // The unique variant keeps repeated onStart calls from registering the same render
        // listener more than once.
        addOnRenderChangeListenerUnique(listener);
        _Client.onStart();
    }

    @Override
    public void onResume() {
        Log.d("SERVICE","onResume");
        // Calling the listener directly sets up the timeline duration when rendering was already
        // ready before resume, without waiting for the next change event.
        listener.onRenderChange(renderEditService);
        // The player is started and then resumed here; onPause pauses and then stops it, in the
        // reverse order.
        _Player.onStart();
        _Player.onResume();
        EffectService service= getEffectUseService(1);
        if(service instanceof OverlayEffectService){
            ((OverlayEffectService) service).onResume();
        }
    }

    @Override
    public void onPause() {
        Log.d("SERVICE","onPause");
        _Player.onPause();
        _Player.onStop();
        EffectService service= getEffectUseService(1);
        if(service instanceof OverlayEffectService){
            ((OverlayEffectService) service).onPause();
        }
    }

    @Override
    public void onStop() {
        Log.d("SERVICE","onStop");
        thumbnailFetcher.onStop();
    }

    @Override
    public void onDestroy() {
        Log.d("SERVICE","onDestroy");
        _Player.onDestroy();
        _Client.onDestroy();
        thumbnailFetcher.onDestory();
        // Clearing the timeline and delegate listeners drops the anonymous listeners created in
        // the constructor, which hold a reference to this object.
        timeline.clearPropertyListener();
        _ClientDelegate.clearListeners();
        progressChangeListener =null;
        EffectService service= getEffectUseService(1);
        if(service instanceof OverlayEffectService){
            ((OverlayEffectService) service).onDestory();
        }
    }

    @Override
    public long getTimelineProgress() {
        return timeline.getProgress();
    }

    @Override
    public void addOnRenderChangeListener(OnRenderChangeListener listener) {
        _ClientDelegate.addOnChangeListener(listener);
    }

    @Override
    public void addOnRenderChangeListenerUnique(OnRenderChangeListener listener) {
        _ClientDelegate.addOnChangeListenerUnique(listener);
    }

    @Override
    public ThumbnailFetcher getThumbnailFetcher() {
        return thumbnailFetcher;
    }

    @Override
    public RenderEditService getRenderEditService() {
        return renderEditService;
    }

    @Override
    public Player getPlayer() {
        return this;
    }

    @Override
    public EffectService getEffectUseService(int effect) {
        // SparseArray.get returns null for an absent key; the manager's result is then stored, so
        // later calls for the same type return the same instance.
        EffectService service= effectServiceArray.get(effect);
        if(service==null){
            service= effectServiceManager.getEffectUseService(effect);
            effectServiceArray.put(effect,service);
        }
        return service;
    }


    // Sets up the timeline duration once rendering is ready and all modes are supported.
    private final OnRenderChangeListener listener = new OnRenderChangeListener() {
        @Override
        public void onRenderChange(RenderEditService service) {
            // The zero-duration check limits this setup to the first render change after rendering
            // is ready with every mode supported; later events leave the window alone.
            if(renderEditService.isRenderReady()
                    &&timeline.getDuration()==0
                    &&renderEditService.isAllModeSupport()){
                long duration=TimeUnit.NANOSECONDS.toMillis(_Client.getProject().getDurationNano());

                timeline.setDuration(duration);

                // Example: a quantum of 2000 gives a starting window of -1000 to 1000, centred on
                // progress 0.
                long durationHalf=timeline.getQuantumDuration()/2;

                timeline.setQuantumStartAndEnd(-durationHalf,durationHalf);
            }
        }
    };



    /*
        Player interface methods
     */

    private OnProgressChangeListener playerProgressChangeListener;

    @Override
    public void start() {
        _Player.start();
        // Each start variant records the unpaused state in the timeline, and isVideoPlayStopped
        // reads it back from there.
        timeline.setVideoPlayPaused(false);

    }

    @Override
    public void startAt(float seconds) {
        _Player.startAt(seconds);
        timeline.setVideoPlayPaused(false);

    }

    @Override
    public void startAtNano(long nanoTime) {
        _Player.startAtNano(nanoTime);
        timeline.setVideoPlayPaused(false);

    }

    @Override
    public void seek(float seconds) {
        // Seeking does not change timeline progress here; progress is updated later by the
        // player's progress callback.
        Log.w("LOG", "player seek "+ seconds);
        _Player.seek(seconds);
    }

    @Override
    public void seekNano(long nanoTime) {
        _Player.seekNano(nanoTime);
    }

    @Override
    public void stopAt(float seconds) {
        _Player.stopAt(seconds);
        timeline.setVideoPlayPaused(true);
        // Seconds become milliseconds for the timeline: 1.25 s is stored as 1250.
        timeline.setProgress((long)(seconds*1000));

    }

    /**
     * Stops the player at the given position and marks the timeline paused.
     */
    @Override
    public void stopAtNano(long nanoTime) {
        // Example: 2,500,000,000 ns gives 2500 ms, so the player stops at 2.5 s and the timeline
        // progress becomes 2500.
        _Player.stopAt(TimeUnitUtil.nanosToMilliseconds(nanoTime) / 1000f);
        timeline.setVideoPlayPaused(true);
        timeline.setProgress((long)TimeUnitUtil.nanosToMilliseconds(nanoTime));
    }

    @Override
    public void stop() {
        _Player.stop();
        timeline.setVideoPlayPaused(true);

    }

    @Override
    public float getDuration() {
        return _Player.getDuration();
    }

    @Override
    public void setOnProgressCallback(OnProgressChangeListener callback) {
        playerProgressChangeListener=callback;

    }

    @Override
    public void setSurfaceHolder(SurfaceHolder holder) {
        _Player.getImpl().setSurface(holder);
    }

    @Override
    public void updatePlayer() {
        // Content is rebuilt only when rendering is ready and at least one of the filter, music,
        // MV or overlay features is supported; otherwise the player keeps its current content.
        if(renderEditService.isRenderReady()&&(renderEditService.isFilterSupport()
                ||renderEditService.isMusicSupport()||renderEditService.isMvSupport()
                ||renderEditService.isOverlaySupport())){
            // The project's generator mask is copied into the scene option flags before the scene
            // JSON is produced.
            final int generatorType = _Client.getProject().getGeneratorMask();


            final SceneFactory.SceneOptions options = _Client.newSceneOptions();
            options.flags = generatorType;

            final SoundProjectFactory.SoundOptions soundOptions = _Client.newSoundOptions();

            final String scn = _Client.getSceneJSON(options);

            final String snd = _Client.getSoundJSON(soundOptions);


            // The player receives the scene JSON, the sound JSON and the client's base URL
            // together, and the timeline is then marked paused.
            _Player.setContent(scn, snd, _Client.getBaseURL());
            timeline.setVideoPlayPaused(true);

        }
    }
}
