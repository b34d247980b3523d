/*
 * Shows a confirmation dialog on behalf of one widget instance and reports agreement back to that
 * widget's provider. onCreate reads the widget size and app-widget id from the launching intent,
 * then builds the dialog with content from getContent, which also stores the do-not-show checkbox
 * that the OK listener later reads. OK optionally saves the do-not-show preference, broadcasts
 * WidgetProvider.ACTION_3G_AGREE carrying the instance id to the provider class picked by
 * getComponentName, and finishes. Cancel and Back only finish, with no broadcast.
 */
package com.sec.android.widget.samsungapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.sec.android.widget.samsungapps.data.WidgetData;
import com.sec.android.widget.samsungapps.utils.WidgetUtils;

public class MobileAgreeActivity extends Activity {

    public static final String EXTRA_WIDGET_DONT_SHOW = "dont_show";
    private int mCurWidgetSize = WidgetData.INVALID_WIDGET_SIZE;
    /**
     * Stays 0 when the intent carries no extras or no app-widget id, and is sent as-is in the
     * agree broadcast.
     */
    private int mInstanceId = 0;

    private CheckBox m3gDontShowCheckBox = null;

    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            finish();
        }
    };

    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // The checkbox is assigned by getContent while the dialog is built in onCreate, so it
            // exists before this button can be pressed.
            if (m3gDontShowCheckBox.isChecked()) {
                // Only a checked box writes the preference; leaving it unchecked never resets an
                // earlier true value.
                WidgetUtils.savePreference3gPopupDontShow(getApplicationContext(), true);
            }
            Intent mobileAgreeIntent = new Intent(WidgetProvider.ACTION_3G_AGREE);
            mobileAgreeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mInstanceId);
            // An explicit component means only the provider class for this widget size receives
            // the agreement.
            mobileAgreeIntent.setComponent(getComponentName(mCurWidgetSize));
            sendBroadcast(mobileAgreeIntent);
            finish();
        }
    };

    DialogInterface.OnCancelListener backListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialogInterface) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A blank view gives the activity no visible content of its own, so only the dialog
        // appears.
        setContentView(new View(this));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mCurWidgetSize = extras.getInt("WidgetSize");
            mInstanceId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        }

        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(getResources().getString(android.R.string.dialog_alert_title))
                .setView(getContent())
                .setPositiveButton(getResources().getString(android.R.string.ok), okListener)
                .setNegativeButton(getResources().getString(android.R.string.cancel), cancelListener)
                .setOnCancelListener(backListener)
                .show();

    }

    private View getContent() {
        View view = View.inflate(this, R.layout.mobile_agree_layout, null);
        m3gDontShowCheckBox = (CheckBox)view.findViewById(R.id.chkDoNotShow);
        m3gDontShowCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });

        return view;
    }

    private ComponentName getComponentName(int currentWidgetSize) {
        // Sizes 1, 2 and 6 map to their own providers; any other value, including the default 10
        // or a missing extra read as 0, goes to WidgetProvider4.
        ComponentName componentName = null;
        if (currentWidgetSize == WidgetData.WIDGET_SIZE_4X2) {
            componentName = new ComponentName(this.getApplicationContext(),
                    WidgetProvider2.class);
        } else if (currentWidgetSize == 1 || currentWidgetSize == 6) {
            componentName = new ComponentName(this.getApplicationContext(),
                    WidgetUtils.getWidgetClass(currentWidgetSize));
        } else {
            componentName = new ComponentName(this.getApplicationContext(),
                    WidgetProvider4.class);
        }
        return componentName;
    }
}
