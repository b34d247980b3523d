/*
 * Opens WidgetSettingsActivity and checks its category list: the bundled names and the default
 * choice, what choosing an entry saves and broadcasts, and names stored in
 * SettingPreferenceManager taking the bundled ones' place.
 */
package com.sec.android.widget.samsungapps.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.widget.TextView;

import com.sec.android.widget.samsungapps.WidgetProvider;
import com.sec.android.widget.samsungapps.WidgetProvider2;
import com.sec.android.widget.samsungapps.WidgetRun;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetSettingsTest {

    /**
     * The seven bundled category names, in list order.
     */
    private static final String[] BUNDLED = {"Entertainment", "Games", "Education", "Lifestyle", "Social", "Music", "Video"};

    private static ListPreference categories(WidgetSettingsActivity _activity) {
        PreferenceFragment fragment = (PreferenceFragment) _activity.getFragmentManager()
                .findFragmentById(android.R.id.content);
        // The list is looked up by its key in the fragment placed at the content root.
        return (ListPreference) fragment.findPreference("widget_category");
    }

    @Test
    public void theScreenListsTheBundledCategoriesAndSavesAChoice() throws Exception {
        WidgetRun run = new WidgetRun();
        WidgetSettingsActivity activity = Robolectric.buildActivity(WidgetSettingsActivity.class).setup().get();
        assertEquals("Settings", ((TextView) activity.getActionBar().getCustomView()).getText().toString());
        ListPreference categories = categories(activity);
        assertArrayEquals(BUNDLED, categories.getEntries());
        // The default value shows as "Games", the second entry.
        assertEquals("0000000328", categories.getValue());
        assertEquals("Games", categories.getSummary());

        // what the list dialog does when an entry is chosen
        if (categories.getOnPreferenceChangeListener().onPreferenceChange(categories, "0000003640")) {
            // Stored only when the listener returned true, the same order ListPreference itself
            // keeps.
            categories.setValue("0000003640");
        }
        assertEquals("0000003640", SettingPreferenceManager.getInstance(run.app).getWidgetCategory());
        // The choice is saved through SettingPreferenceManager, together with the entry's name.
        assertEquals("Lifestyle", SettingPreferenceManager.getInstance(run.app).getWidgetCategoryName());
        assertEquals("Lifestyle", categories.getSummary());
        List<Intent> sent = shadowOf(run.app).getBroadcastIntents();
        Intent finished = sent.get(sent.size() - 1);
        // The last broadcast announces that settings finished and is addressed by component to
        // WidgetProvider2.
        assertEquals(WidgetProvider.ACTION_SETTINGS_FINISHED, finished.getAction());
        assertEquals(WidgetProvider2.class.getName(), finished.getComponent().getClassName());
    }

    @Test
    public void namesStoredByThePreferenceManagerReplaceTheBundledOnes() throws Exception {
        WidgetRun run = new WidgetRun();
        String[] stored = {"Fun", "Play", "Learn", "Live", "Friends", "Songs", "Films"};
        // Stored before the activity is built, so the screen reads them when it is created.
        SettingPreferenceManager.getInstance(run.app).setWidgetCategories(stored);
        ListPreference categories = categories(Robolectric.buildActivity(WidgetSettingsActivity.class).setup().get());
        assertArrayEquals(stored, categories.getEntries());
        // The default value keeps its position, the second, so the summary becomes the second
        // stored name.
        assertEquals("Play", categories.getSummary());
    }
}
