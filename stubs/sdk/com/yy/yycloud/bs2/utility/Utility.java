// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): argument checks and small helpers.
package com.yy.yycloud.bs2.utility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.UUID;

/**
 * Static helpers: a dashless random UUID as a request id, a stack trace as text, list joining, and
 * argument checks that throw IllegalArgumentException.
 */
public class Utility {
    public static String generateRequestId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String getStackTrace(Throwable t) {
        StringWriter out = new StringWriter();
        t.printStackTrace(new PrintWriter(out));
        return out.toString();
    }

    public static String joinString(String separator, List<String> items) {
        StringBuilder sb = new StringBuilder();
        for (String item : items) {
            if (sb.length() > 0) sb.append(separator);
            sb.append(item);
        }
        return sb.toString();
    }

    public static void rejectNull(Object value, String message) {
        if (value == null) throw new IllegalArgumentException(message);
    }

    public static void rejectEmptyValue(String value, String message) {
        if (value.length() == 0) throw new IllegalArgumentException(message);
    }

    public static void rejectEmptyValue(Long value, String message) {
        if (value == 0) throw new IllegalArgumentException(message);
    }
}
