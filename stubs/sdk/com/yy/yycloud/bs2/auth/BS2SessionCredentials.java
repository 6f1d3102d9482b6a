// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): gives the token sent as the
// Authorization header of each request.
package com.yy.yycloud.bs2.auth;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2ServiceException;

public interface BS2SessionCredentials {
    String getSessionToken(String bucketName, String keyName, String method) throws BS2ServiceException, BS2ClientException;
}
