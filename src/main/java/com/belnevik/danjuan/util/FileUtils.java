/*
 * Resolves app storage directories, using external storage when it is mounted and otherwise
 * falling back to internal storage. It also offers helpers for file extensions, MIME lookup, MD5
 * digests, media-URI paths and channel copies. getTempDirectory builds on getFilesDirectory; the
 * other helpers stand alone with no shared state.
 */
package com.belnevik.danjuan.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

/**
 * 文件工具（读写位于 Storage 中的普通文件）
 */
public class FileUtils {

    /**
     * 获取文件目录
     */
    public static File getFilesDirectory(Context context) {
        // The external files dir is used only when storage is mounted and getExternalFilesDir
        // returns non-null; otherwise the internal files dir is returned.
        File baseDirectory = null;
        //判断外部存储空间的状态
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // App卸载后，<sd path>/Android/data/<package name>/files/目录下的内容会自动被删除
            baseDirectory = context.getExternalFilesDir(null);
        }
        if (baseDirectory == null) {
            // App卸载后，<internal path>/data/data/<package name>/files 目录下的内容会自动被删除
            baseDirectory = context.getFilesDir();
        }
        return baseDirectory;
    }

    /**
     * 获取临时文件目录
     */
    public static File getTempDirectory(Context context) {
        // The temp folder sits inside whichever base getFilesDirectory picked; mkdirs runs on
        // every call, so a folder that already exists is fine.
        File baseDirectory = new File(getFilesDirectory(context), "temp");
        baseDirectory.mkdirs();
        return baseDirectory;
    }

    /**
     * 获取缓存文件目录
     */
    public static File getCacheDirectory(Context context) {
        File baseDirectory = null;
        //判断外部存储空间的状态
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //获取外部存储的缓存路径（ sd path/Android/data/<package name>/cache/ ）
            baseDirectory = context.getExternalCacheDir();
        }
        if (baseDirectory == null) {
            //外部存储用不了，我们就用data/data/com.package/cache/
            baseDirectory = context.getCacheDir();
            //此处 baseDirectory 非空
        }
        // mkdirs runs on either choice, and its false return, as when the folder already exists,
        // is ignored.
        baseDirectory.mkdirs();
        return baseDirectory;
    }


    /**
     * 获取扩展名称，没有扩展名时返回原字符串
     */
    public static String getFileExtension(String fileUrl) {
        // Starting from the input means null, empty, dotless names and names ending in a dot come
        // back unchanged: a.jpg gives jpg, archive. stays archive., and README stays README.
        String ext = fileUrl;
        int index = 0;
        if (fileUrl != null && fileUrl.length() > 0) {
            index = fileUrl.lastIndexOf('.');
            if (index > -1 && index < fileUrl.length() - 1) {
                // 扩展名最前面的dot
                ext = fileUrl.substring(index + 1);
            }
        }

        return ext;
    }

    /**
     * 如果系统提供这个扩展名的Mime类型描述串时，获取隐射
     */
    public static String getMimeType(String fileUrl) throws IOException {
        //文件名称映射表
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        //获得对应对象名称
        return fileNameMap.getContentTypeFor(fileUrl);
    }

    /**
     * 计算文件的MD5值
     *
     * @param file 表示要获得哈希值的文件
     * @return 文件MD5的十六进制字符串，失败时返回null
     */
    public static String computeMd5(File file) {
        // Maps the whole file read-only and digests it in one update. Any exception or
        // OutOfMemoryError is printed and the method returns null, and finally closes the stream
        // on every path.
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY,
                    0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            // Signum 1 makes the 16 digest bytes read as a non-negative number, so a first byte of
            // 0x80 or above prints no minus sign.
            BigInteger bi = new BigInteger(1, md5.digest());
            // BigInteger drops leading zeros, so the hex string is padded to 32 characters.
            return String.format("%032x", bi);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError oomError) {
            oomError.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Returns the media DATA column for the URI, or the input unchanged when the resolver is null,
     * the string is blank or the cursor is null.
     */
    public static String getFilePathFromUri(ContentResolver contentResolver, String uriStr) {
        if (contentResolver != null) {
            if (uriStr != null && uriStr.trim().length() > 0) {
                String[] proj = {MediaStore.Images.Media.DATA};
                Uri uri = Uri.parse(uriStr);
                Cursor actualimagecursor = null;
                // Exceptions from query are not caught and reach the caller; finally closes a
                // cursor once one is returned.
                try {
                    actualimagecursor = contentResolver
                            .query(uri, proj, null, null, null);
                    if (actualimagecursor != null) {
                        if (actualimagecursor.moveToFirst()) {
                            int actual_image_column_index =
                                    actualimagecursor
                                            .getColumnIndex(proj[0]);
                            // The original string is returned when the DATA column is missing
                            // or the query yields no row.
                            if (actual_image_column_index >= 0) {
                                uriStr = actualimagecursor
                                        .getString(actual_image_column_index);
                            }
                        }
                    }
                } finally {
                    if (actualimagecursor != null) {
                        actualimagecursor.close();
                    }
                }
            }
        }
        return uriStr;
    }

    /**
     * A failed copy leaves no partial target and is thrown on to the caller.
     *
     * @param to     目标文件
     * @param source 源文件
     */
    public static void copyFile(File to, File source) throws IOException {
        // The destination comes first and the source second. The whole source moves from position
        // 0 in one transferFrom call.
        FileChannel fromChannel = null;
        FileChannel toChannel = null;
        try {
            fromChannel = new FileInputStream(source).getChannel();
            toChannel = new FileOutputStream(to).getChannel();
            toChannel.transferFrom(fromChannel, 0, fromChannel.size());
        } catch (IOException e) {
            // The target is deleted only once its output channel exists, after FileOutputStream
            // created or truncated it; a failure opening the source leaves an existing target
            // untouched.
            if (toChannel != null) {
                to.delete();
            }
            throw e;
        } finally {
            // IOExceptions from closing are printed, not thrown, so they do not replace one
            // rethrown from the copy.
            try {
                if (fromChannel != null) {
                    fromChannel.close();
                }
                if (toChannel != null) {
                    toChannel.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
