package com.lorronex;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The preference screen opened from the day and cycle menus; every value lands in the default
 * shared preferences, where the screens read it.
 */
public class Preferences extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
