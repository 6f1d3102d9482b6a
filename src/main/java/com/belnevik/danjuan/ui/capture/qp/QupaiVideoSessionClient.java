/*
 * Configures and holds the single video-recording session client for the Qupai SDK. initInstance
 * must run before instance is used. It loads the native libraries once, initialises the SDK's JNI
 * glue and HTTP client, then builds the project, movie-export, thumbnail and create-info options.
 * It finishes by creating the instance and starting authorisation. The SDK reads those options
 * back through the overridden getters, along with a JSON helper and an asset repository built in
 * the constructor. createWorkspace gives each recording session its own directory from
 * getVideoWorkspaceDir, named after the current time.
 */
package com.belnevik.danjuan.ui.capture.qp;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.duanqu.qupai.asset.AssetRepository;
import com.duanqu.qupai.auth.AuthService;
import com.duanqu.qupai.auth.QupaiAuthListener;
import com.duanqu.qupai.engine.session.MovieExportOptions;
import com.duanqu.qupai.engine.session.ProjectOptions;
import com.duanqu.qupai.engine.session.ThumbnailExportOptions;
import com.duanqu.qupai.engine.session.VideoSessionClient;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.httpfinal.QupaiHttpFinal;
import com.duanqu.qupai.jackson.JSONSupportImpl;
import com.duanqu.qupai.jni.ApplicationGlue;
import com.duanqu.qupai.json.JSONSupport;
import com.duanqu.qupai.minisdk.record.RecordWorkspace;
import com.duanqu.qupai.project.WorkspaceClient;
import com.belnevik.danjuan.ui.capture.qp.provider.PackageAssetRepository;

import java.io.File;

public class QupaiVideoSessionClient extends VideoSessionClient {
    /**
     * Used for both the video size and the photo size in the project options: portrait, 540 wide
     * by 960 high.
     */
    public static final int VIDEO_WIDTH = 540;
    public static final int VIDEO_HEIGHT = 960;
    /**
     * Passed to setDurationRange as the lower and upper recording length bounds.
     */
    public static final int VIDEO_DURATION_MIN = 3000;
    public static final int VIDEO_DURATION_MAX = 10000;

    private static final String AUTHTAG = "QupaiAuth";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * Static, so the native libraries are loaded at most once per process even if initInstance is
     * called repeatedly.
     */
    private static boolean libraryLoaded;
    public static QupaiVideoSessionClient instance;

    private final JSONSupport _JSON;
    private final AssetRepository _AssetRepo;

    private VideoSessionCreateInfo _CreateInfo;
    private ProjectOptions _ProjectOptions;
    private Context context;

