/*
 * Callback pair for a list screen: filter the list by a text pattern, or clear that filter.
 */
package com.galvinia.flagbageasy.master.listener;

public interface ListSearchListener {
	public void onSearch(String _pattern);
	public void onClearSearch();
}
