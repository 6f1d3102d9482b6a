// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): an error on the client side.
package com.yy.yycloud.bs2;

public class BS2ClientException extends RuntimeException {
    public BS2ClientException(String message) {
        super(message);
    }

    public BS2ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
