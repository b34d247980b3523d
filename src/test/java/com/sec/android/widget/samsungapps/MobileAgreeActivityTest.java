/*
 * Drives the mobile-data consent dialog that stands between a tap-to-start on a mobile network and
 * the first load. open builds MobileAgreeActivity through its full setup and returns the dialog it
 * showed. forWidget builds the intent with the size and widget-id extras the activity uses to
 * address its reply. OK sends ACTION_3G_AGREE to the provider of that size, the checkbox saves the
 * do-not-show preference, and once that preference is set the tap loads without asking.
 */
package com.sec.android.widget.samsungapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sec.android.widget.samsungapps.data.WidgetData;
import com.sec.android.widget.samsungapps.utils.WidgetUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MobileAgreeActivityTest {

    private static AlertDialog open(Intent _intent) {
        Robolectric.buildActivity(MobileAgreeActivity.class, _intent).setup();
        // The activity shows an AlertDialog, so the latest dialog Robolectric recorded is the one
        // it just opened.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static Intent forWidget(WidgetRun _run, int _size, int _id) {
        return new Intent(_run.app, MobileAgreeActivity.class).putExtra("WidgetSize", _size)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _id);
    }

    @Test
    public void onMobileDataTapToStartAsksAndOkWithDoNotShowAgainLoadsThatWidget() throws Exception {
        WidgetRun run = new WidgetRun();
        run.network("MOBILE");
        run.account();
        run.place(WidgetProvider2.class, 4);
        run.tap(4, R.id.start_load_web_widget_button);
        // On a mobile network without the saved preference, the tap starts this activity instead
        // of loading.
        Intent asked = run.startedActivity();
        assertEquals(MobileAgreeActivity.class.getName(), asked.getComponent().getClassName());

        AlertDialog dialog = open(asked);
        assertEquals("Connecting to mobile networks may incur additional charges.",
                ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.chkDoNotShow)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so the agree broadcast has been sent before it is checked.
        run.idle();
        Intent agree = run.lastBroadcast();
        assertEquals(WidgetProvider.ACTION_3G_AGREE, agree.getAction());
        assertEquals(WidgetProvider2.class.getName(), agree.getComponent().getClassName());
        assertEquals(4, agree.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // The ticked box is what saved the preference; in the second test, OK alone leaves it
        // false.
        assertTrue(WidgetUtils.getPreference3gPopupDontShow(run.app));

        run.awaitLoad();
        assertTrue(run.data(2).isWidgetState(WidgetData.WIDGET_STATE_IDLE));
        assertEquals(View.VISIBLE, run.view(4).findViewById(R.id.refresh_button).getVisibility());
    }

    @Test
    public void okAloneAgreesOnceAndCancelOrBackSendNothing() throws Exception {
        WidgetRun run = new WidgetRun();
        run.place(WidgetProvider6.class, 9);
        open(forWidget(run, 6, 9)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
        assertEquals(WidgetProvider6.class.getName(), run.lastBroadcast().getComponent().getClassName());
        // The box was left unticked, so OK agrees for this tap only and the preference stays
        // unset.
        assertFalse(WidgetUtils.getPreference3gPopupDontShow(run.app));

        int sent = shadowOf(run.app).getBroadcastIntents().size();
        open(forWidget(run, 2, 4)).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run.idle();
        open(forWidget(run, 2, 4)).cancel();
        run.idle();
        // Neither Cancel nor a back-cancel adds a broadcast, so the count taken before them is
        // unchanged.
        assertEquals(sent, shadowOf(run.app).getBroadcastIntents().size());
    }

    @Test
    public void onceDoNotShowAgainIsSavedTapToStartOnMobileDataLoadsAtOnce() throws Exception {
        WidgetRun run = new WidgetRun();
        WidgetUtils.savePreference3gPopupDontShow(run.app, true);
        run.network("MOBILE");
        run.account();
        run.place(WidgetProvider4.class, 7);
        run.tap(7, R.id.start_load_web_widget_button);
        // No consent activity is started: the saved preference skips the dialog and the load
        // begins at once.
        assertNull(run.startedActivity());
        run.awaitLoad();
        assertTrue(run.data(4).isWidgetState(WidgetData.WIDGET_STATE_IDLE));
    }
}
