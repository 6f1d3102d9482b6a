// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): turns a BS2 host name into the
// addresses the requests are sent to.
package com.yy.yycloud.bs2.dns;

import com.yy.yycloud.bs2.BS2ClientException;
import com.yy.yycloud.bs2.BS2ServiceException;

import java.util.List;

public interface DnsResolver {
    List<String> resovle(String domain) throws BS2ServiceException, BS2ClientException;
}
