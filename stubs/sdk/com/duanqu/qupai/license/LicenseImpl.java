// Stand-in for the Qupai SDK's licence check. This build holds no Qupai licence, so every paid
// function (filter, music, MV, overlay ...) is refused.
package com.duanqu.qupai.license;

import android.content.Context;

public class LicenseImpl {

    private static LicenseImpl instance;

    public static synchronized LicenseImpl getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseImpl();
        }
        return instance;
    }

    public boolean checkLicenseFunction(int function) {
        return false;
    }
}
