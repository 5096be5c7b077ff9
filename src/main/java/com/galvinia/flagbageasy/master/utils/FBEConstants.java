/*
 * User-type values: system master 1, event master 2, station master 3.
 */
package com.galvinia.flagbageasy.master.utils;

public class FBEConstants {
	// 定義用户類型
	public static final int SYSTEM_MASTER = 1;
	public static final int EVENT_MASTER = 2;
	public static final int STATION_MASTER = 3;

}
