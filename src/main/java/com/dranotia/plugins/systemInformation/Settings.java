/*
 * Preference screen from R.xml.preferences for the default name, email, date format and date/time
 * toggles kept in the default SharedPreferences. onCreate reads the stored values and shows them
 * as summaries and defaults, and the activity listens for changes so a summary follows each edit,
 * falling back to a hint when a text value is cleared. Leaving the screen sets RESULT_OK with the
 * launching intent.
 */
package com.dranotia.plugins.systemInformation;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.dranotia.socomo.R;

public class Settings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * These keys must match the ones SystemInformationPlugin reads, since both use the same
	 * default SharedPreferences.
	 */
	private static final String EMAIL_KEY = "com.example.app.email";
	private static final String NAME_KEY = "com.example.app.name";
	private static final String DATE_KEY = "com.example.app.date";
	private static final String TIME_KEY = "com.example.app.time";
	private static final String DATE_FORMAT_KEY = "com.example.app.dateFormat";
	private static final String EMAIL_HINT ="Enter the email you want solutions to use by default";
	private static final String NAME_HINT ="Enter the username you want solutions to use by default";
	SharedPreferences prefs;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The activity itself is the listener, so each edit made on this screen calls
		// onSharedPreferenceChanged.
		prefs.registerOnSharedPreferenceChangeListener(this);

		Boolean timeValue = prefs.getBoolean(TIME_KEY, true);
		Boolean dateValue = prefs.getBoolean(DATE_KEY, true);

		String nameValue = prefs.getString(NAME_KEY, "");
		EditTextPreference namePref = (EditTextPreference)findPreference(NAME_KEY);
		namePref.setDefaultValue(nameValue);
		// With an empty stored name the summary from the preference resource stays; the hint is
		// only set after a change.
		if(nameValue.length()>0)
			namePref.setSummary(nameValue);

		String emailValue = prefs.getString(EMAIL_KEY, "");
		EditTextPreference emailPref = (EditTextPreference)findPreference(EMAIL_KEY);
		emailPref.setDefaultValue(emailValue);
		if (emailValue.length()>0)
			emailPref.setSummary(emailValue);

		//Recover saved value of dateFormat or default to MM-DD-YYYY
		String dateFormatSavedValue = prefs.getString(DATE_FORMAT_KEY, "0");
		ListPreference datePref = (ListPreference)findPreference(DATE_FORMAT_KEY);
		// The date format is stored as an index string into DATE_FORMATS, e.g. "1" selects
		// "DD-MM-YYYY".
		datePref.setValueIndex(Integer.parseInt(dateFormatSavedValue));
		datePref.setSummary(SystemInformationPlugin.DATE_FORMATS[Integer.parseInt(dateFormatSavedValue)]);

		CheckBoxPreference df = (CheckBoxPreference)findPreference(DATE_KEY);
		df.setDefaultValue(dateValue);

		CheckBoxPreference tf = (CheckBoxPreference)findPreference(TIME_KEY);
		tf.setDefaultValue(timeValue);
	}

	@Override
	protected void onPause()
	{
		// RESULT_OK is set each time the screen pauses, so however the user leaves, the caller
		// gets RESULT_OK with the original intent.
		setResult(RESULT_OK, getIntent());
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Changes to the date and time checkboxes match no branch and need no summary update.
		if(key.equals(EMAIL_KEY))
		{
			String emailValue = sharedPreferences.getString(EMAIL_KEY, "");
			EditTextPreference emailPref = (EditTextPreference)findPreference(EMAIL_KEY);
			emailPref.setDefaultValue(emailValue);
			if(emailValue.length() > 0)
				emailPref.setSummary(emailValue);
			else
				emailPref.setSummary(EMAIL_HINT);
		}
		else if (key.equals(NAME_KEY))
		{
			String nameValue = sharedPreferences.getString(NAME_KEY, "");
			EditTextPreference namePref = (EditTextPreference)findPreference(NAME_KEY);
			namePref.setDefaultValue(nameValue);
			if (nameValue.length() > 0)
				namePref.setSummary(nameValue);
			else
				namePref.setSummary(NAME_HINT);
		}
		else if(key.equals(DATE_FORMAT_KEY))
		{
			String dateFormatValue = sharedPreferences.getString(DATE_FORMAT_KEY, "0");
			ListPreference datePref = (ListPreference)findPreference(DATE_FORMAT_KEY);
			datePref.setSummary(SystemInformationPlugin.DATE_FORMATS[Integer.parseInt(dateFormatValue)]);
		}
	}
}
