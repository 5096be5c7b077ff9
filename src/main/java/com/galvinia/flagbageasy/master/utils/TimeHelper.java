/*
 * Parses date strings and records how the device clock relates to the server's, storing the
 * results through DataController.
 */
package com.galvinia.flagbageasy.master.utils;

import com.galvinia.flagbageasy.master.controller.DataController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeHelper {

	public static Date convertStringToDate(String format, String str) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date date = null;
		try {
			// Parsing uses the default locale and time zone. On failure the stack trace is printed
			// and null is returned, so callers must check for null.
			date = sdf.parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	/**
	 * Stores the local clock offset to the server and the server's update timestamps.
	 * @throws JSONException
	 */
	public static void syncTime(JSONObject jObj) throws JSONException {
		long timeNow = System.currentTimeMillis();
		// The offset is in seconds and positive when the device is ahead. For example, a device at
		// 1000010000 ms with server currentTimestamp 1000000 gives 1000010 - 1000000 = 10. Keys
		// are read in order, so a missing key throws after the earlier values were already stored.
		DataController.setFasterThanServerTime(timeNow/1000 - jObj.getLong("currentTimestamp"));
		DataController.setFlagBagLastUpdateTime(jObj.getLong("lastUpdatedTimestamp"));
		// Stored in milliseconds, unlike the offset above, which is in seconds.
		DataController.setLastUpdateTimeLocalTime(timeNow);
		long timeBank = jObj.getLong("excessQuotaTimestamp");
		// A zero or negative value leaves any earlier stored timestamp in place.
		if(timeBank>0){
			DataController.setReachedBankQuotaPopUpTimestamp(timeBank);
		}
	}

	public static long getCurrentUnixSecond() {
		return System.currentTimeMillis()/1000;
	}
}
