/*
 * Listens for upload progress and, on a completed transfer, clears the uploader's Upload and
 * persistable state, so a later cancelUpload does nothing. Other events are ignored.
 */
package com.belnevik.danjuan.core.cloud;

import com.yy.yycloud.bs2.event.ProgressEvent;
import com.yy.yycloud.bs2.event.ProgressEventType;
import com.yy.yycloud.bs2.event.UiProgressListener;
import com.yy.yycloud.bs2.transfer.PersistableTransfer;

class UploadCompletionListener extends UiProgressListener {
  /**
   * Must be set before a completion event arrives, since the handler dereferences it.
   */
  CloudUploader uploader;

  @Override
  public void HandleProgressChanged(ProgressEvent progressEvent) {
    if (progressEvent.getEventType() == ProgressEventType.TRANSFER_COMPLETED_EVENT) {
      uploader.upload = null;
      uploader.persistableUpload = null;
    }
  }

  @Override
  public void HandlePersistableTransfer(PersistableTransfer persistableTransfer) {
  }
}
