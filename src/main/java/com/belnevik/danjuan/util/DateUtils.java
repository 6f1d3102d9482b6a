/*
 * Formats and compares millisecond timestamps using the default Calendar, locale and time zone.
 * The relative formatters (formatSmartTime, formatFriendlyDate, formatPostTime) each work out
 * today's local midnight from the clock, pass it with the target to dayDistanceCode, and pick a
 * label from the 0–4 code it returns. The shared SimpleDateFormat fields serve callers through
 * formatWith and formatSafe. getYear, getMonth and getDayOfMonth each format with a fresh
 * formatter and parse the digits back, and getSchoolYear builds on the first two.
 */
package com.belnevik.danjuan.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time manipulation utilities
 *
 */
public class DateUtils {
    /**
     * Shared formatters are built at class load with the default locale and time zone. MM pads the
     * month to 01–12 and HH is 24-hour, so 9:05 in the evening prints as 21:05.
     */
    public static final SimpleDateFormat formatCompactDate = new SimpleDateFormat("yyyyMMdd");

    public static final SimpleDateFormat formatSlashDate = new SimpleDateFormat("yyyy/MM/dd");

    public static final SimpleDateFormat formatSlashDateTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Chinese characters such as 年, 月 and 日 are not pattern letters, so SimpleDateFormat prints
     * them literally between the numeric fields.
     */
    public static final SimpleDateFormat formatChineseDate = new SimpleDateFormat("yyyy年MM月dd日");

    public static final SimpleDateFormat formatChineseTime = new SimpleDateFormat("HH时mm分");

    public static final SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");

    public static final SimpleDateFormat formatMonthDay = new SimpleDateFormat("MM月dd日");

    /**
     * M and d print unpadded while MM and dd pad to two digits: day 7 of month 3 gives 3月07日 here,
     * and 3月7日 under formatMonthDayTime, which also puts two spaces before the time.
     */
    public static final SimpleDateFormat formatShortMonthDay = new SimpleDateFormat("M月dd日");

    public static final SimpleDateFormat formatMonthDayTime = new SimpleDateFormat("M月d日  HH:mm");

    public static final SimpleDateFormat formatMonthDaySlash = new SimpleDateFormat("MM/dd");

    public static final SimpleDateFormat formatChineseDateTimeSeconds = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");

    public static final SimpleDateFormat formatChineseDateTime = new SimpleDateFormat("yyyy年M月d日 HH:mm");

    /**
     * The leading 明年 is literal text, so it is printed for every date formatted with this pattern,
     * whatever the year.
     */
    public static final SimpleDateFormat formatChineseMonthDayTime = new SimpleDateFormat("明年M月d日 HH:mm");

    public static final SimpleDateFormat formatChineseDateMinute = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");

    public static final SimpleDateFormat formatChineseDateTimeFull = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分");

    public static final SimpleDateFormat formatDashDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    public static final SimpleDateFormat formatCompactDateTime = new SimpleDateFormat("yyyyMMddHHmm");

    public static final SimpleDateFormat formatChineseYearMonth = new SimpleDateFormat("yyyy年MM月");

    public static final SimpleDateFormat formatChineseYearMonthShort = new SimpleDateFormat("yyyy年M月");

    public static final SimpleDateFormat formatDashYearMonth = new SimpleDateFormat("yyyy-MM");

    public static final SimpleDateFormat formatCompactYearMonth = new SimpleDateFormat("yyyyMM");

    public static final SimpleDateFormat formatDashMonthDay = new SimpleDateFormat("MM-dd");

    /**
     * Typed as DateFormat rather than SimpleDateFormat, so it cannot be passed to formatWith or
     * formatSafe without a cast.
     */
    public static final DateFormat formatDashDateTimeSeconds = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");


