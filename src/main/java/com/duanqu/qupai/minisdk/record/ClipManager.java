/*
 * Tracks the recorded clips of one project. setPath picks the workspace folder, and setSize opens
 * a ProjectConnection on it, creates a new project and registers this object for project changes.
 * createClip then builds each new Clip with file paths in that folder. While recording, _LastClip
 * holds the in-progress clip, which is counted in durations and clip counts until onRecordStop
 * hands it to the connection's primary track. Listeners hear per-clip and list changes, joinMp4
 * concatenates the track's clip files and writes a PNG thumbnail, and the two export calls end by
 * detaching through onDestroy.
 */
package com.duanqu.qupai.minisdk.record;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.duanqu.qupai.media.VideoUtil;
import com.duanqu.qupai.minisdk.util.DebugUtil;
import com.duanqu.qupai.project.Clip;
import com.duanqu.qupai.project.Project;
import com.duanqu.qupai.project.ProjectConnection;
import com.duanqu.qupai.project.Track;
import com.duanqu.qupai.project.UIMode;
import com.duanqu.qupai.stage.resource.SkinBeatifier;
import com.duanqu.qupai.utils.Assert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ClipManager implements ProjectConnection.OnChangeListener {
    private String outFileEnd = ".mp4";
	private ProjectConnection _Connection;
	private Project _Project;
	private OnClipChangeListener _OnClipChangeListener;
	private Listener _OnClipListChangeListener;
	private Clip _LastClip;
	private int _MinDuration;
	private int _MaxDuration;

    private RecordWorkspace workspace = null;
    private String curClipFile;
    private String curClipPngPath;

    private String thumbnailPath = null;

	private int width;
	private int height;

    private final String TAG = "clipmanager";

    /**
     * A null path returns -1 and keeps any earlier workspace; the workspace has to be set before
     * setSize, which passes it to the new ProjectConnection.
     */
    public int setPath(String path) {
        if (path == null) {
            return -1;
        } else
            workspace = new RecordWorkspace(path);

        return 0;
    }

	public interface OnClipChangeListener {
		public void onClipChange(ClipManager manager, Clip clip);
	}

	public interface Listener {
		public static final int EVENT_UNKNOWN    = 0;
		public static final int EVENT_RECORD_START = 1;
		public static final int EVENT_RECORD_STOP = 2;
		public static final int EVENT_DELETE = 3;

		public void onClipListChange(ClipManager manager, int event);
	}

    public ClipManager() {

	}

	public void setOnClipChangeListener(OnClipChangeListener listener) {
		_OnClipChangeListener = listener;
	}

	public void setOnClipListChangeListener(Listener listener) {
		_OnClipListChangeListener = listener;
	}

	public Project getProject() {
		return _Project;
	}

	@Override
	public void onChange(ProjectConnection connection, Project project) {
		if (project != null) {
			_Project = project;
		}
		dispatchListChange(Listener.EVENT_UNKNOWN);
	}

	public void dispatchChange() {
		dispatchListChange(Listener.EVENT_UNKNOWN);
	}

	public boolean isRecording() {
		return _LastClip != null;
	}

	/**
	 * From here until onRecordStop, the clip is counted by getClipCount, getDuration and getClip
	 * without being on the track.
	 */
	public void onRecordStart(Clip clip) {
        Log.e(TAG, "clipmanager onRecordStart");
		_LastClip = clip;
		_LastClip.setState(Clip.State.CAPTURING);
		dispatchListChange(Listener.EVENT_UNKNOWN);
	}

	/**
	 * Writes to _LastClip, so it only works between onRecordStart and onRecordStop.
	 */
	public void onRecordProgress(long posMilli) {
		_LastClip.setDurationMilli(posMilli);
        Log.w("Recorder9", "onRecordProgress LastClip");
        dispatchClipChange(_LastClip);
	}

	/**
	 * _LastClip is cleared before addClip so that the clip, once on the track, is not counted
	 * twice by getClipCount and getDuration.
	 */
	public void onRecordStop(Clip clip) { // may be null
        Log.e(TAG, "clipmanager onRecordStop");
		Assert.assertSame(_LastClip, clip);
		_LastClip = null;
		if(clip != null) {
            clip.setState(Clip.State.READY);
        }
		addClip(clip, Listener.EVENT_RECORD_STOP);
	}

	public void setMaxDuration(int max) {
		_MaxDuration = max;
	}

	public int getMaxDuration() {
		return _MaxDuration;
	}

	/**
	 * With a maximum of 8000 ms this returns 8,000,000,000 ns.
	 */
	public long getMaxDurationNano() {
		return TimeUnit.MILLISECONDS.toNanos(_MaxDuration);
	}

	public void setMinDuration(int min) {
		_MinDuration = min;
	}

	public int getMinDuration() {
		return _MinDuration;
	}

	public long getMinDurationNano() {
		return TimeUnit.MILLISECONDS.toNanos(_MinDuration);
	}

	private long getLastClipDuration() {
		return _LastClip == null ? 0 : _LastClip.getDurationMilli();
	}

	public boolean isMinDurationReached() {
		return getDuration() >= _MinDuration;
	}

	/**
	 * Adds the finished track length to the in-progress clip; a 5000 ms track while recording 1200
	 * ms gives 6200.
	 */
	public int getDuration() {
		return (int)(
				(_Project == null ? 0 : _Project.getPrimaryTrack().getDurationMilli())
						+ getLastClipDuration()
		);
	}

	/**
	 * Clamped at 0, so a total past the maximum never reports a negative remainder.
	 */
	public int getRemainingDuration() {
		return Math.max(_MaxDuration - getDuration(), 0);
	}

	/**
	 * An index equal to the track's clip count selects the in-progress clip; with 3 clips on the
	 * track, i = 3 returns _LastClip, which is null when not recording.
	 */
	public Clip getClip(int i) {
        final Track track = _Project.getPrimaryTrack();
        return (i == track.getClipCount()
                ? _LastClip
                : track.getClip(i)
        );
	}

	public int getClipCount() {
        return ((_LastClip == null ? 0 : 1)
                + (_Project != null ? _Project.getPrimaryTrack().getClipCount() : 0)
        );
	}

	public void removeLastClip(final Clip clip) {
		_Connection.removeLastClip(clip);
		dispatchListChange(Listener.EVENT_DELETE);
	}

	private void addClip(Clip clip, int event) {
        _Connection.addClip(clip);
		dispatchClipChange(clip);
		dispatchListChange(event);
	}

	private void dispatchListChange(int type) {
		if (_OnClipListChangeListener != null)
			_OnClipListChangeListener.onClipListChange(this, type);
	}

	private void dispatchClipChange(Clip clip) {
		if (_OnClipChangeListener != null)
			_OnClipChangeListener.onClipChange(this, clip);
	}

	/**
	 * Returns the last clip on the track, not the one being recorded, or null when there is no
	 * project or the track is empty.
	 */
	private Clip getLastClip() {
		Clip clip = null;
		if (_Project != null) {
			final Track track = _Project.getPrimaryTrack();
			if (!track.isEmpty()) {
				clip = track.getLastClip();
			}
		}
		return clip;
	}

	/**
	 * Returns whether the last clip ended up selected; with no clip on the track it changes
	 * nothing and returns false.
	 */
	public boolean setLastClipSelected(boolean selected) {
		boolean ret = false;
		Clip clip = getLastClip();
		if (clip != null) {
			clip.setState(selected ? Clip.State.SELECTED : Clip.State.READY);
			dispatchClipChange(clip);
			ret = Clip.State.SELECTED == clip.getState();
		}
		return ret;
	}

	public boolean isLastClipSelected() {
		Clip clip = getLastClip();
		return clip != null && clip.getState() == Clip.State.SELECTED;
	}

	/**
	 * Applies only to the clip being recorded and returns false when nothing is recording.
	 */
	public boolean applySkinBeautifierConfig(int smoothing, int whitening) {
		boolean ret = false;
		if( _LastClip != null ){
			_LastClip.skinBeautifier = new SkinBeatifier(smoothing, whitening);
			ret = true;
		}
		return ret;
	}

	public void setGeneratePreview(boolean generate) {
		if (_Project != null) {
			_Project.setGeneratePreview(generate);
		}
	}

	public boolean getGeneratePreview() {
		return _Project == null ? false : _Project.getGeneratePreview();
	}

	public boolean isEditorMode() {
		return _Project == null ? false : _Project.getUIConfig().isEditorMode();
	}

	public void saveProject(UIMode ui) {
		_Connection.saveProject(ui);
	}

	public void saveProject() {
		saveProject(UIMode.RECORDER);
	}

	public void setProjectUri(Uri uri) {
		_Connection.setProjectUri(uri);
	}

	/**
	 * While a project is loaded, onChange(null) gives listeners one last EVENT_UNKNOWN. After both
	 * fields are cleared, setSize has to run again before any method that uses the connection or
	 * project.
	 */
	public void onDestroy() {
		_Connection.removeOnChangeListener(this);

		if (_Project != null) {
			onChange(_Connection, null);
		}

		_Connection = null;
		_Project = null;
	}

    public boolean isEmpty() {
        return _Connection.isEmpty();
    }

	public boolean isReady() {
		return _Project != null;
	}

	public String newFilename(String ext) {
		return _Connection.newFilename(ext);
	}

	/**
	 * Saves in recorder mode before unloading, unlike unloadProject.
	 */
	public void closeProject() {
		_Connection.saveProject(UIMode.RECORDER);
		_Connection.unloadProject();
	}

	public void unloadProject() {
		_Connection.unloadProject();
	}

    public void onStart() {
        if (_Project != null) {
            dispatchListChange(Listener.EVENT_UNKNOWN);
        }
    }

    public void setSize(int width, int height) {
        // A new connection and project are made only when the size changes or no project exists
        // yet; otherwise the current project is kept.
        if(this.width !=width || this.height != height || _Project == null) {

            this.width = width;
            this.height = height;

            _Connection = new ProjectConnection(workspace);
            _Connection.createNewProject(0, this.width, this.height);
            _Connection.addOnChangeListener(this);

            //获得Project工程
            _Project = _Connection.getProject();
        }

    }

    public void setFormat(String format) {
        outFileEnd = "."+format;
    }

    /**
     * Needs setSize to have created the project. With 2 clips on the track and 2.mp4 already on
     * disk, the new clip file is 3.mp4.
     */
    public Clip createClip() {

        final Track track = _Project.getPrimaryTrack();

        // File names start at the current clip count and skip any name whose file already exists.
        int index = track.getClipCount();
        while (new File(workspace.getDir()+"/"+index+outFileEnd).exists()) {
            index++;
        }
        curClipFile = workspace.getDir()+"/"+index+outFileEnd;
        // The thumbnail sits beside the clip in the workspace folder.
        curClipPngPath = workspace.getDir()+"/"+track.getClipCount()+".yuv";

		Clip clip = new Clip();
		clip.width = width;
		clip.height = height;
		clip.setPath(curClipFile);
		clip.setThumbnailPath(curClipPngPath);

		return clip;
    }

    /**
     * Converts the track's nanosecond length to milliseconds; the in-progress clip is not
     * included.
     */
    public long getCountTime() {
        final Track track = _Project.getPrimaryTrack();
        return track.getDurationNano()/1000000;
    }

    /**
     * Returns -1 for a null path or an empty track, otherwise the join result. On success it goes
     * on to return the thumbnail result, and only track clips are joined.
     */
    public synchronized int joinMp4(String outputPath) {
        if(null == outputPath) {
            return -1;
        }
        DebugUtil.logE("qupai", "output "+outputPath);
        final Track track = _Project.getPrimaryTrack();
        final int n = track.getClipCount();

        if(n == 0) {
            return -1;
        }

        String input[] = new String[n];
        for(int i=0; i<n; i++) {
            input[i] = track.getClip(i).getPath();
            DebugUtil.logE("qupai", "input "+i+input[i]);
        }

        final int ret = VideoUtil.joinMp4(input, outputPath);
        DebugUtil.logE("qupai", "get thumbnailpath");
        if(0==ret) {
            return createThumbnailPath(outputPath);
        }

        return ret;
    }

    public void setThumbnailPath(String path) {
        this.thumbnailPath = path;
    }

    /**
     * Requires setThumbnailPath first. The frame is read into a width*height ARGB int buffer, so
     * the width and height from setSize must match the video.
     */
    public int createThumbnailPath(String videopath) {
        if(thumbnailPath == null) {
            return  -1;
        }
        int a[] = new int[width*height];
        VideoUtil.getThumbnail(videopath, width,height, a);
        Bitmap mbitmap = Bitmap.createBitmap(a, width, height, Bitmap.Config.ARGB_8888);
        try {
                saveBitmap(mbitmap, thumbnailPath);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * num is 1-based; the clip is dropped from the track only, its file stays on disk, and no
     * listener is notified.
     */
    public synchronized int deletePart(int num) {

        final Track track = _Project.getPrimaryTrack();
        // num is 1-based here.
        if(track == null || num < 1 || num > track.getClipCount()) {
            return -1;
        }
        track.removeClip(num - 1);

        return 0;
    }

    /**
     * Any existing file at the path is deleted first, and the 90 quality value has no effect
     * because PNG is lossless.
     */
    private void saveBitmap(Bitmap mbitmap,String bitName) throws IOException
    {
        File file = new File(bitName);
        if (file.exists()){
            file.delete();
        }
        FileOutputStream out = new FileOutputStream(file);
        if (mbitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
            out.flush();
            out.close();
        }
    }

    // 调用接口,保存工程文件为json
    public int createProjectJson() {
        // Saves in recorder mode and then detaches, so the manager needs setSize again before
        // further use.
        saveProject();
        onDestroy();
        return 0;
    }

    // 调用接口,合成mp4文件
    public int createMp4(String outputPath) {
        // onDestroy runs whether or not the join succeeded, and the join result is returned
        // unchanged.
        int ret = joinMp4(outputPath);
        onDestroy();
        return ret;
    }
}
