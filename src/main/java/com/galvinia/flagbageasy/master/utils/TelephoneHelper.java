/*
 * Checks whether the device can place calls, starts a call, and tests whether a string contains
 * only dialable characters.
 */
package com.galvinia.flagbageasy.master.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class TelephoneHelper {

	public static boolean isTelephoneAvailable(Context context) {
		// Check whether an app can handle a call intent
		final Intent intent = new Intent(Intent.ACTION_CALL);
		// The number only fills the tel: URI used to ask whether any activity handles ACTION_CALL;
		// no call is placed here.
		intent.setData(Uri.parse("tel:985039"));
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			return true;
		}

		// Check whether have telephone hardware (Eg tablet)
		TelephonyManager telMgr = // Retrieves a reference to the TelephonyManager
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int phoneType = telMgr.getPhoneType(); // Get the phone type
		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_NONE:
			return false; // no telephony radio
		default:
			// When no activity handles the call, a device with a radio still counts as able to
			// call only if it reports its own line number; an empty or null number gives false.
			if (!TextUtils.isEmpty(telMgr.getLine1Number())) {
				return true;
			} else
				return false;
		}
	}

	public static void makeCall(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phone));
		// ACTION_CALL dials immediately and needs the CALL_PHONE permission. startActivity throws
		// ActivityNotFoundException when nothing handles it, which isTelephoneAvailable can check
		// first. phone is not validated here; isDialable can check it.
		context.startActivity(intent);
	}

	public static boolean isDialable(String _s) {
		boolean isValidPhoneNumber = false;
		// Empty or null input gives false; otherwise the loop stops at the first non-dialable
		// character. For example, "12#" gives true and "12-3" gives false at the '-'.
		if (!TextUtils.isEmpty(_s)) {
			for (int i = 0; i < _s.length(); i++) {
				isValidPhoneNumber = PhoneNumberUtils.isDialable(_s.charAt(i));
				if (!isValidPhoneNumber) {
					return isValidPhoneNumber;
				}
			}
		} else {
			return isValidPhoneNumber;
		}
		return isValidPhoneNumber;
	}
}
