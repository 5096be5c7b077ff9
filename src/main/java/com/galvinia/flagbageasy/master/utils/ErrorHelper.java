/*
 * Turns an error code into a localized message and shows it as a short toast. Known codes map to
 * string resources; any other code shows the server message followed by the code. The numbers
 * overlap with Api.ErrorCodes for 201, 202, 206, 209, 567, 801, 802 and 999.
 */
package com.galvinia.flagbageasy.master.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvinia.flagbageasy.R;

public class ErrorHelper {

	public static final int ERR_USER_NOT_FOUND  		 		= 202;
	public static final int ERR_INCORRECT_PWD  					= 201;
	public static final int ERR_USER_BLOCKED   					= 206;
	public static final int ERR_USER_NOT_ACTIVATED  			= 209;
	public static final int ERR_NO_SUITABLE_STATION 			= 801;
	public static final int ERR_NO_SUITABLE_EVENT  				= 802;
	public static final int ERR_USER_NO_ACCESS_RIGHT_TO_EVENT  	= 217;
	public static final int ERR_NOT_ENOUGH_BANK_QUOTA  			= 575;
	public static final int ERR_OTHER_ERROR 					= 999;
	public static final int ERR_OTHER_STATION					= 567;
	
	/**
	 * Returns whether a toast was shown. The default case never produces empty text, even with a
	 * null message, which gives "null(563)". False therefore only happens when a mapped resource
	 * string is empty. For example, code 573 with message "bad bag" shows "bad bag(573)".
	 */
	public static boolean showError(Context _context, int _errorCode, String _errorCodeMsg){
		String errorStr = "";
		
		switch(_errorCode){
			case ERR_USER_NOT_FOUND:
				errorStr = _context.getString(R.string.err_user_not_found);
				break;
			case ERR_INCORRECT_PWD:
				errorStr = _context.getString(R.string.err_incorrect_pwd);
				break;
			// Api.APIHandler intercepts 206 and never passes it to onFail, so this case only fires
			// when a caller supplies the code itself.
			case ERR_USER_BLOCKED:
				errorStr = _context.getString(R.string.err_user_blocked);
				break;
			case ERR_USER_NOT_ACTIVATED:
				errorStr = _context.getString(R.string.err_user_not_activated);
				break;
			case ERR_NO_SUITABLE_STATION:
				errorStr = _context.getString(R.string.err_no_suitable_station);
				break;
			case ERR_NO_SUITABLE_EVENT:
				errorStr = _context.getString(R.string.err_no_suitable_event);
				break;
			case ERR_USER_NO_ACCESS_RIGHT_TO_EVENT:
				errorStr = _context.getString(R.string.err_user_no_access_right_to_event);
				break;	
			case ERR_NOT_ENOUGH_BANK_QUOTA:
				errorStr = _context.getString(R.string.err_not_enough_bank_quota);
				break;
			case ERR_OTHER_STATION:
				// This is the only case with literal text instead of a string resource, so it
				// shows in the same language whatever the device locale.
				errorStr = "此旗袋為其他旗站之旗袋";
				break;
			case ERR_OTHER_ERROR:
				errorStr = _context.getString(R.string.err_other_error);
				break;
			default:			
				errorStr = _errorCodeMsg + "(" + _errorCode + ")";
				break;
				
		}
		
		if(!TextUtils.isEmpty(errorStr)){
			Toast.makeText(_context, errorStr, Toast.LENGTH_SHORT).show();
			return true;
		} else {
			return false;
		}
	}
}
