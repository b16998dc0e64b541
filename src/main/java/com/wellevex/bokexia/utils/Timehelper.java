/*
 * Builds date and duration strings: the current time at two precisions, a minute count as days,
 * hours and minutes, a date some months ahead, and a date-time cut down to its date. Parsing goes
 * through DateHelper.strToDate, and both parsing methods hand back their input unchanged when it
 * gives null.
 */
package com.wellevex.bokexia.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间文字：当前时间、停车时长、月租起止日期。服务端的日期为 yyyy-MM-dd（月租有效期）或
 * yyyy-MM-dd HH:mm:ss（活动截止时间），now 为毫秒时间戳，停车时长 alltime 以分钟计。
 */
@SuppressLint("SimpleDateFormat")
public class Timehelper {
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * 当前时间，精确到秒，与消息时间的格式相同
     */
    public static String GetCurrentDateTime() {
        return new SimpleDateFormat(DateHelper.DATE_FORMAT_TILL_SECOND).format(new Date());
    }

    /**
     * 当前时间，精确到分，用于订单描述
     */
    public static String GetDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    /**
     * 停车时长（分钟）转为“x天x小时x分钟”
     */
    public static String getParkTime(int minutes) {
        // Example: 1500 minutes gives 1 day, (1500 % 1440) / 60 = 1 hour and 1500 % 60 = 0
        // minutes, so "1天1小时0分钟".
        int days = minutes / (24 * 60);
        int hours = minutes % (24 * 60) / 60;
        int mins = minutes % 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        // Hours are printed whenever days are, even as 0, but are left out of short spans: 65
        // gives "1小时5分钟" and 5 gives "5分钟".
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        sb.append(mins).append("分钟");
        return sb.toString();
    }

    /**
     * 从 now（毫秒）起 month 个月后的日期，month 为 0 时即 now 当天
     */
    public static String getTargetDateTime(long now, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now);
        // Calendar.add keeps the day of the month when it can and otherwise uses the last day of
        // the target month, so adding a month to day 31 can land on day 28, 29 or 30.
        calendar.add(Calendar.MONTH, month);
        return new SimpleDateFormat(DATE_FORMAT).format(calendar.getTime());
    }

    /**
     * 有效期 date（yyyy-MM-dd）延长 month 个月后的日期
     */
    public static String addMonth(String date, int month) {
        Date tillDate = DateHelper.strToDate(date, DATE_FORMAT);
        if (tillDate == null) {
            // Unparseable input is returned as it came.
            return date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(tillDate);
        calendar.add(Calendar.MONTH, month);
        // Same month arithmetic as getTargetDateTime, but starting from the parsed date at
        // midnight rather than from now.
        return new SimpleDateFormat(DATE_FORMAT).format(calendar.getTime());
    }

    /**
     * 把 yyyy-MM-dd HH:mm:ss 的时间只取日期部分显示
     */
    public static String getParseDate(String dateTime) {
        Date date = DateHelper.strToDate(dateTime, DateHelper.DATE_FORMAT_TILL_SECOND);
        if (date == null) {
            return dateTime;
        }
        return new SimpleDateFormat(DATE_FORMAT).format(date);
    }
}
