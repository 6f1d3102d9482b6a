/*
 * One shared instance holds a single pinyin4j output format set to lower case without tones.
 * getPinyin walks the text one char at a time and asks pinyin4j for that char's readings, treating
 * a null or empty result as a non-Chinese char.
 */
package com.belnevik.danjuan.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 汉字转拼音: each Chinese character becomes its first reading in lower case without tone; other
 * characters are kept.
 */
public class PinyinUtil {

    private static final PinyinUtil instance = new PinyinUtil();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinUtil() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public static PinyinUtil getInstance() {
        return instance;
    }

    /**
     * @param separator put between the readings of two Chinese characters; null for none
     */
    public String getPinyin(String text, String separator) {
        // Null text gives null, while an empty string gives an empty string.
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        boolean lastWasChinese = false;
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // A format error is only printed; readings then stay null, so the char is kept as
                // it is.
                e.printStackTrace();
            }
            boolean chinese = readings != null && readings.length > 0;
            // The separator goes only between two consecutive Chinese chars: with separator " ",
            // the text 中国a人 gives "zhong guoaren".
            if (chinese && lastWasChinese && separator != null) {
                sb.append(separator);
            }
            sb.append(chinese ? readings[0] : String.valueOf(c));
            lastWasChinese = chinese;
        }
        return sb.toString();
    }
}
