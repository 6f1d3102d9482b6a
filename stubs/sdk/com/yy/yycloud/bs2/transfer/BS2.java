// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): the upload calls of the client
// (BS2Client) that TransferManager drives.
package com.yy.yycloud.bs2.transfer;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2ServiceException;
import com.yy.yycloud.bs2.model.CompleteMultiPartUploadRequest;
import com.yy.yycloud.bs2.model.CompleteMultiPartUploadResult;
import com.yy.yycloud.bs2.model.InitMultiPartUploadRequest;
import com.yy.yycloud.bs2.model.InitMultiPartUploadResult;
import com.yy.yycloud.bs2.model.UploadOnceRequest;
import com.yy.yycloud.bs2.model.UploadOnceResult;
import com.yy.yycloud.bs2.model.UploadPartRequest;
import com.yy.yycloud.bs2.model.UploadPartResult;

interface BS2 {
    UploadOnceResult uploadOnce(UploadOnceRequest request) throws BS2ServiceException, BS2ClientException;

    InitMultiPartUploadResult initMultiPartUpload(InitMultiPartUploadRequest request) throws BS2ServiceException, BS2ClientException;

    UploadPartResult uploadPart(UploadPartRequest request) throws BS2ServiceException, BS2ClientException;

    CompleteMultiPartUploadResult completeMultiPartUpload(CompleteMultiPartUploadRequest request) throws BS2ServiceException, BS2ClientException;
}
