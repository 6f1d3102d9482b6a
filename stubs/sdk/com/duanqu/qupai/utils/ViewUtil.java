// Stand-in for the Qupai SDK's ViewUtil.
package com.duanqu.qupai.utils;

import android.view.View;

public class ViewUtil {

    public static void bringToFront(View view) {
        view.bringToFront();
        if (view.getParent() instanceof View) {
            ((View) view.getParent()).invalidate();
        }
    }
}
