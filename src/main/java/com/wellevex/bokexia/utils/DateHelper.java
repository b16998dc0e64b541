/*
 * Static helpers that parse and format date strings for display: relative labels, month-day or
 * full dates, a weekday-based digit limit string, a day or night check, and a compact timestamp
 * format. Each helper reads the device clock through Calendar, Date or SimpleDateFormat.
 */
package com.wellevex.bokexia.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateHelper {
	@SuppressLint("SimpleDateFormat")
	public static String DATE_FORMAT_TILL_SECOND = "yyyy-MM-dd HH:mm:ss";// 精确到秒格式化日期格式
	/**
	 * These two shared formatters are used by dateToString to choose between month-day and
	 * full-date output.
	 */
	public static SimpleDateFormat DATE_TILL_DAY_CURRENT_YEAR = new SimpleDateFormat("MM-dd");// 按天，今年格式化日期：MM-dd
	public static SimpleDateFormat DATE_TILL_DAY_CH = new SimpleDateFormat("yyyy-MM-dd");// 按天，天精确到天

	/**
	 * 将字符串转为时间
	 */
	public static Date strToDate(String user_time, String format) {
		// Returns null for an empty string or when parsing fails; the exception is only printed.
		Date d = null;
		if(!TextUtils.isEmpty(user_time)){
			SimpleDateFormat df = new SimpleDateFormat(format);
			try {
				d = df.parse(user_time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return d;
	}

	/**
	 * 获取当前年
	 */
	public static int getYear() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, 0);
		return c.get(Calendar.YEAR);
	}

	/**
	 * 将时间字符串变为某种格式
	 * 
	 * @return String
	 */
	public static String dateToString(String str, String format) {
		// Expects str to parse under format. A date in the current year is printed as "MM-dd", any
		// other year as "yyyy-MM-dd".
		Date date = strToDate(str, format);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int year = calendar.get(Calendar.YEAR);
		if (year == getYear()) {
			return DATE_TILL_DAY_CURRENT_YEAR.format(date);
		} else {
			return DATE_TILL_DAY_CH.format(date);
		}
	}

	/**
	 * 将时间字符串与当前时间比较，生成相对时间描述
	 */
	public static String timeLogic(String date, String format) {
		String stime = "";
		Calendar calendar = Calendar.getInstance();
		calendar.get(Calendar.DATE);
		long nowtime = calendar.getTimeInMillis();
		Date inputtime = strToDate(date, format);
		if (inputtime == null) {
			stime = "";
		} else {
			calendar.setTime(inputtime);
			long inputTime = calendar.getTimeInMillis();
			// Elapsed whole seconds, truncated. For example, 90 seconds gives "1分钟前" and 7200
			// gives "2小时前".
			long diff = (nowtime - inputTime) / 1000;
			StringBuffer sb = new StringBuffer();
			if (diff > 0 && diff < 60) {
				sb.append(diff + "秒前");
				stime = sb.toString();
			} else if (diff >= 60 && diff < 3600) {
				sb.append((diff / 60) + "分钟前");
				stime = sb.toString();
			} else if (diff >= 3600 && diff < 86400) {
				sb.append((diff / 3600) + "小时前");
				stime = sb.toString();
			} else if (diff >= 86400 && diff < 172800) {
				sb.append("昨天");
				stime = sb.toString();
			} else if (diff >= 172800 && diff < 259200) {
				sb.append("前天");
				stime = sb.toString();
			} else if (diff >= 259200) {
				stime = dateToString(date, format);
			} else {
				stime = dateToString(date, format);
			}
		}

		return stime;
	}

	public static String getCurrentDate() {
		Date date = new Date();
		SimpleDateFormat dateFm = new SimpleDateFormat("MM/dd EEEE");
		return dateFm.format(date);
	}

	public static String getCurrentLimit() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so w is 0 on Sunday and 6 on Saturday.
		int w = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (w == 6 || w == 0) {
			return "不限";
		}
		// Friday's 5 wraps to 0, so each weekday maps to one value from 0 to 4.
		w = w % 5;
		StringBuilder sb = new StringBuilder("限");
		// Collects the two digits i with i % 5 == w. Monday (w = 1) gives "限1/6/" and Friday gives
		// "限0/5/".
		for (int i = 0; i < 10; i++) {
			if (i % 5 == w) {
				sb.append(i).append("/");
			}
		}
		// Drops the trailing slash, giving for example "限1/6".
		return sb.toString().substring(0, sb.length() - 1);
	}

	// true:daytime 6:00-18:59 ; false:night
	public static boolean isDay() {
		Calendar calendar = Calendar.getInstance();
		// True for hours 6 through 18 inclusive.
		return !(calendar.get(Calendar.HOUR_OF_DAY) < 6 || calendar
				.get(Calendar.HOUR_OF_DAY) > 18);
	}
	public static String parseJavaTime(long time) {
		Date date = new Date(time);
		
		/**比较当前时间与参数值时间的差距，只计算前后一天的天数间隔*/
		Calendar cal= Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		cal.setTimeInMillis(time);
		int tempYear = cal.get(Calendar.YEAR);
		int tempMonth = cal.get(Calendar.MONTH) + 1;
		int tempDay = cal.get(Calendar.DAY_OF_MONTH);
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		/**完整日期时间*/
		String parsedDate = sdf.format(date);
		
		// Only the same year and month are compared, so a time on the previous day across a month
		// boundary keeps the full "yyyy-MM-dd HH:mm" form.
		if(year==tempYear&&month==tempMonth&&Math.abs(day-tempDay)<=1){
			/**一日差距：取昨日日期*/
			if(Math.abs(day-tempDay)==1&&day>tempDay){
				SimpleDateFormat yestodaySdf = new SimpleDateFormat("HH:mm");
				String todayFormat =  yestodaySdf.format(date);
				parsedDate = "昨日"+todayFormat;
			}/**当天或次日：只显示时间*/else{
				SimpleDateFormat todaySdf = new SimpleDateFormat("HH:mm");
				parsedDate = todaySdf.format(date);
			}
		}
		return parsedDate;
	}
}
