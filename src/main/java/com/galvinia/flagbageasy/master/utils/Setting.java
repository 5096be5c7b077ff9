package com.galvinia.flagbageasy.master.utils;

public class Setting {

	public static final boolean IS_GROUP_STATUS_EDITABLE = true;
	
	public static final boolean USE_ADVANCE_SCAN = true;
	
	public static final boolean IS_ALLOW_CHANGE_TO_RESERVED = false;
	
	/**
	 * Enables log output
	 */	
	public static final boolean IS_DEBUG 		= false;
	
	/**
	 * Is this call for Production server or Development server
	 */
	public static final boolean USE_PROD_SERVER = true;
	
	public static final boolean IS_NOT_SYNC_AFTER_EDIT_STATUS_IN_LIST = true;

	public static final boolean IS_SHOW_ASSIGN_HOME_SCREEN = false;

}
