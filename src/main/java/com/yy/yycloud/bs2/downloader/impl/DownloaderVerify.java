/*
 * Helpers for the downloader: free space in the cache directory, external storage state, SHA-1
 * checking of a finished file, and mapping a download URL to a temporary file path in the app's
 * cache directory. getRomFeeBlockSize and genDownloadUrlFile both fetch the Context from the
 * factory singleton into m_context on each call. Temp-file names and SHA-1 results both pass
 * through byteArrayToHex, which yields lowercase hex.
 */
package com.yy.yycloud.bs2.downloader.impl;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.yy.yycloud.bs2.BS2Consts;
import com.yy.yycloud.bs2.BS2Factory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DownloaderVerify {
    private Context m_context;

    // 获取扩展卡/Rom 剩余大小
    public long getRomFeeBlockSize(){
        m_context = BS2Factory.getInstance().getContent();
        File file = new File(m_context.getCacheDir().getPath());
        StatFs stat = new StatFs(file.getPath());
        long blockSize = stat.getBlockSize();
        // Only blocks available to the app are counted; system-reserved blocks are excluded.
        long availableBlocks = stat.getAvailableBlocks();
        // The block size is widened to long before multiplying, so large volumes do not overflow
        // int; for example, 4096-byte blocks × 1,000,000 free blocks gives 4,096,000,000 bytes.
        return  (availableBlocks * blockSize);
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only the mounted state counts; a read-only mount or any other state reports false.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    // 文件SHA1 校验
    public int verifySha1(String strFileName, String strSha1){
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
        }catch (NoSuchAlgorithmException e){
            return BS2Consts.RES.e_no_sha1_algorithm;
        }


        File file = new File(strFileName);
        // Checked before opening, so a missing path or a directory returns e_not_such_file rather
        // than an IOException code.
        if(file.isDirectory() || !file.exists()){
            return BS2Consts.RES.e_not_such_file;
        }

        FileInputStream fileInputStream = null;
        try{
            fileInputStream = new FileInputStream(strFileName);
            DigestInputStream digestInputStream = new DigestInputStream(fileInputStream, messageDigest);

            int size = 256 * 1024;
            byte[] readBufferTF = new byte[size];
            // The loop only drives the stream: each byte read is fed into messageDigest as a side
            // effect, 256 KiB at a time, until read returns -1 at end of file.
            while(digestInputStream.read(readBufferTF)>0){
            }

            messageDigest = digestInputStream.getMessageDigest();
            byte [] resultByteArray = messageDigest.digest();

            String strSha1Net = byteArrayToHex(resultByteArray);
            digestInputStream.close();

            // This is an exact, case-sensitive comparison against lowercase hex, so strSha1 must
            // be the 40-character lowercase digest to match.
            return (strSha1Net.compareTo(strSha1)==0) ? BS2Consts.RES.success : BS2Consts.RES.e_verify_file_not_match;
        } catch (FileNotFoundException e){
            return BS2Consts.RES.e_not_such_file;
        } catch (IOException e){
            return BS2Consts.RES.e_read_file_error;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private String keyMd5Hash(String key) {
        String result = "";
        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] digest = digester.digest(key.getBytes());
            result = byteArrayToHex(digest);
        } catch (NoSuchAlgorithmException e) {
        }

        return result;
    }

    // key值生成hash
    private String keyHash(String key){
        if (key == null) {
            return "nokey";
        }

        String result = keyMd5Hash(key);
        // An empty result means MD5 was unavailable, so the code falls back to summing (char * 7)
        // % 31 per character; for example, "ab" gives 28 + 4 = 32 and the name "32".
        if (result.isEmpty()) {
            int hash = 0;
            for (int i = 0, len = key.length(); i < len; i++) {
                hash += key.charAt(i) * 7 % 31;
            }

            result = Integer.valueOf(hash).toString();

        }

        return result;
    }

    // 生成下载链接地址对应的本地临时文件
    public String genDownloadUrlFile(String url){
        m_context = BS2Factory.getInstance().getContent();
        assert m_context != null;
        // The key starts at "://", so the scheme is dropped and the http and https forms of one
        // address share a temp file. A URL without "://" makes indexOf return -1, and substring
        // then throws.
        int iSeperator = url.indexOf("://");
        String strDir = m_context.getCacheDir().getPath() + "/";

        String keyUrl = url.substring(iSeperator);
        String newName = strDir + new String(keyHash(keyUrl).toString());
        return newName + ".tmp";
    }

    public String byteArrayToHex(byte[] a) {
        final char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7','8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] resultCharArray =new char[a.length * 2];
        int index = 0;
        for (byte b : a) {
            // The byte is sign-extended to int before >>>, and & 0xf keeps only the high nibble;
            // for example, (byte)0xAB becomes 0xFFFFFFAB, shifts to 0x0FFFFFFA and masks to 0xA,
            // so with the low nibble it gives "ab".
            resultCharArray[index++] = hexDigits[b>>>4 & 0xf];
            resultCharArray[index++] = hexDigits[b& 0xf];
        }

        return new String(resultCharArray);
    }
}
