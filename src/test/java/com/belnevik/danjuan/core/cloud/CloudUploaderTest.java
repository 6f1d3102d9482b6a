/*
 * Writes a random file of just over 5 MB to the cache directory and uploads it with CloudUploader,
 * whose progress listener records each event type. It then waits for a completed or failed event
 * and downloads the URL that getUrl reports after completion. The served bytes must match the
 * written bytes exactly.
 */
package com.belnevik.danjuan.core.cloud;

import static com.belnevik.danjuan.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.belnevik.danjuan.AppTestSupport;
import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.ProgressListener;
import com.yy.yycloud.bs2.transfer.PersistableTransfer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * A video uploaded through CloudUploader (token from the app server, then the cloud protocol,
 * several parts for a large file) is served back, byte for byte, at the URL the uploader names.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudUploaderTest {

    @Test
    public void uploadedVideoIsServedAtItsUrl() throws Exception {
        AppTestSupport.server();
        AppTestSupport.registerAndLogin("uploader", "小徐");
        // 5 * 1024 * 1024 + 123 = 5,242,903 bytes, so the size is not a whole number of megabytes
        // and any megabyte-sized last part is partial.
        byte[] bytes = new byte[5 * 1024 * 1024 + 123];
        // A fixed seed gives the same content on every run, so a mismatch can be reproduced.
        new Random(7).nextBytes(bytes);
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(bytes);
        }

        // progressChanged may run on the uploader's own threads. The list is therefore guarded by
        // locking on itself, both in the listener and in the wait condition.
        final List<ProgressEventType> events = new ArrayList<>();
        CloudUploader uploader = new CloudUploader();
        uploader.uploadVideo(video, new ProgressListener() {
            @Override
            public void progressChanged(ProgressEvent event) {
                synchronized (events) {
                    events.add(event.getEventType());
                }
            }

            @Override
            public void onPersistableTransfer(PersistableTransfer transfer) {
            }
        });
        // The wait also ends on the failed event, so a failed upload reaches the assertion instead
        // of only timing out.
        waitFor(() -> {
            synchronized (events) {
                return events.contains(ProgressEventType.TRANSFER_COMPLETED_EVENT)
                        || events.contains(ProgressEventType.TRANSFER_FAILED_EVENT);
            }
        });
        // The recorded events are the failure message, which shows how far the transfer got.
        assertTrue(events.toString(), events.contains(ProgressEventType.TRANSFER_COMPLETED_EVENT));

        ByteArrayOutputStream served = new ByteArrayOutputStream();
        // The URL is read only after the completed event.
        try (InputStream in = new URL(uploader.getUrl()).openStream()) {
            byte[] buffer = new byte[65536];
            // Reads until read returns -1 and writes only the n bytes filled each time.
            for (int n; (n = in.read(buffer)) != -1; ) {
                served.write(buffer, 0, n);
            }
        }
        assertArrayEquals(bytes, served.toByteArray());
    }
}
