// Stand-in for the Qupai SDK's simplified/traditional Chinese converter, on ICU's transliterators.
package com.duanqu.qupai.effect;

import android.content.Context;
import android.icu.text.Transliterator;

import java.io.IOException;

public class JChineseConvertor {

    private static JChineseConvertor instance;

    public static synchronized JChineseConvertor getInstance(Context context) throws IOException {
        if (instance == null) {
            instance = new JChineseConvertor();
        }
        return instance;
    }

    public String s2t(String text) {
        return Transliterator.getInstance("Hans-Hant").transliterate(text);
    }

    public String t2s(String text) {
        return Transliterator.getInstance("Hant-Hans").transliterate(text);
    }
}