    /**
     * Labels a timestamp by its day relative to today. Today gives H:mm, the two previous days add
     * 昨天 or 前天, and any other code gives M月dd日 H:mm, with the month 1-based. Future times fall
     * under code 0 and show only the time.
     */
    public static String formatSmartTime(long time) {
        StringBuffer samrtStr = new StringBuffer();
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        //Calendar提供一个类方法getInstance，用于获取Calendar对象，该对象各 历字段已由当前日期和时间初始化。
        Calendar now = Calendar.getInstance();
        //setTimeInMillis单位为毫秒
        now.setTimeInMillis(new Date().getTime());
        // These fields give how much of today has passed, and the next statement subtracts that
        // from now to get local midnight. At 10:30:15.200 that is 37,815,200 ms, and the int sum
        // stays below 86,400,000.
        int nowMinute = now.get(Calendar.MINUTE);
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int nowSecond = now.get(Calendar.SECOND);
        int nowMillSecond = now.get(Calendar.MILLISECOND);
        //今天零点的时间戳
        long nowTodayZero = now.getTimeInMillis() - (nowHour * 60 * 60 * 1000 + (nowMinute *
                60 * 1000) + nowSecond * 1000 + nowMillSecond);
        Calendar nowZeroCal = Calendar.getInstance();
        nowZeroCal.setTimeInMillis(nowTodayZero);
        // Days are counted against local midnight, so 23:59 yesterday is code 1 even when it was
        // only minutes ago.
        int distanceCode = dayDistanceCode(time, nowTodayZero);
        int day = target.get(Calendar.DAY_OF_MONTH);
        int month = target.get(Calendar.MONTH);
        int week = target.get(Calendar.DAY_OF_WEEK);
        int hour = target.get(Calendar.HOUR_OF_DAY);
        int minute = target.get(Calendar.MINUTE);
        // Day and minute are padded by hand but the hour is appended as is, so 9:05 yesterday
        // prints 昨天 9:05.
        String dayStr = day < 10 ? "0" + day : "" + day;
        String minuteStr = minute < 10 ? "0" + minute : "" + minute;

        switch (distanceCode) {
            case 0:
                samrtStr.append(hour).append(":").append(minuteStr);
                break;
            case 1:
                samrtStr.append("昨天 ").append(hour).append(":").append(minuteStr);
                break;
            case 2:
                samrtStr.append("前天 ").append(hour).append(":").append(minuteStr);
                break;
            // Codes 3 and 4, more than 48 hours before midnight, show month and day with no year,
            // so dates from another year look the same as dates from this year.
            default:
                samrtStr.append(month + 1).append("月").append(dayStr).append("日 ").append(hour).append(":")
                        .append(minuteStr);
                break;
        }
        return samrtStr.toString();
    }

    /**
     * Get the format in pattern string
     *
     * @param time millis
     * @param pattern should same like:{@linkplain android.text.format.DateFormat#format(CharSequence, long)}
     */
    @NonNull
    public static String formatWith(long time, SimpleDateFormat pattern) {
        // Uses the pattern, locale and time zone of the passed formatter; unlike formatSafe,
        // exceptions from format reach the caller.
        return pattern.format(new Date(time));
    }

