/*
 * Single callback that asks a list to reload its contents.
 */
package com.galvinia.flagbageasy.master.listener;

public interface RefreshListListener {
	void onRefresh();
}
