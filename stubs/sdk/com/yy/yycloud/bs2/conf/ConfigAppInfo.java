// Stand-in part of the BS2 cloud storage SDK (com.yy.yycloud.bs2): app facts sent with each stat report.
package com.yy.yycloud.bs2.conf;

public class ConfigAppInfo {
    private static String appId;
    private static String appVersion;
    private static String deviceId;
    private static Integer networkType;

    public static String getAppId() {
        return appId;
    }

    public static void setAppId(String appId) {
        ConfigAppInfo.appId = appId;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static void setAppVersion(String appVersion) {
        ConfigAppInfo.appVersion = appVersion;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        ConfigAppInfo.deviceId = deviceId;
    }

    public static Integer getNetworkType() {
        return networkType;
    }

    public static void setNetworkType(int networkType) {
        ConfigAppInfo.networkType = networkType;
    }
}
