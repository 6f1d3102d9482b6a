// Stand-in for the Qupai SDK's LicenseMessage: the message a failed render task reports.
package com.duanqu.qupai.license;

public class LicenseMessage {

    private final String message;

    public LicenseMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
