/*
 * Static string helpers for blank checks, collapsing newlines, keyword highlighting, count labels
 * and joining lists. formatCountWithPlus and formatCompactInt both build on formatCompactNumber.
 */
package com.belnevik.danjuan.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.List;

/**
 * 字符串工具类
 */

public class StringUtil {

    public static boolean isBlank(String str) {
        // Trimming makes a string of only whitespace count as blank.
        return str == null || str.trim().length() == 0;
    }

    /**
     * 判断字符是否为空
     *
     * @param cs the CharSequence to check, may be null
     * @return {@code true} if the CharSequence is empty or null
     */
    public static boolean isEmpty(CharSequence cs) {
        return cs == null || cs.length() == 0;
    }

    /**
     * 将两行以及更多个换行符连续的字符串折叠成只有一行换行符
     */
    public static String collapseBlankLines(String input) {
        if (input != null) {
            String temp = new String(input);
            // The replace repeats until no pair is left; e.g. "a\n\n\n\nb" becomes "a\n\nb", then
            // "a\nb". Only bare \n pairs are collapsed.
            while (temp.contains("\n\n")) {
                temp = temp.replaceAll("\n\n", "\n");
            }
            return temp;
        }
        return input;
    }

    /**
     * 给关键字设置高亮显示
     *
     * @param inputText 需要检查的文本
     * @param keyWord 关键字
     * @param textColor 高亮颜色
     */
    public static void highlightText(SpannableString inputText, String keyWord, int textColor) {
        String textString = inputText.toString();
        if (StringUtil.isBlank(textString) || StringUtil.isBlank(keyWord))
            return;
        int stop;
        int start = 0;
        int len = keyWord.length();
        do {
            // Matches do not overlap, because the search resumes after each match; e.g. keyword
            // "aa" in "aaa" highlights only the first two characters. Spans are set on inputText
            // in place.
            stop = textString.indexOf(keyWord, start);
            if (stop >= 0) {
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(textColor);
                inputText.setSpan(foregroundColorSpan, stop, stop + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = stop + len;
                if (start >= textString.length())
                    break;
            }
        } while (stop > -1);
    }

    /**
     * 超过99后显示为99+，不大于0时为空串
     */
    public static String formatCount(long count) {
        String info = "";
        // E.g. 100 gives "99+", 5 gives "5", and 0 or a negative count gives "".
        if (count > 99)
            info += "99+";
        else if (count > 0)
            info += count;

        return info;
    }

    /**
     * 将数字转换为带 k/万/百万/千万/亿 单位的简写，最多保留1位小数
     */
    public static String formatCompactNumber(Long number) {
        String compactText;
        if (number == null) {
            compactText = null;
        } else if (number < 1000L) {
            compactText = "" + number;
        } else if (number < 10000L) {
            long integer = number / 1000L;
            // The decimal digit is truncated, not rounded; e.g. 1950 gives "1.9k" and 2000 gives
            // "2k".
            long decimal = (number % 1000L) / 100L;
            if (decimal == 0L)
                compactText = integer + "k";
            else
                compactText = integer + "." + decimal + "k";
        } else if (number < 1000000L) {
            long integer = number / 10000L;
            // E.g. 123456 gives 12 and 3, so "12.3万".
            long decimal = (number % 10000L) / 1000L;
            if (decimal == 0L)
                compactText = integer + "万";
            else
                compactText = integer + "." + decimal + "万";
        } else if (number < 10000000L) {
            // These two ranges show whole units only; e.g. 2,500,000 gives "2百万".
            long integer = number / 1000000L;
            compactText = integer + "百万";
        } else if (number < 100000000L) {
            long integer = number / 10000000L;
            compactText = integer + "千万";
        } else {
            long integer = number / 100000000L;
            // E.g. 150,000,000 gives "1.5亿".
            long decimal = (number % 100000000L) / 10000000L;
            if (decimal == 0L)
                compactText = integer + "亿";
            else
                compactText = integer + "." + decimal + "亿";
        }
        return compactText;
    }


    /**
     * 同 formatCompactNumber，数字大于1000时在末尾加 +
     */
    public static String formatCountWithPlus(Long number) {
        String compactText;
        // The test is strictly greater than 1000, so 1000 gives "1k" and 1001 gives "1k+". Null
        // passes through as null.
        if (number != null && number > 1000L) {
            compactText = StringUtil.formatCompactNumber(number) + "+";
        } else {
            compactText = StringUtil.formatCompactNumber(number);
        }
        return compactText;
    }

    /**
     * formatCompactNumber 的 Integer 版本
     */
    public static String formatCompactInt(Integer number) {
        String compactText = null;
        if (number == null) {
            compactText = null;
        } else {
            // The int is widened to Long, so values format the same as formatCompactNumber.
            compactText = StringUtil.formatCompactNumber(new Long(number));
        }
        return compactText;
    }

    /**
     * 标签拼接为字符串，每项后都追加分隔符
     */
    public static String join(List<String> list, String separator) {
        String tags = "";
        if (list != null && list.size() > 0)
            for (String s : list)
                tags += s + separator;

        return tags;
    }
}
