package com.sec.android.widget.samsungapps;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The launcher's side of partial updates, which Robolectric's widget manager leaves out: as a
 * launcher does, it applies the partial views again on the widget's views that it shows.
 */
@Implements(AppWidgetManager.class)
public class LauncherAppWidgetManager extends ShadowAppWidgetManager {

    /**
     * The single id goes through the array form, so both entry points reapply.
     */
    @Implementation
    protected void partiallyUpdateAppWidget(int _appWidgetId, RemoteViews _views) {
        partiallyUpdateAppWidget(new int[] {_appWidgetId}, _views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] _appWidgetIds, RemoteViews _views) {
        for (int id : _appWidgetIds) {
            // reapply changes the view the shadow already shows for the id. A partial update only
            // alters what an earlier full update drew.
            _views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
        }
    }
}
