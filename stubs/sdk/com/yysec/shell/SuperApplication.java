// Stand-in for the YY protection shell's com.yysec.shell.SuperApplication. There is no packed code
// to unpack here, so pre_release has nothing to do.
package com.yysec.shell;

import android.app.Application;

public class SuperApplication extends Application {
    public static void pre_release(Application application) {
    }
}
