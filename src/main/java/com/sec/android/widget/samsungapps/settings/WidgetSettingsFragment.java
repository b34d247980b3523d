/*
 * Shows the category choice as a ListPreference loaded from XML. Each selection is copied into
 * SettingPreferenceManager, and ACTION_SETTINGS_FINISHED is then broadcast to WidgetProvider2.
 * Labels and summary are refreshed from the manager on resume and on every change to the default
 * shared preferences, with listeners registered in onResume and dropped in onPause.
 */
package com.sec.android.widget.samsungapps.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.Log;

import com.sec.android.widget.samsungapps.R;
import com.sec.android.widget.samsungapps.WidgetProvider;
import com.sec.android.widget.samsungapps.WidgetProvider2;

public class WidgetSettingsFragment extends PreferenceFragment implements
		Preference.OnPreferenceChangeListener,
		SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = WidgetSettingsActivity.class.getName();

	private static final String KEY_CATEGORY = "widget_category";
	private ListPreference mCategories;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.main_widget_settings);

		mCategories = (ListPreference) findPreference(KEY_CATEGORY);

	}

	@Override
	public void onResume() {

		mCategories.setOnPreferenceChangeListener(this);

		// A null value means nothing is stored under widget_category yet, so the literal ID
		// becomes the first selection.
		if (mCategories.getValue() == null) {
			// Set default category value for first time
			mCategories.setValue("0000000328");
		}

		PreferenceManager.getDefaultSharedPreferences(getActivity())
				.registerOnSharedPreferenceChangeListener(this);

		// With readAgain false, the XML defaults are applied only once, and keys that already hold
		// values keep them.
		PreferenceManager.setDefaultValues(getActivity().getBaseContext(),
				R.xml.main_widget_settings, false);

		updateSummary();

		super.onResume();
	}

	@Override
	public void onPause() {
		PreferenceManager.getDefaultSharedPreferences(getActivity())
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	private void updateSummary() {
		Log.d("WidgetSettings", "updateSummary");

		SettingPreferenceManager manager = SettingPreferenceManager
				.getInstance(getActivity().getBaseContext());
		String[] categoryNames = manager.getWidgetCategories();
		String[] categoryValues = getResources().getStringArray(
				R.array.entryvalues_category);

		// Only the labels are replaced, and the XML values are matched to them by index. If no
		// value equals the stored category, the old summary stays.
		mCategories.setEntries(categoryNames);

		for (int i = 0; i < categoryValues.length; i++) {
			if (categoryValues[i]
					.equals(manager.getWidgetCategory())) {

				mCategories.setSummary(categoryNames[i]);
			}
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean result = false;
		SettingPreferenceManager manager = SettingPreferenceManager
				.getInstance(getActivity().getBaseContext());
		String categoryName = (String) newValue;

		if (preference.equals(mCategories)) {
			Log.d(TAG, "Set refresh interval " + categoryName);
			// The value is written to the manager's file before true is returned. When the
			// ListPreference then saves it to the default preferences and updateSummary runs, the
			// manager already holds the new category.
			manager.setWidgetCategory(categoryName);

			Intent serviceIntent = new Intent(getActivity(), WidgetProvider2.class);
			serviceIntent.setAction(WidgetProvider.ACTION_SETTINGS_FINISHED);
			getActivity().sendBroadcast(serviceIntent);

			result = true;
		}

		// Returning false for any other preference rejects the change, so it is not saved.
		return result;
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		updateSummary();
	}

}
