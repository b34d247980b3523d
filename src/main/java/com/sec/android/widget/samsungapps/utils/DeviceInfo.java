/*
 * Collects device and network attributes into public static fields that OpenApiHelper's request
 * builders read. The private constructor, reached once through getInstance(Context), fills them:
 * protocol version, platform key type, model name, mcc/mnc, sales code, SDK level, language, an
 * installed package's version, and a device identifier. It then reapplies the country-search reply
 * saved in shared preferences. saveCountrySearchEx parses a reply like that into
 * OpenApiHelper.OPEN_API_URL and the boolean flags, and takes the mcc from it only when the device
 * has none. Because these fields are static, every class in the process sees the values set by the
 * first construction.
 */
package com.sec.android.widget.samsungapps.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.sec.android.widget.samsungapps.WidgetProvider;
import com.sec.android.widget.samsungapps.netbase.OpenApiHelper;
import com.sec.android.widget.samsungapps.xml.CountrySearchExSAXHandler;

import java.io.StringReader;
import java.util.Locale;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class DeviceInfo {
	private static String TAG = DeviceInfo.class.getSimpleName();
	
	/** singleton pattern */
	private static DeviceInfo gInstance = null;

	public static String gOdcOpenApiVersion = "";
	public static String gAndroidPlatformKeyVersion = "";		// 1:old firmware type, 3:new firmware type
	public static String gSdkVersion = "";
	public static String gMccMnc = "";
	public static String gMcc = "";
	public static String gMnc = "";
	public static String gModel = "";
	public static String gSalesCode = "";

	public static String gUseAppFilter = "";
	public static String gLanguage = "";

	public static String gSamsungAppsVersionName = "";
	public static String gImei = "";
	public static String gSerial = "";

	/** country url unit addition (contentsSearchEx) */
	public static boolean currencyUnitDivision = false;
	public static boolean currencyUnitPrecedes = false;
	public static boolean currencyUnitHasPenny = false;
	
	/**
	 * Set by saveCountrySearchEx: true only when the reply's field equals "1".
	 */
	public static boolean gFreeStoreClsf = false;
	public static boolean gWebWidgetClsf = false;
	
	public static final String KEY_ODC_OPEN_API_VERSION = "version";
	public static final String KEY_ANDROID_PLATFORM_KEY_VERSION = "version2";		// 1:old firmware type, 3:new firmware type
	public static final String KEY_ANDROID_SDK_VERSION = "openApiVersion";
	public static final String KEY_MNC = "mnc";
	public static final String KEY_MCC = "mcc";
	public static final String KEY_SALES_CODE = "csc";
	public static final String KEY_MODEL_NAME = "deviceModel";	
	
	// for widget
	public static final String KEY_USE_FILTER = "filter";

	// samsung account
	public static final String SAMSUNG_ACCOUNT_TYPE = "com.osp.app.signin";

	// android platform key type
	public static final int PLATFORM_KEY_UNKNOWN = 0;
	public static final int PLATFORM_KEY_OLD = 1;
	public static final int PLATFORM_KEY_NEW = 3;
	
	/**
	 * Name of the preferences file and the keys read from another package's context by
	 * getMccMncFromSamsungApps and getDisclaimerSkipFromSamsungApps.
	 */
	private static final String __SHARED_PREFERENCES_NAME = "SamsungAppsSharedPreferences";
	private static final String __SHARED_PREFERENCES_KEY_SELECTEDMCC = "SelectedMcc";
	private static final String __SHARED_PREFERENCES_KEY_DISCLAIMERSKIP = "DisclaimerSkip";
	
	/**
	 * Used as gImei when no usable identifier can be read.
	 */
	private static final String mDefaultIMEI = "123456789012"; 
	public static final boolean WIDGET_SINGLE_INSTANCE = false; // it means Multi instance widget
	public static final int WIDGET_SINGLE_INSTANCE_ID = 1;
	public static final boolean WIDGET_RENDERER_USE = true;
	
	/** gInstance: singleton pattern */
	public static DeviceInfo getInstance(Context context) {
		// Only the first caller's context is used; later calls return the same object and do not
		// refresh the statics.
		if (gInstance == null) {
			gInstance = new DeviceInfo(context);
		}
		
		return gInstance;
	}

	private DeviceInfo() {
	}

	/** constructor */
	private DeviceInfo(Context _context) {
		Log.d(TAG, "setDeviceInfo()");
		
		gOdcOpenApiVersion = "4.0";
		
		int signedKey = PlatformChecker.getInstance(_context).getType();
		// The checker's type becomes a decimal string, e.g. 3 becomes "3", and is sent as the
		// version2 attribute.
		gAndroidPlatformKeyVersion = Integer.toString(signedKey);
		
        // Filled only when empty, so a model that is already set is kept.
        if (gModel == null || ("").equals(gModel)) {
	        gModel = Build.MODEL;

	        // The length check ensures substring(0, 8) has eight characters to read. Example:
	        // "SAMSUNG-AB123" becomes "AB123".
	        if (gModel.length() > 7) {
	        	if (gModel.substring(0, 8).equals("SAMSUNG-")) {
	        		gModel = gModel.substring(8, gModel.length());
	        	}
	        }
		}
		
        // mcc selected in Samsung Apps
    	int mcc = getMccMncFromSamsungApps(_context);
    	// A non-zero mcc stored by the other package overrides the SIM, and mnc is then set to
    	// "00".
    	if (mcc != 0) {
    		gMcc = String.valueOf(mcc);
    		gMnc = "00";
    	}
        // normal case mmc mnc
		if (gMcc.equals("") && gMnc.equals("")) {
	        TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
	        if (tm != null) {
	        	gMccMnc = tm.getSimOperator();
	        	// Example: "12345" gives mcc "123" and mnc "45", while "123" gives mnc "00".
	        	// Anything shorter than three characters leaves both empty.
	        	if (gMccMnc != null && gMccMnc.length() >= 3) {
		        	if (gMccMnc.length() == 3){
		        		gMcc = gMccMnc;
		        		gMnc = "00";
		        	} else {
		        		gMcc = gMccMnc.substring(0, 3);
		        		gMnc = gMccMnc.substring(3, gMccMnc.length());
		        	}
	        	}		
			}
        } 

		if (gSalesCode == null || ("").equals(gSalesCode)) {
			// Reads the system property, defaulting to an empty string when it is absent.
			gSalesCode = WidgetUtils.getSystemProperties(_context,"ro.csc.sales_code","");
			Log.e("widgetdev", "csc = " +gSalesCode);
		}
		
		// Example: API level 19 gives "19", which is sent as openApiVersion.
		gSdkVersion = Integer.toString(android.os.Build.VERSION.SDK_INT);
		
		gUseAppFilter = "1";
		
		Locale locale = _context.getResources().getConfiguration().locale;
		if (locale != null) {
			gLanguage =  locale.getLanguage();
		}
		// If the package is missing, the exception is caught and the version name stays empty.
		try {
			PackageInfo pkgInfo = _context.getPackageManager().getPackageInfo("com.sec.android.app.samsungapps", 0);
			gSamsungAppsVersionName = pkgInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        gImei = getIMEI(_context);
		// Runs after mcc and mnc are set, so saveCountrySearchEx's no-mcc check sees the device's
		// own values; an empty cache is skipped.
		saveCountrySearchEx(loadCountrySearchExCache(_context));
	}

	public String loadCountrySearchExCache(Context _context) {
		// read data in SharedPreference
		SharedPreferences prefs = _context.getSharedPreferences(WidgetProvider.PNAME, Context.MODE_PRIVATE);
		return prefs.getString(OpenApiHelper.OPEN_API_COUNTRY_SEARCH_EX, "");
	}
	
	public static void saveCountrySearchEx(String _countrySearchXmlCache) {

		Boolean withoutMcc = false;

		// Worked out before parsing, so the reply's mcc replaces the device values only when both
		// were empty.
		if (("".equals(DeviceInfo.gMcc)) && ("".equals(DeviceInfo.gMnc))) {
			withoutMcc = true;
		}
		
		try {

			// nothing to parse when there is no cached response
			if (!"".equals(_countrySearchXmlCache)){
				// Any parse failure is caught below. If the parsed list is empty, get(0) throws
				// and the earlier values remain; fields assigned before a failure stay assigned.
				SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// never resolve external entities
				xr.setEntityResolver(new EntityResolver() {
					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				CountrySearchExSAXHandler xmlHandler = new CountrySearchExSAXHandler();
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(_countrySearchXmlCache)));
				OpenApiHelper.OPEN_API_URL = xmlHandler.getParsedList().get(0).getCountryURL();
				// setting freeStoreClsf
				if( xmlHandler.getParsedList().get(0).getFreeStoreClsf().equals("1")){
					gFreeStoreClsf = true;
				}else{
					gFreeStoreClsf = false;
				}
				if( xmlHandler.getParsedList().get(0).getWebWidgetClsf().equals("1")){
					gWebWidgetClsf = true;
				}else{
					gWebWidgetClsf = false;
				}
				/*take mcc from the response when the device has none*/
				if (withoutMcc == true) {
					// mnc is set to "00", as on the other paths where only an mcc is known.
					gMcc = xmlHandler.getParsedList().get(0).getMcc();
					gMnc = "00";
				}
				
				/** country url unit block (contentsSearchEx) */
				// setting for price-unit info
				if( xmlHandler.getParsedList().get(0).getCurrencyUnitDivision().equals("1")){
					currencyUnitDivision = true;
				}else{
					currencyUnitDivision = false;
				}
				
				if( xmlHandler.getParsedList().get(0).getCurrencyUnitPrecedes().equals("1")){
					currencyUnitPrecedes = true;
				}else{
					currencyUnitPrecedes = false;
				}
				
				if( xmlHandler.getParsedList().get(0).getCurrencyUnitHasPenny().equals("1")){
					currencyUnitHasPenny = true;
				}else{
					currencyUnitHasPenny = false;
				}
				/** country url unit block (contentsSearchEx) */
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "failed to fetch country url from server" + e.getMessage());
		}
	}

	/**
	 * A device without telephony gets Build.SERIAL, and other phone types get getDeviceId. A
	 * missing TelephonyManager, a null or blank result, or a caught exception all end in
	 * mDefaultIMEI.
	 */
	private String getIMEI(Context _context) {
    	String imei = "";
    	TelephonyManager telMgr = (TelephonyManager)_context.getSystemService(Context.TELEPHONY_SERVICE);
    	if (telMgr == null) {
    		imei = mDefaultIMEI;
    	} else {
			try
			{
				switch( telMgr.getPhoneType() )
				{
				case TelephonyManager.PHONE_TYPE_NONE:
					imei = Build.SERIAL;
					break;
				case TelephonyManager.PHONE_TYPE_GSM:
					imei = telMgr.getDeviceId();
					if(imei != null)
						imei = telMgr.getDeviceId();
					break;
					
				case TelephonyManager.PHONE_TYPE_CDMA:
					imei = telMgr.getDeviceId();
					break;
				default:
					imei = telMgr.getDeviceId();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Also handles an exception thrown before assignment, which leaves imei as the empty
			// string.
			if ((imei == null) || ((imei != null) && ("".equals(imei.trim())))) {
				imei = mDefaultIMEI;
			}
    	}
    	return imei;
    }
	
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	private int getMccMncFromSamsungApps(Context context) {
    	int mcc = 0;
		try {    		
    		SharedPreferences prefs = context.createPackageContext("com.sec.android.app.samsungapps",0).getSharedPreferences(__SHARED_PREFERENCES_NAME, Context.MODE_WORLD_READABLE);
    		mcc = prefs.getInt(__SHARED_PREFERENCES_KEY_SELECTEDMCC, 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return mcc;
	}
	
	@SuppressLint("WorldReadableFiles")
	@SuppressWarnings("deprecation")
	public static boolean getDisclaimerSkipFromSamsungApps(Context _context){
    	boolean result = true;
		try {    		
    		SharedPreferences prefs = _context.createPackageContext("com.sec.android.app.samsungapps",0).getSharedPreferences(__SHARED_PREFERENCES_NAME, Context.MODE_WORLD_READABLE);
    		if("1".equals(prefs.getString(__SHARED_PREFERENCES_KEY_DISCLAIMERSKIP, "0")))
    			return result;
    		else
    			result = false;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			result = false;
		}
    	return result;
	}
}