    /**
     * 格式化时间，输出相对于当前时间的比较
     *
     * @param time millis 毫秒
     * @return 相对于当前时间的描述字符串
     */
    @NonNull
    public static String formatFriendlyDate(long time, boolean... withTime) {
        // Only withTime[0] is read; passing no varargs counts as false.
        StringBuffer friendlySb = new StringBuffer();
        //Calendar是java.util包中的一个抽象类。
            // 它为特定瞬间与一组诸如YEAR、MONTH、DAY_OF_MONTH、HOUR等 日历字段之间的转换提供了一些方法，并为操作日历字段提供
            // 了一些方法。瞬间可用毫秒值来表示，它是距离历元（1970年1月 1日的格林尼治标准时间）的偏移量。
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(new Date().getTime());
        int nowMinute = now.get(Calendar.MINUTE);
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int nowSecond = now.get(Calendar.SECOND);
        int nowMillSecond = now.get(Calendar.MILLISECOND);

        //今天零点的时间戳
        //分钟*60*1000+（小时*60*60*1000）+（秒*1000）+毫秒
        long nowTodayZero = now.getTimeInMillis() - (nowHour * 60 * 60 * 1000 + (nowMinute *
                60 * 1000) + (nowSecond * 1000) + nowMillSecond);
        Calendar nowZeroCal = Calendar.getInstance();
        nowZeroCal.setTimeInMillis(nowTodayZero);
        //获取对应的日期编号
        int distanceCode = dayDistanceCode(time, nowTodayZero);
        //年
        int targetYear = target.get(Calendar.YEAR);
        //月
        int targetMonth = target.get(Calendar.MONTH);
        //天
        int targetDay = target.get(Calendar.DAY_OF_MONTH);
        String targetDayStr = targetDay < 10 ? "0" + targetDay : "" + targetDay;

        // The year prefix is added before any day label whenever the target's year differs from
        // now's, so a yesterday that falls in the previous year prints that year, 年 and a space
        // before 昨天.
        if (targetYear != now.get(Calendar.YEAR)) {
            //如果年份不相同的话，append年份
            friendlySb.append(targetYear).append("年 ");
        }
        switch (distanceCode) {
            case 0:
                long between = now.getTimeInMillis() - time;
                // A past time under code 0 is after midnight, so between stays under a day and one
                // unit always applies, truncated: 150,000 ms gives 2分钟前 and 7,200,000 ms gives
                // 2小时前. A future target makes between negative and prints 刚刚.
                if (between < 1000 * 60) {
                    friendlySb.append("刚刚");
                } else if (between >= 1000 * 60 && between < 1000 * 60 * 60) {
                    friendlySb.append(between / (1000 * 60));
                    friendlySb.append("分钟前");
                } else if (between >= 1000 * 60 * 60 && between < 1000 * 60 * 60 * 24) {
                    friendlySb.append(between / (1000 * 60 * 60));
                    friendlySb.append("小时前");
                }
                break;
            case 1:
                // Hour and minute are appended unpadded, so 9:05 yesterday gives 昨天 9时5分; without
                // withTime the label is 昨天 with a trailing space.
                if (withTime != null && withTime.length > 0 && withTime[0]) {
                    friendlySb.append("昨天 ").append(target.get(Calendar.HOUR_OF_DAY)).append("时")
                            .append(target.get(Calendar.MINUTE)).append("分");
                } else {
                    friendlySb.append("昨天 ");
                }
                break;
            // Codes 2 to 4 all show the month and padded day, such as 3月07日, so nothing here
            // prints 前天.
            case 2:
            case 3:
            case 4:
                if (withTime != null && withTime.length > 0 && withTime[0]) {
                    friendlySb.append(targetMonth + 1).append("月").append(targetDayStr).append("日").append(" ").append(target.get(Calendar.HOUR_OF_DAY)).append("时")
                            .append(target.get(Calendar.MINUTE)).append("分");
                } else {
                    friendlySb.append(targetMonth + 1).append("月").append(targetDayStr).append("日");
                }
                break;
        }
        return friendlySb.toString();
    }


    /**
     * 格式化时间，输出相对于当前时间的比较
     *
     * @param time millis
     */
    @NonNull
    public static String formatPostTime(long time,boolean... withTime) {
        // Uses the same year prefix and code-0 labels as formatFriendlyDate, but yesterday is not
        // named: codes 1 to 4 all use the date form.
        StringBuffer friendlySb = new StringBuffer();
        //Calendar是java.util包中的一个抽象类。
        // 它为特定瞬间与一组诸如YEAR、MONTH、DAY_OF_MONTH、HOUR等 日历字段之间的转换提供了一些方法，并为操作日历字段提供
        // 了一些方法。瞬间可用毫秒值来表示，它是距离历元（1970年1月 1日的格林尼治标准时间）的偏移量。
        Calendar target = Calendar.getInstance();
        target.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(new Date().getTime());
        int nowMinute = now.get(Calendar.MINUTE);
        int nowHour = now.get(Calendar.HOUR_OF_DAY);
        int nowSecond = now.get(Calendar.SECOND);
        int nowMillSecond = now.get(Calendar.MILLISECOND);

        //今天零点的时间戳
        //分钟*60*1000+（小时*60*60*1000）+（秒*1000）+毫秒
        long nowTodayZero = now.getTimeInMillis() - (nowHour * 60 * 60 * 1000 + (nowMinute *
                60 * 1000) + (nowSecond * 1000) + nowMillSecond);
        Calendar nowZeroCal = Calendar.getInstance();
        nowZeroCal.setTimeInMillis(nowTodayZero);
        //获取对应的日期编号
        int distanceCode = dayDistanceCode(time, nowTodayZero);
        //年
        int targetYear = target.get(Calendar.YEAR);
        //月
        int targetMonth = target.get(Calendar.MONTH);
        //天
        int targetDay = target.get(Calendar.DAY_OF_MONTH);
        String targetDayStr = targetDay < 10 ? "0" + targetDay : "" + targetDay;

        if (targetYear != now.get(Calendar.YEAR)) {
            //如果年份不相同的话，append年份
            friendlySb.append(targetYear).append("年 ");
        }
        switch (distanceCode) {
            case 0:
                long between = now.getTimeInMillis() - time;
                if (between < 1000 * 60) {
                    friendlySb.append("刚刚");
                } else if (between >= 1000 * 60 && between < 1000 * 60 * 60) {
                    friendlySb.append(between / (1000 * 60));
                    friendlySb.append("分钟前");
                } else if (between >= 1000 * 60 * 60 && between < 1000 * 60 * 60 * 24) {
                    friendlySb.append(between / (1000 * 60 * 60));
                    friendlySb.append("小时前");
                }
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                //参数有值并且开启了显示时间
                if (withTime != null && withTime.length > 0 && withTime[0]) {
                    // The date prints as MM-dd and the time as H:mm, with the month padded by the
                    // ternary and the minute by the branch below: month index 2, day 7 at 9:05
                    // prints 03-07 9:05.
                    friendlySb.append((targetMonth + 1 < 10) ? ("0" + (targetMonth + 1)) : (targetMonth + 1)).append("-").append(targetDayStr.length() == 1 ? "0" + targetDayStr : targetDayStr).append(" ").append(target.get(Calendar.HOUR_OF_DAY)).append(":");
                    if (target.get(Calendar.MINUTE) < 10) {
                        friendlySb.append(0);
                    }
                    friendlySb.append(target.get(Calendar.MINUTE));
                } else {
                    friendlySb.append(targetMonth + 1).append("月").append(targetDayStr).append("日");
                }
                break;
        }
        return friendlySb.toString();
    }

