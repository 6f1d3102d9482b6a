/*
 * Collects bitmap helpers: reading image bounds without decoding pixels, decoding files
 * down-sampled toward a target size, masking to a circle, converting to bytes or files, and
 * copying an image into the public pictures folder. The decode helpers share one pattern. A first
 * decode with inJustDecodeBounds fills only outWidth and outHeight, a sample size is chosen from
 * those values, and a second decode reads the pixels. saveImageToGallery then passes the copied
 * file to a private MediaScanner and a scan broadcast so the gallery indexes it.
 */
package com.belnevik.danjuan.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
  public static enum Format { PNG, JPG, GIF;
      /**
       * Searches the lowercased text for substrings, checking jpg and jpeg before gif and
       * defaulting to PNG. Text containing both jpg and gif yields JPG, and text containing
       * neither yields PNG.
       */
      public static final Format getFormat(String source) {
          source = source.toLowerCase();
          return source.contains("jpg") || source.contains("jpeg") ?
                  JPG : source.contains("gif") ?
                  GIF : PNG;
      }
  }

  public static class ImageSize {
    public int width;
    public int height;

    public ImageSize() {
    }

    public ImageSize(int width, int height) {
      this.width = width;
      this.height = height;
    }
  }

  /**
   * Only the bounds are decoded, so no pixel memory is allocated. If the file cannot be decoded,
   * BitmapFactory reports -1 for both sizes.
   */
  public static ImageSize getImageSize(String path) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);
    return new ImageSize(options.outWidth, options.outHeight);
  }

  /**
   * Chooses PNG only for a name ending in .png and JPEG for every other name, always at quality
   * 100. Returns false for a null or recycled bitmap, and also when writing throws IOException or
   * runs out of memory.
   */
  public static boolean saveBitmap(Bitmap bitmap, File file) {
    boolean result = bitmap != null && !bitmap.isRecycled();

    if (result) {
      try {
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
            : Bitmap.CompressFormat.JPEG;
        if (!file.exists()) {
          file.createNewFile();
        }
        FileOutputStream output = new FileOutputStream(file);
        bitmap.compress(format, 100, output);
        output.close();
      } catch (IOException e) {
        result = false;
        e.printStackTrace();
      } catch (OutOfMemoryError e) {
        result = false;
        e.printStackTrace();
      }
    }

    return result;
  }

  public static Bitmap loadScaledBitmap(String path, int maxWidth, int maxHeight) {
    Bitmap bitmap = null;
    Bitmap scaledBitmap = null;
    BitmapFactory.Options options = null;

    options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(path, options);

    int scale = 1;
    // The sample size is the larger of the two rounded side ratios. For example, 4000x3000 into
    // 1000x1000 gives round(4.0)=4 and round(3.0)=3, so the result is 4. An image already within
    // both bounds keeps 1.
    if (options.outWidth > maxWidth || options.outHeight > maxHeight) {
      scale = Math.round((float) options.outWidth / maxWidth);
      if (scale < Math.round((float) options.outHeight / maxHeight)) {
        scale = Math.round((float) options.outHeight / maxHeight);
      }
    }
    // This clamp guarantees that the decoder never receives a sample size below 1.
    if (scale < 1)
      scale = 1;
    options.inJustDecodeBounds = false;
    options.inSampleSize = scale;
    bitmap = BitmapFactory.decodeFile(path, options);
    if (bitmap != null) {
      Matrix scaleMatrix = new Matrix();
      // After the full decode, outWidth and outHeight hold the sampled size, so the CENTER fit
      // scales by the smaller of maxWidth/outWidth and maxHeight/outHeight while keeping the
      // aspect ratio. The sampled 1000x750 above, fitted into 1000x1000, gets a factor of 1.0. A
      // smaller image is enlarged in the same way.
      scaleMatrix.setRectToRect(new RectF(0, 0, options.outWidth, options.outHeight), new RectF(0,
          0, maxWidth, maxHeight), Matrix.ScaleToFit.CENTER);

      scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
          scaleMatrix, true);
      // The sampled intermediate is freed at once. A null decode skips this block, and the method
      // returns null.
      bitmap.recycle();
    }

    return scaledBitmap;
  }

  /**
   * Cuts a square from the bitmap and masks it to a circle. For a tall or square image the square
   * is the top width x width part, and for a wide image it is the horizontally centered height x
   * height part. For example, 300x200 gives radius 100 and a source rect from 50,0 to 250,200,
   * drawn into a 200x200 output.
   */
  public static Bitmap toCircleBitmap(Bitmap bitmap) {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    float roundPx;
    float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
    if (width <= height) {
      roundPx = width / 2;
      top = 0;
      bottom = width;
      left = 0;
      right = width;
      height = width;
      dst_left = 0;
      dst_top = 0;
      dst_right = width;
      dst_bottom = width;
    } else {
      roundPx = height / 2;
      float clip = (width - height) / 2;
      left = clip;
      right = width - clip;
      top = 0;
      bottom = height;
      width = height;
      dst_left = 0;
      dst_top = 0;
      dst_right = height;
      dst_bottom = height;
    }

    Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(output);

    final Paint paint = new Paint();
    final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
    final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
    final RectF dstF = new RectF(dst);

    paint.setAntiAlias(true);
    // A rounded rect whose corner radius is half its side is a filled circle. SRC_IN then keeps
    // bitmap pixels only where that circle was drawn, which leaves the corners transparent.
    canvas.drawRoundRect(dstF, roundPx, roundPx, paint);

    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    canvas.drawBitmap(bitmap, src, dst, paint);

    return output;
  }

  public static byte[] bitmapToBytes(Bitmap b) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // PNG is lossless, so the quality value 100 does not change the output.
    b.compress(Bitmap.CompressFormat.PNG, 100, baos);
    return baos.toByteArray();
  }

  public static Bitmap drawableToBitmap(Drawable drawable) {
    if (drawable == null) return null;
    // Only a BitmapDrawable works here. Any other Drawable type throws ClassCastException, while
    // null returns null.
    return ((BitmapDrawable)drawable).getBitmap();
  }

  /**
   * Returns the truncated smaller of the two ratios, never below 1, so one side of the decoded
   * image stays at least as large as requested. For example, 4000x3000 requested at 1000x1000
   * gives min(3.0, 4.0)=3.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                          int reqHeight) {
    int inSampleSize = 1;
    final int height = options.outHeight;
    final int width = options.outWidth;
    if (height > reqHeight || width > reqWidth) {
      final float heightRate = (float) height / (float) reqHeight;
      final float widthRate = (float) width / (float) reqWidth;
      inSampleSize = (int) Math.min(heightRate, widthRate);
    }
    return Math.max(1, inSampleSize);
  }

  public static Bitmap decodeSampledBitmap(String filePath, int reqWidth, int reqHeight) {

    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(filePath, options);
    options.inSampleSize = ImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeFile(filePath, options);
  }

    /**
     * Connects to the media scanner, then, once connected, scans every given path with the mime
     * type at the same index. It disconnects after receiving as many completion callbacks as there
     * are paths. scanFiles must set paths and mimeTypes before the connection callback arrives,
     * and mimeTypes needs at least as many entries as paths.
     */
    private static final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
        private final MediaScannerConnection connection;
        private String[] paths;
        private String[] mimeTypes;
        private int scannedCount = 0;

        MediaScanner(Context context) {
            connection = new MediaScannerConnection(context, this);
        }

        public MediaScanner scanFiles(String[] paths, String[] mimeTypes) {
            this.paths = paths;
            this.mimeTypes = mimeTypes;
            connection.connect();
            return this;
        }

        @Override
        public void onMediaScannerConnected() {
            for (int i = 0; i < paths.length; i++) {
                connection.scanFile(paths[i], mimeTypes[i]);
            }
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            DebugLog.info("MediaScanner", "Scanned " + path + ":");
            DebugLog.info("MediaScanner", "-> uri=" + uri);
            if (paths != null) {
                scannedCount++;
                if (scannedCount == paths.length) {
                    connection.disconnect();
                    // Resetting the counter and arrays after the last scan leaves the object ready
                    // for another scanFiles call.
                    scannedCount = 0;
                    paths = null;
                    mimeTypes = null;
                }
            }
        }
    }

    /**
     * Copies the source in 1 KB chunks into a danjuan folder under the public pictures directory.
     * The copy is named sourceName plus an extension detected from the first chunk, and a file of
     * that name is overwritten. Afterwards the method asks both the media scanner and the scan
     * broadcast to index the file. Failures in opening or copying propagate as IOException.
     */
    public static void saveImageToGallery(File sourceFile, String sourceName) throws IOException {
    // 外部公共图片目录
    File sdcardDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES + "/danjuan");
    File destFile = null;
    sdcardDir.mkdirs();
    // 文件输入流
    FileInputStream in = new FileInputStream(sourceFile);
    FileOutputStream out = null;
    int byteRead = -1;
    int count = 0;
    byte[] buf = new byte[1024];
    String mimeType = null;
    Format format;
    try {
    while ((byteRead = in.read(buf)) != -1) {
        // 如果是第一次，创建文件
        if(count == 0){
            // Three leading bytes that the code takes as a JPEG signature select JPG directly.
            // Otherwise the chunk is read as UTF-8 text and searched for format names by
            // Format.getFormat.
            format = byteRead >= 3 && buf[0] == (byte) 0xFF && buf[1] == (byte) 0xD8 && buf[2] == (byte) 0xFF
                    ? Format.JPG : Format.getFormat(new String(buf, "UTF-8"));
            switch (format){
                case JPG:
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
                    destFile = new File(sdcardDir, sourceName + ".jpg");
                    out = new FileOutputStream(destFile);
                    count = 1;
                    break;
                case GIF:
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("gif");
                    destFile = new File(sdcardDir, sourceName+".gif");
                    out = new FileOutputStream(destFile);
                    count = 1;
                    break;
                default:
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("png");
                    destFile = new File(sdcardDir, sourceName+".png");
                    out = new FileOutputStream(destFile);
                    count = 1;
                    break;
            }
        }
        out.write(buf, 0, byteRead);
    }
    if(out != null) {
        out.flush();
    }
    } finally {
        // The nested finally makes the input stream close even when closing the output throws.
        try {
            if(out != null) {
                out.close();
            }
        } finally {
            in.close();
        }
    }
        new MediaScanner(AppContextHolder.getContext()).scanFiles(new String[] {destFile.getAbsolutePath()}, new String[] { mimeType });
    DebugLog.info("saveImageToExternal", "file:/" + destFile.getAbsolutePath());
    Intent broadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + destFile.getAbsolutePath()));
    AppContextHolder.getContext().sendBroadcast(broadcast);
  }
}
