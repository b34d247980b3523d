/*
 * Refreshes the 4x2 widget's installed-app data when a package is added or removed. It does
 * nothing until the shared preference flag "loadCacheFirst" is set. The widget's WidgetData must
 * also be idle or idle-loading, and add/remove broadcasts that belong to a package update are
 * ignored. Preferences and widget data are looked up on each broadcast rather than passed in.
 */
package com.sec.android.widget.samsungapps;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.sec.android.widget.samsungapps.data.WidgetData;
import com.sec.android.widget.samsungapps.data.WidgetDataManager;
import com.sec.android.widget.samsungapps.utils.WidgetUtils;

public class PackageChangeReceiver extends BroadcastReceiver {

    public static final String ACTION_PACKAGE_ADDED = "android.intent.action.PACKAGE_ADDED";
    public static final String ACTION_PACKAGE_REMOVED = "android.intent.action.PACKAGE_REMOVED";
    public static final String ACTION_PACKAGE_REPLACED = "android.intent.action.PACKAGE_REPLACED";

    /**
     * Package name of WidgetProvider, used here as the name of the shared preferences file that
     * holds "loadCacheFirst".
     */
    public static final String PNAME = WidgetProvider.class.getPackage().getName()
            .toString();

    private SharedPreferences mPrefs = null;
    private boolean mIsLoadCacheFirst = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver instance may see several broadcasts, so the preferences handle is fetched
        // only on the first one.
        if (mPrefs == null) {
            mPrefs = context.getSharedPreferences(PNAME, Context.MODE_PRIVATE);
        }
        // without a loaded cache there is no app list to refresh yet
        mIsLoadCacheFirst = mPrefs.getBoolean("loadCacheFirst", false);

        // When the flag is false, the broadcast is logged and dropped before the intent is read at
        // all.
        if (mIsLoadCacheFirst == false) {
            Log.d("PacakageChanageReceiver",
                    "PacakageChanageReceiver is loaded but not worked");
            return;
        }

        Uri data = intent.getData();
        String action = intent.getAction();
        Log.d("PacakageChanageReceiver", "Action: " + intent.getAction());
        Log.d("PacakageChanageReceiver", "The DATA: " + data);

        WidgetDataManager widgetDataManager = WidgetDataManager
                .getInstance(context);

        // Only the 4x2 data set is examined and updated here, whatever widget sizes exist.
        WidgetData widgetData = widgetDataManager
                .getWidgetData(WidgetData.WIDGET_SIZE_4X2);

        // EXTRA_REPLACING is true when the add or remove is part of an update; the false default
        // means a missing extra is treated as a plain install or uninstall.
        boolean replacing = intent.getBooleanExtra(
                Intent.EXTRA_REPLACING, false);

        // Only the idle and idle-loading states react; REPLACED actions never pass this test even
        // though a constant exists for them.
        if ((widgetData.getWidgetState() == WidgetData.WIDGET_STATE_IDLE || widgetData
                .getWidgetState() == WidgetData.WIDGET_STATE_IDLE_LOADING)

                && (ACTION_PACKAGE_ADDED.equals(action) || ACTION_PACKAGE_REMOVED
                .equals(action))) {

            if (!replacing) {
                // The data URI looks like "package:com.example.app", so the substring after the
                // first colon gives "com.example.app".
                Log.d("PacakageChanageReceiver",
                        "Parsed package name : "
                                + data.toString().substring(
                                data.toString().indexOf(":") + 1));

                // Rebuilds the installed-app information held in the shared WidgetData.
                widgetData.updateInstalledApp();

                AppWidgetManager appwm = AppWidgetManager
                        .getInstance(context);
                ComponentName thisWidget = new ComponentName(
                        context,
                        WidgetUtils
                                .getWidgetClass(WidgetData.WIDGET_SIZE_4X2));
                // Fetches the ids of every placed widget of the 4x2 provider class.
                int[] appWidgetIds = appwm.getAppWidgetIds(thisWidget);

            }
        }
    }
}
