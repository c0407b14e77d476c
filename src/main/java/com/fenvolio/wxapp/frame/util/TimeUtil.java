/*
 * Formats timestamps for chat lists and for relative ages, and reads fields of the current local
 * time. formatChatTime compares a timestamp with now through Calendar in the default time zone.
 * formatTimeAgo works only on the millisecond difference, using the constants below, where a month
 * counts as 30 days and a year as 360 days.
 */
package com.fenvolio.wxapp.frame.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
    public static final long MILLIS_PER_SECOND = 1000;
    public static final long MILLIS_PER_MINUTE = MILLIS_PER_SECOND * 60;
    public static final long MILLIS_PER_HOUR = MILLIS_PER_MINUTE * 60;
    /**
     * formatTimeAgo uses the HALF_* values doubled: HALF_WEEK*2 is 7 days, HALF_MONTH*2 is 30 days
     * and HALF_YEAR*2 is 360 days.
     */
    public static final long MILLIS_PER_HALF_DAY = MILLIS_PER_HOUR * 12;
    public static final long MILLIS_PER_HALF_WEEK = MILLIS_PER_HALF_DAY * 7;
    public static final long MILLIS_PER_HALF_MONTH = MILLIS_PER_HALF_DAY * 30;
    public static final long MILLIS_PER_HALF_YEAR = MILLIS_PER_HALF_DAY * 360;

    public static String formatChatTime(long time) {
        String time_text = "";

        Date dateNow = new Date(System.currentTimeMillis());
        Date dateDate = new Date(time);

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateNow);

        Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(dateDate);

        int dayNow = calendar.get(Calendar.DAY_OF_WEEK);
        int dayDate = calendarDate.get(Calendar.DAY_OF_WEEK);

        // The test requires the same year and month, fewer than 7 days apart, and a weekday
        // (Sunday=1 to Saturday=7) not after today's. That places the timestamp in the current
        // Sunday-started week. Example: today is Wednesday the 10th (4). Monday the 8th (2)
        // passes; Thursday the 4th (5) fails although it is 6 days back, so it gets MM-dd.
        if (calendar.get(Calendar.YEAR) == calendarDate.get(Calendar.YEAR) && calendar.get(Calendar.MONTH) == calendarDate.get(Calendar.MONTH) && calendar.get(Calendar.DAY_OF_MONTH) - calendarDate.get(Calendar.DAY_OF_MONTH) < 7 && dayDate <= dayNow) {

            // The same day shows only HH:mm, the previous day shows 昨天 (yesterday) plus the time,
            // and other days in the week show the weekday name plus the time.
            if (calendar.get(Calendar.DAY_OF_MONTH) == calendarDate.get(Calendar.DAY_OF_MONTH)) {
                time_text = new SimpleDateFormat("HH:mm").format(dateDate);
            } else {
                if (calendar.get(Calendar.DAY_OF_MONTH) - calendarDate.get(Calendar.DAY_OF_MONTH) == 1) {
                    time_text = "昨天 " + new SimpleDateFormat("HH:mm").format(dateDate);
                } else {
                    // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so 2 maps to Monday and 1 to
                    // Sunday.
                    if (dayDate == 2) {
                        time_text = "星期一 ";
                    } else if (dayDate == 3) {
                        time_text = "星期二 ";
                    } else if (dayDate == 4) {
                        time_text = "星期三 ";
                    } else if (dayDate == 5) {
                        time_text = "星期四 ";
                    } else if (dayDate == 6) {
                        time_text = "星期五 ";
                    } else if (dayDate == 7) {
                        time_text = "星期六 ";
                    } else if (dayDate == 1) {
                        time_text = "星期日 ";
                    }
                    time_text += new SimpleDateFormat("HH:mm").format(dateDate);
                }
            }
        } else {
            // Everything else, including other years, shows month-day and time without the year.
            time_text = new SimpleDateFormat("MM-dd HH:mm").format(dateDate);
        }
        return time_text;
    }


    public static int getCurrentSecond() {
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.SECOND);
    }

    public static int getCurrentMinute() {
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MINUTE);
    }

    public static int getCurrentHour() {
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public static int getCurrentDayOfYear() {
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The sign is dropped, so future and past differences format alike. Thresholds are strict and
     * counts truncate. Example: 5,400,000 ms exceeds an hour and gives 5,400,000/3,600,000 = 1, so
     * 1小时前. Exactly 3,600,000 ms is not over an hour, so it gives 60分钟前.
     */
    public static String formatTimeAgo(long ago, long now) {
        long interval = now - ago;
        if (interval < 0) {
            interval = -interval;
        }
        if (interval > MILLIS_PER_HALF_YEAR * 2) {
            return interval / (MILLIS_PER_HALF_YEAR * 2) + "年前";
        } else if (interval > MILLIS_PER_HALF_MONTH * 2) {
            return interval / (MILLIS_PER_HALF_MONTH * 2) + "月前";
        } else if (interval > MILLIS_PER_HALF_WEEK * 2) {
            return interval / (MILLIS_PER_HALF_WEEK * 2) + "周前";
        } else if (interval > MILLIS_PER_HALF_DAY * 2) {
            return interval / (MILLIS_PER_HALF_DAY * 2) + "天前";
        } else if (interval > MILLIS_PER_HOUR) {
            return interval / MILLIS_PER_HOUR + "小时前";
        } else if (interval > MILLIS_PER_MINUTE) {
            return interval / MILLIS_PER_MINUTE + "分钟前";
        } else {
            return interval / MILLIS_PER_SECOND + "秒前";
        }
    }
}
