/*
 * Converts server time strings and epoch milliseconds into display text: fixed date patterns, a
 * day count between two dates, and relative labels such as 昨天 or N分钟前. Each call builds its own
 * SimpleDateFormat in the default time zone, except daysBetween, which uses UTC. A parse failure
 * in the dataFormat methods or dayMillis yields an empty string instead of throwing.
 */
package com.app.cx.mihoutao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils {

    /**
     * Keeps only the 'yyyy-MM-dd' part of a 'yyyy-MM-ddTHH:mm:ss' string by parsing, reformatting,
     * then re-parsing with the date-only pattern. Text after the seconds is ignored, because parse
     * need not consume the whole string.
     */
    public static String dataFormat(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        String result = "";
        if (StringUtil.isEmpty(time)) {
            return result;
        }
        try {
            Date d = format.parse(time);
            String date = format.format(d);
            d = format2.parse(date);
            result = format2.format(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String dataFormat1(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String result = "";
        if (StringUtil.isEmpty(time)) {
            return result;
        }
        try {
            Date d = format.parse(time);
            result = format2.format(d);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Expects a space-separated, minute-precision input rather than the 'T' form.
     */
    public static String dataFormat2(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
        String result = "";
        if (StringUtil.isEmpty(time)) {
            return result;
        }
        try {
            Date d = format.parse(time);
            result = format2.format(d);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * 返回两个日期之间的差值
     */
    public static int daysBetween(String begindate, String enddate) throws ParseException {
        int days = 0;
        // UTC avoids daylight-saving shifts, so parsed midnights are exact multiples of 86,400,000
        // ms apart. Dates three days apart give 259,200,000 / 86,400,000 = 3, and an earlier end
        // date gives a negative count. Parse errors go to the caller.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();

        cal.setTime(format.parse(begindate));
        long time1 = cal.getTimeInMillis();
        cal.setTime(format.parse(enddate));
        long time2 = cal.getTimeInMillis();
        long days1 = (time2 - time1) / (1000 * 3600 * 24);
        String b = String.valueOf(days1);
        days = Integer.parseInt(b);

        return days;
    }

    /**
     * 格式化时间
     *
     * @param t 时间
     */
    public static String dayMillis(String t) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date date = null;
        try {
            date = simpleDateFormat.parse(t);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        return Dayformat(date);
    }

    /**
     * 格式化时间
     *
     * @param time 时间
     */
    public static String format(long time) {
        Date date = new Date(time);
        return Dayformat(date);
    }

    /**
     * Compares calendar fields of now and the date rather than elapsed milliseconds, so the labels
     * follow day, hour and minute boundaries.
     */
    private static String Dayformat(Date date) {
        Calendar nowCalendar = Calendar.getInstance();
        int nowYear = nowCalendar.get(Calendar.YEAR);
        int nowDays = nowCalendar.get(Calendar.DAY_OF_YEAR);
        int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);
        int nowMinute = nowCalendar.get(Calendar.MINUTE);
        int nowSecond = nowCalendar.get(Calendar.SECOND);
        // 内置日历
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Any year difference shows the full date, including yesterday when viewed on the first
        // day of a year.
        if (nowYear != calendar.get(Calendar.YEAR)) {// 不同年
            return new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault()).format(date);
        }
        int c = nowDays - calendar.get(Calendar.DAY_OF_YEAR);

        // A gap of exactly 7 days still reads 7天前; a gap of 8 or more shows the month and day.
        if (c > 7) {// 超过一星期
            return new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(date);
        } else if (c > 0) {// 大于一天，
            if (c == 1) {
                return "昨天";
            }
            return c + "天前";
        }
        // 当天
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        // When the current minute is below the date's minute, an hour is borrowed. At 10:05 for
        // 09:50, h is 1, so the result is (60 - 50) + 5 = 15分钟前. At 11:05 the same date gives
        // 1小时前.
        int h = nowHour - hour;
        if (h > 0) {// 大于1小时
            if (nowMinute < minute) {
                if (h == 1) {
                    return (60 - minute) + nowMinute + "分钟前";
                }
                return (h - 1) + "小时前";
            }
            return h + "小时前";
        }
        // 一小时内
        int second = calendar.get(Calendar.SECOND);
        int m = nowMinute - minute;
        if (m > 0) {
            // Seconds borrow the same way, so a one-minute field gap of less than 60 real seconds
            // reads 刚刚.
            if (nowSecond < second) {
                if (m == 1) {
                    return "刚刚";
                }
                return (m - 1) + "分钟前";
            }
            return m + "分钟前";
        }

        return "刚刚";
    }
}
