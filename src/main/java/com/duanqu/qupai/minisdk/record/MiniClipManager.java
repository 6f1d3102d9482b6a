/*
 * Keeps an in-memory, ordered list of recorded clip files in the app's external cache folder,
 * without a project store. checkPath must succeed first, since getClip builds paths from
 * curClipPath. getClip names the next clip from clipIndex, pushClip appends it and advances the
 * index, and stopCurClip sets the newest clip's length and adds it to the running total.
 * deletePart, popClip and clipClear remove clips, and joinMp4 concatenates the listed files before
 * writing a PNG thumbnail.
 */
package com.duanqu.qupai.minisdk.record;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.duanqu.qupai.media.VideoUtil;
import com.duanqu.qupai.minisdk.util.DebugUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class MiniClipManager {
    /**
     * List order is recording order, and joinMp4 joins the files in this order.
     */
    private Vector<Clip> clipArray;

    private String thumbnailPath = null;

    private int width;
    private int height;

    private Context context;

    private String curClipPath;
    private String curClipFile;
    private String curClipPngPath;

    private Clip curClip;

    /**
     * Sum of the lengths passed to stopCurClip, less those of clips removed by deletePart, and
     * reset by clipClear.
     */
    private long countTime = 0;

    /**
     * Only ever grows, so names are not reused after removals; after three pushes and one delete,
     * the next file is 3.mp4.
     */
    private int clipIndex = 0;

    private String outFileEnd = ".mp4";

    private final String Tag = "qupai_MiniClipManager";

	public MiniClipManager(Context it) {
        context = it;
        clipArray = new Vector<>();
	}

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFormat(String format) {
        outFileEnd = "."+format;
    }

    /**
     * Returns -1 when the external cache folder is unavailable. The stored path ends in "/" so
     * getClip can append file names directly.
     */
    public int checkPath() {
        int errCode = 0;

        DebugUtil.logE("qupai clipmanager", "context.getExternalCacheDir()"+context.getExternalCacheDir());
        File path = context.getExternalCacheDir();

        if (path == null) {

            errCode = -1;

        } else {
            curClipPath =  path.getAbsolutePath() + "/";
            DebugUtil.logE(Tag, curClipPath);
            File file = new File(curClipPath);
            if (!file.exists()){
                file.mkdirs();
            }
        }

        return errCode;
    }

    /**
     * Takes the oldest clip off the list and returns its path, leaving the file on disk and
     * countTime unchanged; an empty list makes Vector.get throw.
     */
    public String popClip() {
        String path = clipArray.get(0).getPath();
        clipArray.remove(0);

        return  path;
    }

    /**
     * Neither lists the clip nor advances clipIndex, so repeated calls give the same paths until
     * pushClip runs.
     */
    public Clip getClip() {

        curClipFile = curClipPath+clipIndex+outFileEnd;
        curClipPngPath = curClipPath + clipIndex+".yuv";

        Clip clip = new Clip();
        clip.setPath(curClipFile);
        clip.setThumbnailPath(curClipPngPath);
        DebugUtil.logE(Tag, curClipFile);
        return clip;
    }

    public void pushClip(Clip clip) {
        clipArray.add(clip);
        clipIndex++;
    }

    /**
     * Sets the given length on the most recently pushed clip and adds it to countTime; with an
     * empty list nothing changes.
     */
    public void stopCurClip(long start) {
        if(clipArray.size() >= 1) {
            Clip tmpClip = clipArray.get(clipArray.size()-1);
            tmpClip.setTimeLength(start);
            countTime += start;
        }
    }

    public int getClipCount() {
        return clipArray.size();
    }

	/**
	 * Deletes every listed file from the front and resets the total, but clipIndex keeps counting,
	 * so new names continue the numbering.
	 */
	public void clipClear() {
        File file;

        while(clipArray.size() != 0) {
            file = new File(clipArray.get(0).getPath());
            if (file.exists()){
                file.delete();
            }
            clipArray.remove(0);
        }

        countTime = 0;
	}

    /**
     * Returns -1 for a null path or an empty list; on a successful join, it returns the thumbnail
     * result instead.
     */
    public synchronized int joinMp4(String outputPath) {
        //先检测输出路径是否合法
        if(null == outputPath) {
            return -1;
        }

        //检测输入视频clip是否存在
        DebugUtil.logE("qupai", "output "+outputPath);
        final int n = clipArray.size();

        if(n == 0) {
            return -1;
        }

        String input[] = new String[n];
        for(int i=0; i<n; i++) {
            input[i] = clipArray.get(i).getPath();
            DebugUtil.logE("qupai", "input "+i+input[i]);
        }

        final int ret = VideoUtil.joinMp4(input, outputPath);

        DebugUtil.logE("qupai", "get thumbnailpath");
        if(0==ret) {
            return createThumbnailPath(outputPath);
        }

        return ret;
    }

    /**
     * num is 1-based; num = 1 deletes the first clip's file, removes it from the list and
     * subtracts its length from countTime.
     */
    public synchronized int deletePart(int num) {
        if(num < 1 || num > clipArray.size()) {
            return -1;
        }

        File file = new File(clipArray.get(num-1).getPath());
        long time = clipArray.get(num-1).getTimeLength();
        if (file.exists()){
            file.delete();
        }
        clipArray.remove(num-1);
        countTime -= time;
        Log.e("pupai", "length = " + clipArray.size());

        return 0;
    }

    public long getCountTime() {
        return countTime;
    }

    public void setThumbnailPath(String path) {
        this.thumbnailPath = path;
    }

    /**
     * Requires setThumbnailPath first; the frame is read into a width*height ARGB buffer using the
     * size from setSize.
     */
    public int createThumbnailPath(String videopath) {
        if(thumbnailPath == null) {
            return  -1;
        }
        int mPixs[] = new int[width*height];
        VideoUtil.getThumbnail(videopath,width,height,mPixs);
        Bitmap mbitmap = Bitmap.createBitmap(mPixs, width, height, Bitmap.Config.ARGB_8888);
        try {
            saveBitmap(mbitmap, thumbnailPath);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return 0;
    }

    /**
     * Any existing file is replaced, and the stream errors are printed and rethrown so
     * createThumbnailPath can return -1.
     */
    private void saveBitmap(Bitmap mbitmap,String bitName) throws IOException
    {
        File file = new File(bitName);
        if (file.exists()){
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            if (mbitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                out.flush();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

	/**
	 * Clip is an inner, non-static class, so creating one needs an enclosing MiniClipManager, as
	 * getClip does.
	 */
	public class Clip {
		private String thumbnailPath = null;

		private String filePath = null;
		private long timeLength = 0;

		public String getPath(){
			return filePath;
		}

		public void setPath(String path) {
			filePath = path;
		}

		public void setTimeLength(long time) {
			timeLength = time;
		}

		public long getTimeLength() {
			return timeLength;
		}

        public void setThumbnailPath(String path) {
            thumbnailPath =path;
        }

        public String getThumbnailPath() {
            return  thumbnailPath;
        }
	}

}
