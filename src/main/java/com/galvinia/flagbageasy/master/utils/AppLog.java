/*
 * Sends messages to android.util.Log under one fixed tag, but only when Setting.IS_DEBUG is set.
 * That flag is false in Setting, so every method here does nothing.
 */
package com.galvinia.flagbageasy.master.utils;

import android.util.Log;

public class AppLog {

	private static final String LOG_NAME  = "FlagBagEasy";
	
	private static final boolean isDebuggable = Setting.IS_DEBUG;
	public static void e(String msg){
		if(isDebuggable){
			Log.e(LOG_NAME, msg);
		}
	}
	
	public static void d(String msg){
		if(isDebuggable){
			Log.d(LOG_NAME, msg);
		}
	}
	
	public static void w(String msg){
		if(isDebuggable){
			Log.w(LOG_NAME, msg);
		}
	}
	
	public static void i(String msg){
		if(isDebuggable){
			Log.i(LOG_NAME, msg);
		}
	}
	
	public static void v(String msg){
		if(isDebuggable){
			Log.v(LOG_NAME, msg);
		}
	}
	
}
