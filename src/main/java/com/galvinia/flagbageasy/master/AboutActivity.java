/*
 * Shows the about screen: its layout and title, a navigation bar with only the left button and no
 * drop-down arrow or sync bar, and a fixed version text.
 */
package com.galvinia.flagbageasy.master;

import android.os.Bundle;
import android.widget.TextView;

import com.galvinia.flagbageasy.R;

/**
 * The app's name and version, opened from the settings screen.
 */
public class AboutActivity extends MasterActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle(R.string.about_title);
		showLeftButton();
		hideRightButton();
		hideDropDownArrow();
		hideSyncBar();
		((TextView) findViewById(R.id.version_code)).setText("0.2.23(43)");
	}
}
