// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): the settings of one reporting app.
package com.yy.hiidostatis.inner;

public abstract class AbstractConfig {
    private static final String SDK_VER = "1.0.0";

    protected boolean abroad;

    public String getSdkVer() {
        return SDK_VER;
    }

    public boolean isAbroad() {
        return abroad;
    }
}
