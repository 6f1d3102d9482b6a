// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): one upload of TransferManager,
// sent in one request or in parts, with its events told to the request's ProgressListener.
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.ProgressListener;
import com.yy.yycloud.bs2.model.BS2WebServiceRequest;
import com.yy.yycloud.bs2.model.CompleteMultiPartUploadRequest;
import com.yy.yycloud.bs2.model.InitMultiPartUploadRequest;
import com.yy.yycloud.bs2.model.PutObjectRequest;
import com.yy.yycloud.bs2.model.UploadOnceRequest;
import com.yy.yycloud.bs2.model.UploadPartRequest;
import com.yy.yycloud.bs2.stat.StatReporter;
import com.yy.yycloud.bs2.stat.model.TxUploadStat;
import com.yy.yycloud.bs2.utility.Logger;
import com.yy.yycloud.bs2.utility.Utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.CancellationException;

public class Upload implements Transfer {
    private static Logger log = Logger.getLogger(Upload.class);

    private final BS2 bs2;
    private final PutObjectRequest request;
    private final ProgressListener listener;
    private final String txRequestId = Utility.generateRequestId();
    private volatile TransferState state = TransferState.Waiting;
    private volatile boolean canceled;
    private volatile String uploadId;
    private long bytesTransferred;

    Upload(BS2 bs2, PutObjectRequest request) {
        this.bs2 = bs2;
        this.request = request;
        this.listener = request.getProgressListener();
    }

    @Override
    public TransferState getState() {
        return state;
    }

    /**
     * Stops the upload before its next request (it then ends with TRANSFER_CANCELED_EVENT) and
     * gives where it stood.
     */
    public PersistableUpload cancel() {
        canceled = true;
        return persistable();
    }

    private PersistableUpload persistable() {
        File file = request.getFile();
        return new PersistableUpload(request.getBucketName(), request.getKeyName(),
                file == null ? null : file.getPath(), uploadId, TransferManager.PART_SIZE);
    }

    void transfer() {
        TxUploadStat stat = new TxUploadStat();
        stat.txRequestId = txRequestId;
        stat.bucketName = request.getBucketName();
        stat.keyName = request.getKeyName();
        stat.startTick = System.currentTimeMillis();
        state = TransferState.InProgress;
        fire(ProgressEventType.TRANSFER_STARTED_EVENT);
        try {
            File file = request.getFile();
            long size = request.getSize() != null ? request.getSize() : file.length();
            stat.fileSize = size;
            stat.multipart = !request.isForceOnceUpload() && size > TransferManager.MULTIPART_THRESHOLD;
            InputStream in = new FileInputStream(file);
            try {
                if (stat.multipart) {
                    stat.partCount = uploadParts(in, size);
                } else {
                    checkCanceled();
                    bytesTransferred += bs2.uploadOnce(settings(new UploadOnceRequest(request.getBucketName(),
                            request.getKeyName(), size, in))).getBytesTransfered();
                    fire(ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT);
                }
            } finally {
                in.close();
            }
            checkCanceled();
            stat.result = "completed";
            state = TransferState.Completed;
            fire(ProgressEventType.TRANSFER_COMPLETED_EVENT);
        } catch (CancellationException e) {
            stat.result = "canceled";
            state = TransferState.Canceled;
            fire(ProgressEventType.TRANSFER_CANCELED_EVENT);
        } catch (Exception e) {
            log.warn("upload failed, bucket: %s, key: %s, exception: %s", request.getBucketName(), request.getKeyName(), e.toString());
            stat.result = "failed";
            stat.exception = Utility.getStackTrace(e);
            state = TransferState.Failed;
            fire(ProgressEventType.TRANSFER_FAILED_EVENT);
        } finally {
            stat.bytesTransferred = bytesTransferred;
            stat.endTick = System.currentTimeMillis();
            StatReporter.report(stat);
        }
    }

    /** Parts are numbered from 0 and sent in order; returns the part count. */
    private int uploadParts(InputStream in, long size) {
        String bucketName = request.getBucketName();
        String keyName = request.getKeyName();
        checkCanceled();
        uploadId = bs2.initMultiPartUpload(settings(new InitMultiPartUploadRequest(bucketName, keyName))).getUploadId();
        if (listener != null) listener.onPersistableTransfer(persistable());

        long partSize = TransferManager.PART_SIZE;
        int partCount = (int) ((size + partSize - 1) / partSize);
        for (int i = 0; i < partCount; i++) {
            checkCanceled();
            long length = Math.min(partSize, size - i * partSize);
            bytesTransferred += bs2.uploadPart(settings(new UploadPartRequest(bucketName, keyName, uploadId, i, length, in))).getBytesTransfered();
            fire(ProgressEventType.REQUEST_BYTE_TRANSFER_EVENT);
        }
        checkCanceled();
        bs2.completeMultiPartUpload(settings(new CompleteMultiPartUploadRequest(bucketName, keyName, uploadId, partCount)));
        return partCount;
    }

    /** Each request takes the put request's settings, and the transfer's id to join them in the stats. */
    private <R extends BS2WebServiceRequest> R settings(R r) {
        request.copyBaseTo(r);
        r.putCustomQueryParameter("txrequestid", txRequestId);
        return r;
    }

    private void checkCanceled() {
        if (canceled) throw new CancellationException();
    }

    private void fire(ProgressEventType type) {
        if (listener != null) listener.progressChanged(new ProgressEvent(type, bytesTransferred));
    }
}
