/*
 * Formats and parses times: minute-second durations, elapsed time since a timestamp in seconds,
 * Chinese relative-time labels, and dates built with SimpleDateFormat patterns. The relative and
 * date helpers share formatDateWithPattern, and parseDate shares parseDateWithPattern. Each call
 * makes a fresh SimpleDateFormat, so no formatter state is shared between threads.
 */
package app.dimen;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 * <p>
 * 提供时间格式化、日期解析、倒计时展示、相对时间显示等功能。
 * </p>
 */
public class TimeUtils {
    /**
     * 将时间毫秒数格式化为 "MM:ss"（分:秒）格式字符串。
     *
     * @param milliseconds 时间毫秒数
     * @return 格式化后的时间字符串，如 "05:30"。当 milliseconds 小于等于 0 时返回 "00:00"
     */
    public static String formatDuration(final long milliseconds) {
        // Whole seconds are taken first, so anything under 1000 ms gives "00:00".
        long seconds = milliseconds / 1000;

        if (seconds <= 0) {
            return "00:00";
        }

        // Minutes wrap at 60 and hours are dropped. For example, 3,725,000 ms is 3725 s, which is
        // 62 minutes and 5 seconds, so the output is "02:05".
        return String.format(Locale.CHINA, "%02d:%02d", (seconds / 60) % 60, seconds % 60);
    }

    public static Calendar getCalendar(final long t) {
        Calendar current = Calendar.getInstance(Locale.CHINA);
        current.setTimeInMillis(t);
        return current;
    }

    /**
     * 将一段日期字符串时间转毫秒数
     *
     * @param dateAndTime 时间字符串，如 "2014-05-05 17:10:14"
     * @param format      要解析的时间格式，如 "yyyy-MM-dd HH:mm:ss"
     * @return 转换结果，毫秒数，失败返回0
     */
    public static long parseDateWithPattern(String dateAndTime, String format) {
        // The device's default locale and time zone decide how the text is read. A ParseException
        // gives 0.
        DateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        try {
            return dateFormat.parse(dateAndTime).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取从指定时间到现在经过的时间字符串。
     *
     * @param beginTimeInSeconds 起始时间戳（秒）。
     * @return 格式化后的时间字符串。当 beginTimeInSeconds 为 0 或晚于当前时间时返回 "00:00"，有小时数时同时显示小时。
     */
    public static String formatElapsedTime(final long beginTimeInSeconds) {
        // A zero start time and a start time later than now both give "00:00".
        if (beginTimeInSeconds == 0) {
            // 当时间戳为0时，返回00:00
            return "00:00";
        }

        final long elapsedTime = System.currentTimeMillis() / 1000 - beginTimeInSeconds;

        if (elapsedTime < 0) {
            return "00:00";
        }

        final long hours = elapsedTime / 3600;
        final long minutes = elapsedTime % 3600 / 60;
        final long seconds = elapsedTime % 60;

        // For example, 3725 elapsed seconds are 1 h, 2 min and 5 s, which gives "01:02:05". From
        // 100 hours on, the hours are printed without padding, as in "123:04:05".
        if (hours >= 100) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        } else if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format(Locale.US, "%02d:%02d", minutes, seconds);
        }
    }

    /**
     * 将一段毫秒转为相对时间，相对于当前时间
     *
     * @param millis 毫秒数
     * @return 可读的时间，精确到分钟，如 "2天前"，最后显示为 "09-09 22:51"
     */
    public static String formatRelativeTime(long millis) {
        // A time in the future gives a negative difference, which falls into "刚刚".
        long diff = (System.currentTimeMillis() - millis) / 1000;
        if (diff < 3 * 60) {
            return "刚刚";
        } else if (diff < 60 * 60) {
            long minutes = diff / 60;
            return minutes + "分钟前";
        } else if (diff < 24 * 60 * 60) {
            long hours = diff / 3600;
            return hours + "小时前";
        } else if (diff < 3 * 24 * 60 * 60) {
            long days = diff / 86400;
            return days + "天前";
        } else {
            return formatDateWithPattern(millis, "MM-dd HH:mm");
        }
    }

    /**
     * 将一段毫秒转为字符串
     *
     * @param format 要格式化为的时间格式
     * @return 格式化后的时间字符串
     */
    public static String formatDateWithPattern(long milliseconds, String format) {
        // Uses the default locale and time zone, so the same millis can format differently on
        // different devices.
        SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.getDefault());
        return dateFormat.format(new Date(milliseconds));
    }

    /**
     * 将毫秒转为标准日期
     *
     * @param millis 要转换为字符串的毫秒数
     * @return 标准日期，"yyyy-MM-dd"
     */
    public static String formatDate(long millis) {
        return formatDateWithPattern(millis, "yyyy-MM-dd");
    }

    /**
     * 将毫秒转为标准日期时间
     *
     * @param millis 要转换的毫秒数
     * @return 标准日期时间, "yyyy-MM-dd HH:mm:ss"
     */
    public static String formatDateTime(long millis) {
        return formatDateWithPattern(millis, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 将一段原始日期字符串（请按照标准格式）转换为毫秒
     *
     * @param date 原始日期字符串
     * @return 毫秒数
     */
    public static long parseDate(String date) {
        // Uses the "yyyy-MM-dd" pattern and returns 0 on parse failure.
        return parseDateWithPattern(date, "yyyy-MM-dd");
    }
}
