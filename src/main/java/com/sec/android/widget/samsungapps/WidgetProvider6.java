/*
 * Widget receiver that hands every broadcast to the parent WidgetProvider, adding the fixed value
 * 6 as a third argument.
 */
package com.sec.android.widget.samsungapps;

import android.content.Context;
import android.content.Intent;

public class WidgetProvider6 extends WidgetProvider{

	@Override
	public void onReceive(Context _context, Intent _intent) {
		super.onReceive(_context, _intent, 6);
	}

}
