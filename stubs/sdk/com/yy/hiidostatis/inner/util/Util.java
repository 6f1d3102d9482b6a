// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): small helpers.
package com.yy.hiidostatis.inner.util;

import com.yy.hiidostatis.api.StatisContent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Util {
    public static boolean empty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean empty(StatisContent content) {
        return content == null || content.isEmpty();
    }

    /** URL-encodes s as UTF-8; null gives "". */
    public static String encode(String s) {
        try {
            return s == null ? "" : URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
