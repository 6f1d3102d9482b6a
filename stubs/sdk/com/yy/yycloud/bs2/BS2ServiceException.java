// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): an error answered by the service.
package com.yy.yycloud.bs2;

public class BS2ServiceException extends BS2ClientException {
    public enum ErrorType {
        Client, Service, Unknown
    }

    private ErrorType errorType = ErrorType.Unknown;
    private int statusCode;
    private String errorCode;
    private String rawResponseContent;

    public BS2ServiceException(String message) {
        super(message);
    }

    public BS2ServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public void setErrorType(ErrorType errorType) {
        this.errorType = errorType;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setRawResponseContent(String rawResponseContent) {
        this.rawResponseContent = rawResponseContent;
    }

    @Override
    public String getMessage() {
        if (statusCode == 0) return super.getMessage();
        return String.format("%s (type %s, status %d, error-code %s, response %s)",
                super.getMessage(), errorType, statusCode, errorCode, rawResponseContent);
    }
}
