// Stand-in for the Qupai SDK's ApplicationGlue, which hands the application context to the
// native media libraries.
package com.duanqu.qupai.jni;

import android.content.Context;

public class ApplicationGlue {

    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }
}
