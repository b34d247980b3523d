/*
 * Passes each broadcast with a non-null context and intent to the base provider as widget size 1.
 */
package com.sec.android.widget.samsungapps;

import android.content.Context;
import android.content.Intent;

public class WidgetProvider1 extends WidgetProvider{
	@Override
	public void onReceive(Context _context, Intent _intent) {
		if (_context == null || _intent == null) return;
		super.onReceive(_context, _intent, 1);
	}
}
