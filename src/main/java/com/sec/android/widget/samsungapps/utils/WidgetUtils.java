/*
 * Static helpers for the widget: date and time text, network state, a stored "don't show" flag,
 * launching market, web and app intents, building and splitting bitmaps, per-key log throttling,
 * reading system properties through reflection, account lookup, and mapping a widget size to its
 * provider class. The methods are independent of one another. The only shared state is the
 * throttle map, which each isLogDelayPrintLog call reads and updates. The launch helpers report
 * success as a boolean instead of throwing, in some cases after showing a toast.
 */
package com.sec.android.widget.samsungapps.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import com.sec.android.widget.samsungapps.WidgetProvider;
import com.sec.android.widget.samsungapps.WidgetProvider1;
import com.sec.android.widget.samsungapps.WidgetProvider2;
import com.sec.android.widget.samsungapps.WidgetProvider4;
import com.sec.android.widget.samsungapps.WidgetProvider6;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class WidgetUtils {

	
	/**
	 * Result of isConnected; the WIFI and MOBILE names are matched against NetworkInfo type names.
	 */
	public enum NetState {
		MOBILE, WIFI, NOT_AVAILABLE
	}
	
	public static String getCurDateString(Context context, Calendar _calendar) {
		// Both parts describe the current moment: a short date with the year removed, then the
		// time in the user's 12- or 24-hour format.
		return getShortDateWithoutYears() + " " + getShortTime(context);
	}
	
    private static String getShortDateWithoutYears() {
        SimpleDateFormat sdf = (SimpleDateFormat)SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        // The regex drops the year letters together with the non-letter text around them, e.g.
        // "M/d/yy" becomes "M/d" and "dd.MM.yyyy" becomes "dd.MM".
        sdf.applyPattern(sdf.toPattern().replaceAll("[^\\p{Alpha}]*y+[^\\p{Alpha}]*", ""));
        return sdf.format(new Date());
    }

	private static String getShortTime(Context context) {
	    DateFormat timeformat = android.text.format.DateFormat.getTimeFormat(context);
	    return timeformat.format(new Date());
	}

	public static NetState isConnected(Context _context) {
		ConnectivityManager manager = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] networkInfo = manager.getAllNetworkInfo();

		// Entries are checked in the order the system returns them, and the first connected WIFI
		// or MOBILE entry decides the result, so when both are connected the earlier entry wins.
		for (NetworkInfo ni : networkInfo) {
			if (ni.getTypeName().equalsIgnoreCase(NetState.WIFI.name()) && ni.isConnected()) {
				return NetState.WIFI;
			} else if (ni.getTypeName().equalsIgnoreCase(NetState.MOBILE.name()) && ni.isConnected()) {
				return NetState.MOBILE;
			}
		}
		return NetState.NOT_AVAILABLE;
	}
	
	public static void savePreference3gPopupDontShow(Context _context, Boolean _isDontShow) {
		// The same file and key are read back by getPreference3gPopupDontShow, which defaults to
		// false.
		SharedPreferences.Editor edit = _context.getSharedPreferences(WidgetProvider.PNAME, Context.MODE_PRIVATE).edit();
		// A null _isDontShow throws NullPointerException when unboxed; commit writes synchronously
		// before returning.
		edit.putBoolean("dont_show", _isDontShow);
		edit.commit();
	}
	
	public static boolean getPreference3gPopupDontShow(Context _context) {
		return _context.getSharedPreferences(WidgetProvider.PNAME, Context.MODE_PRIVATE).getBoolean("dont_show", false);
	}

	public static boolean goMarket(Context _context, String _url) {
	    return goMarket(_context, _url, null);
	}
    public static boolean goMarket(Context _context, String _url, String _bannerTitle) {
		// No action is set, so resolution depends on the data URI. A missing handler raises
		// ActivityNotFoundException, which becomes a toast and false.
		Intent intent = new Intent();
  		intent.setData(Uri.parse(_url));
        if(_bannerTitle != null) {
            intent.putExtra("categoryTitle", _bannerTitle);
        }
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        // NEW_TASK lets startActivity work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			_context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			// The scheme is the text before "://", or the whole URL when it has none.
			Toast.makeText(_context, "You've not installed: " + _url.split("://")[0], Toast.LENGTH_LONG).show();
		}
		return false;
	}

	public static boolean goOutLink(Context _context, String _url) {
		// Unlike goMarket, this uses ACTION_VIEW and catches every exception, printing it instead
		// of showing a toast.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		intent.setData(Uri.parse(_url));
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			_context.startActivity(intent);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static boolean goExternalApps(Context _context, String _appUrl) {
		try {
			PackageManager pkgmanager = _context.getPackageManager();
            // _appUrl is used as a package name; any exception while looking up or starting the
            // intent shows a toast and returns false.
            Intent intent = pkgmanager.getLaunchIntentForPackage(_appUrl);
			_context.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(_context, "Error with open " + _appUrl, Toast.LENGTH_LONG).show();
			return false;
		}

		return true;
	}
	
	public static Bitmap createBitmap(Picture _picture) {
		if(_picture == null) return null;
		Bitmap bitmap = Bitmap.createBitmap(_picture.getWidth(), _picture.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas contentCanvas = new Canvas(bitmap);
		// drawPicture scales the picture to fit dst, which stops one pixel short of the bitmap's
		// right and bottom edges.
		Rect dst = new Rect(0, 0, _picture.getWidth() - 1, _picture.getHeight() - 1);
		contentCanvas.drawPicture(_picture, dst);
		return bitmap;
	}

	/**
	 * Splits a bitmap top to bottom into one or two full-width slices. The last slice holds
	 * whatever is left when it is shorter than the slice height.
	 */
	public static Bitmap[] separateBitmap(Bitmap orgBitmap, int _separateWidth, int _separateHeight) {
        int orgWidth = orgBitmap.getWidth();
        int orgHeight = orgBitmap.getHeight();
        int tmpHeight = _separateHeight;
        int restHeight = orgHeight;
        int count = 0;
        
        try {
            // Scale the slice height when the source is wider than the target width
            if(orgWidth > _separateWidth)
            {
                // The slice height grows with the width ratio: a 1000-wide source, target width
                // 500 and height 300 give ratio 2 and tmpHeight 600.
                float changeRatio = (float) orgWidth / _separateWidth;
                tmpHeight = (int)(tmpHeight * changeRatio);
            }

            // The count and the remainder check both use the scaled height.
            count = orgHeight / tmpHeight;
            // A source shorter than one slice still gets one slice; e.g. height 400 against 600
            // gives count 0, raised to 1, and a single 400-row slice.
            if(count > 0)
            {
                if(orgHeight % tmpHeight > 0)
                    count += 1;
            }
            else
                count = 1;

            // With tmpHeight 600 and orgHeight 1500, count is 3 before this cap, and the two
            // slices cover rows 0..599 and 600..1199 only.
            if(count > 2)
                count = 2;
            
            Bitmap[] breakingBitmaps = new Bitmap[count];
            int h = 0;
            restHeight = orgHeight;
            for(int i = 0; breakingBitmaps.length > i; i++)
            {
                // The slice that reaches the bottom of the source is the last entry.
                if(restHeight <= tmpHeight){
                    breakingBitmaps[i] = Bitmap.createBitmap(orgBitmap, 0, h, orgBitmap.getWidth(), restHeight);
                    break;
                }
                    
                breakingBitmaps[i] = Bitmap.createBitmap(orgBitmap, 0, h, orgBitmap.getWidth(), tmpHeight);
                h += (tmpHeight);
                restHeight = restHeight - tmpHeight;
            }
            return breakingBitmaps;
        }catch (Exception e)
        {
            e.printStackTrace();
            // Failures such as a zero slice height (integer division by zero) return null instead
            // of a partial array.
            return null;
        }
	}

	/* Log related methods */
	static HashMap<String, Long> gLogTimeMap = new HashMap<String, Long>();
	static int INTERVAL = 1000; // ms
	static int MAX_LOG = 100;
	/**
	 * Returns true the first time a key is seen, and afterwards only when more than INTERVAL ms
	 * have passed since the last true for that key. A false result does not reset the window, e.g.
	 * calls at 0, 500 and 1200 ms give true, false, true.
	 */
	public static boolean isLogDelayPrintLog(String _key) {
		// Clear all once the map grows past MAX_LOG.
		try{
			// Once the map holds more than MAX_LOG keys it is emptied, so every key starts over
			// and its next call returns true.
			if(gLogTimeMap.size() > MAX_LOG)
				gLogTimeMap.clear();
	
			if(!gLogTimeMap.containsKey(_key)) {
				gLogTimeMap.put(_key, System.currentTimeMillis());
				return true;
			} else {
				long beforeTime = gLogTimeMap.get(_key).longValue();
				if(System.currentTimeMillis() - beforeTime > INTERVAL) {
					gLogTimeMap.put(_key, System.currentTimeMillis());
					return true;
				} else {
					return false;
				}
			}
		}catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Reads android.os.SystemProperties.get(key, def) through reflection. Any failure, such as the
	 * class or method not being found, returns _def.
	 */
	static String getSystemProperties(Context _context,String _key,String _def) {

    	String ret;
		try {
			Class<?> SystemProperties = _context.getClassLoader().loadClass("android.os.SystemProperties");

			//Parameters Types
			@SuppressWarnings("rawtypes")
			Class[] paramTypes= { String.class, String.class };
			Method get = SystemProperties.getMethod("get", paramTypes);

			//Parameters
			Object[] params = { new String(_key), new String(_def) };
			// get is static, so invoke ignores the receiver argument.
			ret = (String) get.invoke(SystemProperties, params);
		} catch (IllegalArgumentException iAE) {
			ret = _def;
		} catch (Exception e) {
			ret = _def;
		}

		return ret;
    }

public static boolean isHaveSamsungAccount(Context _context) {

    // True when AccountManager returns at least one account of the account type constant in
    // DeviceInfo.
    Account[] samsungAccnts = AccountManager.get(_context).getAccountsByType(DeviceInfo.SAMSUNG_ACCOUNT_TYPE);
    if(samsungAccnts != null && samsungAccnts.length > 0 ) {
        return true;
    }

    return false;
}
    
public static String getSamsungAccount(Context _context) {
    String emailID = null;

    Account[] samsungAccnts = AccountManager.get(_context).getAccountsByType(DeviceInfo.SAMSUNG_ACCOUNT_TYPE);
    // The name of the first account of that type is returned, or null when there is none.
    if(samsungAccnts.length > 0)
        emailID = samsungAccnts[0].name;

    return emailID;
}

	/**
	 * Sizes 1, 2, 4 and 6 are mapped. Any other size gives null.
	 */
	public static Class<?> getWidgetClass(int _widgetSize) {
		switch (_widgetSize) {
		case 1:
			return WidgetProvider1.class;

		case 2:
			return WidgetProvider2.class;

		case 4:
			return WidgetProvider4.class;

		case 6:
			return WidgetProvider6.class;
		}

		return null;
	}

}
