/*
 * Widget provider that forwards every received broadcast to WidgetProvider's three-argument
 * onReceive with the value 2.
 */
package com.sec.android.widget.samsungapps;

import android.content.Context;
import android.content.Intent;

public class WidgetProvider2 extends WidgetProvider {

    @Override
    public void onReceive(Context _context, Intent _intent) {
        super.onReceive(_context, _intent, 2);
    }
}
