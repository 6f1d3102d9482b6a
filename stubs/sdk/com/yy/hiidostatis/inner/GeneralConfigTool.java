// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): what the SDK learns from its server.
// Nothing is fetched here, so the server time is the device clock (seconds).
package com.yy.hiidostatis.inner;

public class GeneralConfigTool {
    public long getSrvTime() {
        return System.currentTimeMillis() / 1000;
    }
}
