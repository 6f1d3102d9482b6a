// Stand-in part of the Hiido statistics SDK (com.yy.hiidostatis): Base64 without line breaks.
package com.yy.hiidostatis.inner.util.cipher;

import android.util.Base64;

public class Base64Util {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
