/*
 * Keeps the widget's selected category value and a list of category display names in a private
 * shared-preferences file named APP_NAME, and falls back to string-array resources when nothing is
 * stored. A single instance from getInstance serves all callers. getWidgetCategoryName joins the
 * stored value with the name list by array index.
 */
package com.sec.android.widget.samsungapps.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.sec.android.widget.samsungapps.R;

public class SettingPreferenceManager {

	public static final String APP_NAME = "com.sec.android.widget.samsungapps";

	/**
	 * Volatile so that the double-checked creation in getInstance hands other threads a fully
	 * built instance.
	 */
	public static volatile SettingPreferenceManager instance = null;
	private Context mContext = null;

	public static final String WIDGET_CATEGORY = "widget.category";
	public static final String WIDGET_CATEGORY_LIST = "widget.category_list";
	public static final String STRING_TOKEN = "!@";

	private SettingPreferenceManager(Context context) {
		mContext = context;
	}

	/**
	 * Only the first call's context is kept; later calls return that instance and ignore their
	 * argument.
	 */
	public static SettingPreferenceManager getInstance(Context context) {
		if (instance == null) {
			synchronized (SettingPreferenceManager.class) {
				if (instance == null) {
					instance = new SettingPreferenceManager(context);
				}
			}
		}
		return instance;
	}

	public void setWidgetCategory(String _categoryName) {
		SharedPreferences shared_pref = mContext.getSharedPreferences(
				SettingPreferenceManager.APP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared_pref.edit();
		editor.putString(WIDGET_CATEGORY, _categoryName);
		// commit writes synchronously, so a getter called right afterwards sees the new value.
		editor.commit();
	}

	public String getWidgetCategory() {

		SharedPreferences pref = mContext.getSharedPreferences(
				SettingPreferenceManager.APP_NAME, Context.MODE_PRIVATE);

		// Without a stored value, the default is entry 1 of entryvalues_category.
		return pref
				.getString(
						WIDGET_CATEGORY,
						mContext.getResources().getStringArray(
								R.array.entryvalues_category)[1]);
	}

	public void setWidgetCategories(String[] _categoryNames) {
		StringBuilder mergedCategoryNames = new StringBuilder();

		// Example: {"A","B","C"} is stored as "A!@B!@C". An empty array stores "", which
		// getWidgetCategories reads back as the resource defaults.
		for (int i = 0; i < _categoryNames.length; i++) {
			mergedCategoryNames.append(_categoryNames[i]);
			if ((i + 1) < _categoryNames.length)
				mergedCategoryNames.append(STRING_TOKEN);

		}
		SharedPreferences shared_pref = mContext.getSharedPreferences(
				SettingPreferenceManager.APP_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared_pref.edit();
		editor.putString(WIDGET_CATEGORY_LIST, mergedCategoryNames.toString());

		editor.commit();

	}

	public String[] getWidgetCategories() {

		SharedPreferences pref = mContext.getSharedPreferences(
				SettingPreferenceManager.APP_NAME, Context.MODE_PRIVATE);
		String mergedCategoryList = pref.getString(WIDGET_CATEGORY_LIST, "");
		String[] result;
		if (true == mergedCategoryList.equals("")) {
			result = mContext.getResources().getStringArray(
					R.array.entries_category);
		} else {
			result = mergedCategoryList.split(STRING_TOKEN);
		}
		return result;
	}

	public String getWidgetCategoryName() {
		String selectedCategoryName = null;
		String[] categoryNames = getWidgetCategories();
		String[] categoryValues = mContext.getResources().getStringArray(
				R.array.entryvalues_category);

		// The last matching index wins, and null is returned when the stored value matches no
		// resource value.
		for (int i = 0; i < categoryValues.length; i++) {
			if (categoryValues[i].equals(getWidgetCategory())) {
				selectedCategoryName = categoryNames[i];
			}
		}
		return selectedCategoryName;
	}

}
