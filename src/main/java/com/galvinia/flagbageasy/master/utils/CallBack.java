package com.galvinia.flagbageasy.master.utils;

/**
 * <pre>
 * The listener should be implement to the class
 * </pre>
 */
public interface CallBack {
	public void onSuccess(Object result);
	public void onFail(Object error);
}
