/*
 * Hosts the widget settings screen. onCreate enables the action bar's up affordance, builds a
 * custom title view and swaps the settings fragment into the content area. The screen finishes
 * itself when the home item is chosen and also whenever it stops.
 */
package com.sec.android.widget.samsungapps.settings;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.android.widget.samsungapps.R;

public class WidgetSettingsActivity extends PreferenceActivity {
	private static final String TAG = WidgetSettingsActivity.class.getName();

	private static final String FONT_PATH = "/system/fonts/";
	private static final String TYPEFACE_ROBOTO_REGULAR = "Roboto-Regular.ttf";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		getActionBar().setCustomView(
				getActionBarTitleTextView(getResources().getString(
						R.string.IDS_SAPPS_OPT2_SETTINGS)));

		getFragmentManager().beginTransaction()
				.replace(android.R.id.content, new WidgetSettingsFragment())
				.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Finishing here means that coming back to the settings after leaving them starts a fresh
		// activity.
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The home item only closes the screen and reports the event as handled; every other item
		// goes to the default handling.
		case android.R.id.home:
			Log.d(TAG, "Setting home button selected");
			finish();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	protected TextView getActionBarTitleTextView(String title) {

		Typeface font = null;

		try {
			Log.i(TAG, "Use system font");
			// If the font file cannot be loaded, the RuntimeException is logged and font stays
			// null, and that null is what setTypeface receives below.
			font = Typeface.createFromFile(FONT_PATH + TYPEFACE_ROBOTO_REGULAR);

		} catch (RuntimeException e) {
			Log.e(TAG, "Font not exist", e);
		}

		TextView actionBarTitleTextView = new TextView(this);
		// The height comes from the theme's actionBarSize, or 0 when that attribute cannot be
		// resolved; the TypedArray is recycled straight after this single read.
		TypedArray actionBarSize = obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				actionBarSize.getDimensionPixelSize(0, 0));
		actionBarSize.recycle();

		actionBarTitleTextView.setLayoutParams(lp);
		actionBarTitleTextView.setGravity(Gravity.LEFT
				| Gravity.CENTER_VERTICAL);
		actionBarTitleTextView.setText(title);
		actionBarTitleTextView.setTypeface(font);
		actionBarTitleTextView.setIncludeFontPadding(false);
		actionBarTitleTextView.setEllipsize(TextUtils.TruncateAt.END);
		actionBarTitleTextView.setSingleLine();
		return actionBarTitleTextView;
	}
}
