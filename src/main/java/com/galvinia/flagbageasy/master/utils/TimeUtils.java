/*
 * Formats the current time, a Calendar, or an epoch value with a SimpleDateFormat pattern the
 * caller supplies, in the default locale and time zone.
 */
package com.galvinia.flagbageasy.master.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	public static String getCurrentTimeStamp(String patter) {
		SimpleDateFormat sdfDate = new SimpleDateFormat(patter);
		Date now = new Date();
		String strDate = sdfDate.format(now);
		return strDate;
	}

	/**
	 * Eg. pattern = "yyyy.MM.dd"
	 */
	public static String convertCalendarToString(Calendar c, String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		String strDate = null;
		// Returns null for a null Calendar instead of throwing.
		if(c!=null)
			strDate = sdf.format(c.getTime());
		return strDate;
	}
	
	public static String convertUnixTimeToString(long unixTime, String pattern){
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// format(Object) reads the Long as milliseconds since the epoch, so a value in seconds
		// must be multiplied by 1000 first. For example, 60000 with "HH:mm" in UTC gives "00:01".
		String strDate = sdf.format(unixTime);
		return strDate;
	}
}