    /**
     * 将毫秒时长格式化为秒、分钟、小时、天或年
     */
    @NonNull
    public static String formatElapsed(Long time) {
        //单位：秒
        Long differ = time / 1000;
        // The duration is cut to whole seconds and shown in the largest unit it fills, truncated:
        // 90,000 ms gives 1分钟 and 400 days gives 1年, with a year counted as 365 days. A null
        // argument throws NullPointerException on unboxing, and negative values land in the first
        // branch.
        if (differ < 60) {
            return differ + "秒";
        } else if (differ >= 60 && differ < 60 * 60) {
            return differ / 60 + "分钟";
        } else if (differ >= 60 * 60 && differ < 60 * 60 * 24) {
            return differ / (60 * 60) + "小时";
        } else if (differ >= 60 * 60 * 24 && differ < 60 * 60 * 24 * 365) {
            return differ / (60 * 60 * 24) + "天";
        } else {
            return differ / (60 * 60 * 24 * 365) + "年";
        }
    }

    //Base Utils

    /**
     * 相对于今天零点：0 今天及以后，1 昨天，2 前天，3 更早（六天以内），4 六天以前
     */
    public static int dayDistanceCode(long time, long zeroTime) {
        // between is how far the time lies before midnight. Zero or less gives 0, up to 24 h gives
        // 1, up to 48 h gives 2, over 144 h gives 4, and 48 to 144 h gives 3, so 30 hours before
        // midnight is code 2. The int products stay below the int limit.
        long between = zeroTime - time;
        int returnCode = 0;
        if (between <= 0) {
            returnCode = 0;
        } else if (between > 0 && between <= 24 * 60 * 60 * 1000) {
            returnCode = 1;
        } else if (between > 1000 * 60 * 60 * 24 && between <= 1000 * 60 * 60 * 48) {
            returnCode = 2;
        } else if (between > 24 * 6 * 60 * 60 * 1000) {
            returnCode = 4;
        } else {
            returnCode = 3;
        }
        return returnCode;
    }

    /**
     * 两个时间戳对比，判断时间是否为同一天
     *
     * @param millis1
     * @param millis2
     */
    public static boolean isSameDay(long millis1, long millis2) {
        //判断所显示的日期是否为同一天
        Calendar one = Calendar.getInstance();
        // Both timestamps are read in the default time zone, and year, month and day must all
        // match.
        Calendar two = Calendar.getInstance();

        one.setTimeInMillis(millis1);
        two.setTimeInMillis(millis2);
        return one.get(Calendar.YEAR) == two.get(Calendar.YEAR) &&
                one.get(Calendar.MONTH) == two.get(Calendar.MONTH) &&
                one.get(Calendar.DAY_OF_MONTH) == two.get(Calendar.DAY_OF_MONTH);

    }