    /**
     * Each phase runs only on the first successful pass: libraries load while libraryLoaded is
     * false, and options and instance are built while instance is null. The application context is
     * taken first so the static instance keeps it rather than the caller's context.
     */
    public static void initInstance(Context ctx) throws Throwable {
        ctx = ctx.getApplicationContext();
        if (!libraryLoaded) {
            try {
                String libs[] = {
                        "gnustl_shared",
                        "qupai-media-thirdparty",
                        "qupai-media-jni"
                };
                // Loaded in this order. If any load throws, the error reaches the caller and
                // libraryLoaded stays false, so the next call tries all three again.
                for (String lib : libs) {
                    System.loadLibrary(lib);
                }
            } catch (Throwable e) {
                throw e;
            }
            libraryLoaded = true;
            // Runs only after the native libraries are in place.
            ApplicationGlue.initialize(ctx);
            QupaiHttpFinal.getInstance().initOkHttpFinal();
        }
        if (instance == null) {
            ProjectOptions projectOptions = new ProjectOptions.Builder()
                    .setVideoFrameRate(24)
                    .setIFrameInterval(2)
                    .setDurationRange(VIDEO_DURATION_MIN, VIDEO_DURATION_MAX)
                    .setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT).setPhotoSize(VIDEO_WIDTH, VIDEO_HEIGHT)
                    .get();

            // 2 << 20 is 2,097,152, given to setVideoBitrate.
            MovieExportOptions movieExportOptions = new MovieExportOptions.Builder()
                    .setVideoBitrate(2 << 20)
                    .setVideoPreset("faster")
                    .setVideoRateCRF(6)
                    .setOutputVideoLevel(30)
                    .setOutputVideoTune("zerolatency")
                    .setOutputVideoKeyInt(150)
                    .configureMuxer("movflags", "+faststart")
                    .build();

            ThumbnailExportOptions thumbnailExportOptions = new ThumbnailExportOptions.Builder()
                    .setCount(1)
                    .get();

            VideoSessionCreateInfo createInfo = new VideoSessionCreateInfo.Builder()
                    .setMovieExportOptions(movieExportOptions)
                    .setThumbnailExportOptions(thumbnailExportOptions)
                    .setWaterMarkPath(null)
                    .setWaterMarkPosition(1).build();
            // The options are set right after construction, so getProjectOptions and getCreateInfo
            // return null only before these calls.
            instance = new QupaiVideoSessionClient(ctx);
            instance.setProjectOptions(projectOptions);
            instance.setCreateInfo(createInfo);
            instance.initAuth();
        }
    }

    public QupaiVideoSessionClient(Context context) {
        super(context);
        this.context = context;
        _JSON = new JSONSupportImpl();
        _AssetRepo = new PackageAssetRepository(context.getAssets());
    }

    /**
     * Both outcomes are only logged. Nothing in this class waits for authorisation or changes
     * behaviour when it fails.
     */
    private void initAuth() {
        AuthService authService = AuthService.getInstance();

        authService.setQupaiAuthListener(new QupaiAuthListener() {
            @Override
            public void onAuthError(int errorCode, String message) {
                Log.e(AUTHTAG, "ErrorCode" + errorCode + "message" + message);
            }

            @Override
            public void onAuthComplte(int Complte, String message) {
                Log.e(AUTHTAG, "onAuthComplte" + Complte + "message" + message);
            }
        });

        authService.startAuth(context, APP_KEY, APP_SECRET, "YOUR_SPACE");
    }

    @Override
    public AssetRepository getAssetRepository() {
        return _AssetRepo;
    }

    @Override
    public JSONSupport getJSONSupport() {
        return _JSON;
    }

    @Override
    public VideoSessionCreateInfo getCreateInfo() {
        return _CreateInfo;
    }

    @Override
    public ProjectOptions getProjectOptions() {
        return _ProjectOptions;
    }

    @Override
    public WorkspaceClient createWorkspace(Context ctx) {
        // Hexadecimal of the current time in milliseconds (255 gives FF), so sessions started in
        // different milliseconds get separate directories.
        String suffix = String.format("%X", System.currentTimeMillis());
        return new RecordWorkspace(getVideoWorkspaceDir(ctx, suffix).getAbsolutePath());
    }

    public void setProjectOptions(ProjectOptions projectOptions) {
        this._ProjectOptions = projectOptions;
    }

    public void setCreateInfo(VideoSessionCreateInfo createInfo) {
        this._CreateInfo = createInfo;
    }

    /**
     * Prefers app-specific external storage when it is mounted, and falls back to internal files
     * when it is not or that call returns null. It returns null only if both locations are null;
     * otherwise it creates VideoWorkspace/<suffix> with its parents if missing.
     */
    public static File getVideoWorkspaceDir(Context ctx, String suffix) {

        File parent = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            parent = ctx.getExternalFilesDir(null);
        }
        if (null == parent) {
            parent = ctx.getFilesDir();
        }
        File workspace = null;
        if (null != parent) {
            workspace = new File(parent, "VideoWorkspace/" + suffix);
            workspace.mkdirs();
        }
        return workspace;
    }
}
