// Stand-in for the Qupai SDK's native VideoUtil. Without the native muxer a "join" appends the
// recorded part files into one file, and a thumbnail is a black frame of the asked size.
package com.duanqu.qupai.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class VideoUtil {

    /**
     * Returns 0 on success, -1 when a part is missing or the output cannot be written.
     */
    public static int joinMp4(String[] inputs, String output) {
        for (String input : inputs) {
            if (input == null || !new File(input).isFile()) {
                return -1;
            }
        }
        byte[] buffer = new byte[8192];
        try (OutputStream out = new FileOutputStream(output)) {
            for (String input : inputs) {
                try (InputStream in = new FileInputStream(input)) {
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        } catch (IOException e) {
            return -1;
        }
        return 0;
    }

    /**
     * Fills pixels (ARGB, width * height) with the first frame; returns -1 when the video is
     * missing.
     */
    public static int getThumbnail(String video, int width, int height, int[] pixels) {
        if (video == null || !new File(video).isFile()) {
            return -1;
        }
        Arrays.fill(pixels, 0, Math.min(pixels.length, width * height), 0xFF000000);
        return 0;
    }
}
