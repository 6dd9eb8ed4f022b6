/*
 * Formats a date relative to a reference time for display as minutes or hours before or after,
 * yesterday or tomorrow, or a fixed date pattern.
 */
package com.valvalio.tcm.hffw.android.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具类
 */
public class TimeUtil {
	private static SimpleDateFormat humanTimeFormat=new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat humanMonthFormat=new SimpleDateFormat("MM-dd HH:mm");
	private static SimpleDateFormat humanDateFormat=new SimpleDateFormat("yy-MM-dd HH:mm");
	/**
	 * 显示用户时间
	 */
	@SuppressWarnings("deprecation")
	public static String humanTime(Date time,Date now){
		if(time==null){
			return null;
		}
		int year=time.getYear();
		int month=time.getMonth();
		int day=time.getDate();
		// A null now means the current time.
		now=(now==null ? new Date() : now);
		int nowYear=now.getYear();
		int nowMonth=now.getMonth();
		int nowDay=now.getDate();
		if (nowYear == year) {
			if (nowMonth == month) {
				int diff=nowDay-day;
				// Reached only in the same calendar month, so a one-day gap across a month
				// boundary uses the month pattern instead.
				switch (diff) {
				case 0: {
					// When the hour fields differ, only they are compared: 10:50 against 11:10
					// gives hourDiff 1 and the result 1小时前.
					int hourDiff = now.getHours() - time.getHours();
					int minutDiff = now.getMinutes() - time.getMinutes();
					int min;
					if (hourDiff == 0) {
						min = minutDiff;
						return new StringBuilder().append(Math.abs(min)).append("分钟"+(now.after(time)?"前":"后")).toString();
					} else {
						min = hourDiff;
						return new StringBuilder().append(Math.abs(min)).append("小时"+(now.after(time)?"前":"后")).toString();
					}
				}
				case 1:return "昨天  " + humanTimeFormat.format(time);
				case -1:return "明天  " + humanTimeFormat.format(time);
				default:return humanMonthFormat.format(time);
				}
			}else{
				return humanMonthFormat.format(time);
			}
		}else{
			return humanDateFormat.format(time);
		}
	}
}
