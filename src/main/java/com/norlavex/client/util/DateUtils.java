/*
 * Formats dates with English-locale patterns. It gives today's 23:59:59 in the default time zone,
 * and the minute and second of a given or current time.
 */
package com.norlavex.client.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 *
 * 日期工具类
 */
public class DateUtils {
	public static String DATE_FORMAT_EEE = "EEE MMM dd HH:mm:ss.SSS z yyyy";
	public static String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static String TIME_FORMAT = "mm:ss";
	/** 返回当天截止时间（23:59:59），按指定格式输出**/
	public static String getEndTimeOfToday(String format){
		Calendar cal = Calendar.getInstance();
		// Only year through second are set, so the milliseconds keep their current value and
		// appear in the .SSS part of DATE_FORMAT_EEE.
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
		Date date = cal.getTime();
		SimpleDateFormat sf = new SimpleDateFormat(format, Locale.ENGLISH);
		return sf.format(date);
	}
	/** 返回当天截止时间：默认格式为 DATE_FORMAT_EEE**/
	public static String getEndTimeOfToday(){
		return getEndTimeOfToday(DATE_FORMAT_EEE);
	}
	public static String getFormatTime(Date date){
		// mm:ss keeps only the clock's minute and second, so 14:05:09 becomes 05:09.
		SimpleDateFormat sf=new SimpleDateFormat(TIME_FORMAT,Locale.ENGLISH);
		return sf.format(date);
	}
	public static String getFormatTime(){
		return getFormatTime(new Date());
	}
}
