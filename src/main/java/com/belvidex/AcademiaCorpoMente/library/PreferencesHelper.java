/*
 * Wraps the app's default SharedPreferences for the automatic-login flag: the constructor reads it
 * with a default of true, the setter changes only the in-memory copy, and savePreferences writes
 * it back.
 */
package com.belvidex.AcademiaCorpoMente.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesHelper {
	public static final String PREF_AUTOMATIC_LOGIN = "automatic_login";

	int currentPlan;

	public Boolean getBoolAutomaticLogin() {
		return boolAutomaticLogin;
	}

	public void setBoolAutomaticLogin(Boolean boolAutomaticLogin) {
		this.boolAutomaticLogin = boolAutomaticLogin;
	}

	Boolean boolAutomaticLogin;
	SharedPreferences settings;

	public PreferencesHelper(Context context) {
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		boolAutomaticLogin = settings.getBoolean(PREF_AUTOMATIC_LOGIN, true);
	}

	public void savePreferences(){
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putBoolean(PREF_AUTOMATIC_LOGIN, this.boolAutomaticLogin);
		// commit writes synchronously and returns whether it succeeded; a null flag fails when
		// putBoolean unboxes it.
		settingsEditor.commit();
	}
}