    /**
     * 两个时间戳是否为同一年
     */
    public static boolean isSameYear(long millis1, long millis2) {
        // Each timestamp becomes a Calendar through calendarOf and only YEAR is compared; the
        // Calendar overload returns false when either side is null.
        return isSameYear(calendarOf(new Date(millis1)), calendarOf(new Date(millis2)));
    }

    public static boolean isSameYear(Calendar lsCal, Calendar rsCal) {
        return lsCal != null && rsCal != null && lsCal.get(Calendar.YEAR) == rsCal.get(Calendar.YEAR);
    }


    /**
     * 获取设置为指定日期的Calendar
     */
    public static Calendar calendarOf(Date date) {
        // Each call returns its own Calendar, in the default zone and locale, set to the given
        // date.
        Calendar calendar = (Calendar) Calendar.getInstance().clone();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * {@link SimpleDateFormat#format(Date)} 安全版
     *
     * @param time   时间戳
     * @param format 时间格式
     * @return 返回的时间字符串，若格式化过程中出现异常，则返回空字符串"".
     */
    public static String formatSafe(long time, SimpleDateFormat format) {
        // Any exception from formatting, such as a null format, is printed and swallowed, so the
        // empty string comes back.
        String formatBack = "";
        try {
            Date targetDate = new Date(time);
            formatBack = format.format(targetDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formatBack;
    }

    /**
     * 距当前今年多少年
     */
    public static int yearsSince(long time) {
        // Only calendar years are compared, so a time on the last day of the previous year counts
        // as one year. A future time gives a negative difference, which is clamped to 0.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        //setTime 直接传Date
        calendar.setTime(new Date(time));
        int years = currentYear - calendar.get(Calendar.YEAR);
        return years < 0 ? 0 : years;
    }

    /**
     * 得到毫秒数
     * return long
     */
    public static Long parseDateToMillis(@NonNull String dateYear, @NonNull String dateMon, @NonNull String dateDay) {
        // The parts are joined with dashes and parsed leniently in the default zone. Unpadded
        // parts such as 3 parse, and an out-of-range month such as 13 rolls into the next year.
        // The result is that day's local midnight in milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // If parsing fails, null is returned.
        Date birDate = new Date();
        try {
            birDate = simpleDateFormat.parse(dateYear + "-" + dateMon + "-" + dateDay);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        long birLong = birDate.getTime();
        return new Long(birLong);
    }

    /**
     * 将毫秒转换为 2017-11-12
     */
    @Nullable
    public static String formatDateString(@Nullable Long timeMillis) {
        // Null in gives null out; otherwise the time is printed as yyyy-MM-dd through formatSafe.
        if (timeMillis == null) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return formatSafe(timeMillis, simpleDateFormat);
    }

    /**
     * 转换时间的Date类型
     */
    public static Date toDate(long time) {
        Date date = new Date(time);
        date.setTime(time);
        return date;
    }

    /**
     * 根据毫秒获取到年信息
     */
    public static int getYear(long time){
        // The year comes from formatting with a fresh yyyy formatter in the default zone and
        // parsing the digits back.
        Date date = toDate(time);
        SimpleDateFormat sf = new SimpleDateFormat("yyyy");
        return Integer.valueOf(sf.format(date));
    }

    /**
     * 根据毫秒获取到月信息
     */
    public static int getMonth(long time){
        Date date = toDate(time);

        // MM yields 01 to 12 and Integer.valueOf drops the leading zero, so this returns a 1-based
        // month, unlike Calendar.MONTH.
        SimpleDateFormat sf = new SimpleDateFormat("MM");
        return Integer.valueOf(sf.format(date));
    }

    /**
     * The school year of the time: its year, or the next one from September, when a new school
     * year starts.
     */
    public static int getSchoolYear(long time){
        // getMonth is 1-based, so months 9 to 12 add one: a time in month 9 belongs to the next
        // year's school year, and one in month 8 to the same year.
        return getYear(time) + (getMonth(time) > 8 ? 1 : 0);
    }

    /**
     * 根据毫秒获取到天信息
     */
    public static int getDayOfMonth(long time){
        Date date = toDate(time);

        SimpleDateFormat sf = new SimpleDateFormat("dd");
        return Integer.valueOf(sf.format(date));
    }
}
