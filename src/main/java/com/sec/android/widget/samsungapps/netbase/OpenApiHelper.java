/*
 * Builds XML request bodies for a remote open API and runs the country lookup that sets where
 * later requests go. Each builder joins fixed protocol attributes with the public static fields of
 * DeviceInfo, so DeviceInfo.getInstance(Context) has to run first; otherwise those attributes go
 * out as empty strings. doCountrySearchEx chooses one of the two country-search bodies and posts
 * it to OPEN_API_BASE_URL. It passes a non-empty reply to DeviceInfo.saveCountrySearchEx and also
 * stores it in shared preferences, where the DeviceInfo constructor reloads it.
 * ProtocolCachingManager matches cache keys against the request-name fields declared here.
 */
package com.sec.android.widget.samsungapps.netbase;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.sec.android.widget.samsungapps.WidgetProvider;
import com.sec.android.widget.samsungapps.utils.DeviceInfo;

public class OpenApiHelper{
	
	/**
	 * Passed as both timeout arguments of the country-search POST.
	 */
	private static final int DEFAULT_TIME_OUT = 15000;
	
	/**
	 * Only doCountrySearchEx posts to this address here; the other builders return text for
	 * callers to send.
	 */
	public static String OPEN_API_BASE_URL = "http://hub-odc.samsungapps.com/ods.as";
	
	static final String TAG = OpenApiHelper.class.getSimpleName(); 
	/**
	 * Created by the first getInstance call and returned again by every later call.
	 */
	static OpenApiHelper mOpenApiHelper = null;
	
	/**
	 * Stays empty until DeviceInfo.saveCountrySearchEx parses a country-search reply and copies
	 * the first entry's country URL here.
	 */
	public static String OPEN_API_URL = "";
	/**
	 * These names go into the name attribute of the request element.
	 * ProtocolCachingManager.isCachingProtocolData looks for the first three inside cache keys, so
	 * renaming one changes what gets cached.
	 */
	public static String OPEN_API_APP_LIST = "featuredProductList2Notc";
	public static String OPEN_API_BANNER_LIST = "promotionBannerListEx2Notc";
	public static String OPEN_API_TOP_ALL_LIST = "allProductList2Notc";
	/**
	 * Also used as the shared-preferences key for the saved country-search reply, which
	 * DeviceInfo.loadCountrySearchExCache reads back.
	 */
	public static String OPEN_API_COUNTRY_SEARCH_EX = "countrySearchEx";
	public static String OPEN_API_WIDGET_CLICK_LOG = "widgetClickLog";
	
	
	/** singleton pattern */
	public static OpenApiHelper getInstance() {
		if(mOpenApiHelper == null)
			mOpenApiHelper = new OpenApiHelper();
		
		return mOpenApiHelper;
	}
	
	/** Network requests for openapi**/
	public void doCountrySearchEx(Context _context) {

		Boolean withoutMcc = false;

		// Both are empty only when the DeviceInfo constructor found neither a stored selection nor
		// a SIM operator code. If either one is set, the request that carries the mcc is used.
		if (("".equals(DeviceInfo.gMcc)) && ("".equals(DeviceInfo.gMnc))) {

			// There is no mcc & mnc on the device.
			withoutMcc = true;
		}

		String query;

		if (withoutMcc == true) {

			// Without mcc & mnc the country is looked up by GeoIP.
			query = getRequestXMLForGeoIP();

		} else {

			// There are mcc & mnc on the device.
			query = getRequestXMLForCountryUrl();
		}

		// The same limit is used for both timeouts, and the returned NetReturn holds the reply
		// text in mReturnStr.
		NetBaseAsyncTask.NetReturn countrySearchEx = new NetBaseAsyncTask().getHTTPPOSTData(OPEN_API_BASE_URL, query, DEFAULT_TIME_OUT, DEFAULT_TIME_OUT, false);
		Log.d(TAG, "REQUEST : " + query);
		Log.d(TAG, "RESPONSE : " + countrySearchEx.mReturnStr);

		if (countrySearchEx != null){			
			try{
				// An empty or missing reply leaves both the statics and the stored copy as they
				// were, so an earlier good reply is kept.
				if ((countrySearchEx.mReturnStr != null) && (!"".equals(countrySearchEx.mReturnStr))){
					// Parsing right away applies the country URL and flags to this run. The stored
					// copy below lets a later DeviceInfo construction restore them without a
					// network call.
					DeviceInfo.saveCountrySearchEx(countrySearchEx.mReturnStr);
					
					// save data in SharedPreference
					SharedPreferences prefs = _context.getSharedPreferences(WidgetProvider.PNAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString(OPEN_API_COUNTRY_SEARCH_EX, countrySearchEx.mReturnStr);
					// commit writes synchronously and returns a success flag that is not checked.
					editor.commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "failed to fetch country url from server" + e.getMessage());
			}
		}
	}
	
	/**
	 * Request XML for featured apps list.
	 */
	public String getRequestXMLForFeaturedAppList() {
		// Asks for items 1 through 50 with 512x512 images. It is the only builder that sends
		// version2, which is the platform key type, and filter, which DeviceInfo always sets to
		// "1".
		String strQuery = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n" + 
				"<SamsungProtocol  networkType=\"0\""  +                            
				" version2=\"" + DeviceInfo.gAndroidPlatformKeyVersion + "\"" +                     
				" lang=\"" + DeviceInfo.gLanguage + "\""  +                                 
				" openApiVersion=\"" + DeviceInfo.gSdkVersion + "\"" +                     
				" deviceModel=\"" + DeviceInfo.gModel + "\""   +                            
				" mcc=\"" + DeviceInfo.gMcc + "\""  +                                             
				" mnc=\"" + DeviceInfo.gMnc + "\""   +                                              
				" csc=\"" + DeviceInfo.gSalesCode + "\""  +                                               
				" odcVersion=\"" + DeviceInfo.gSamsungAppsVersionName + "\""  +                                       
				" version=\"" + DeviceInfo.gOdcOpenApiVersion + "\"" +    
				" filter=\"" +  DeviceInfo.gUseAppFilter + "\"" + 
				">\n" +
				"<request name=\"" + OPEN_API_APP_LIST + "\" id=\"2235\" numParam=\"5\" transactionId=\"0\">\n" +
				"<param name=\"imgWidth\">512</param>\n" +
				"<param name=\"imgHeight\">512</param>\n" +
				"<param name=\"startNum\">1</param>\n" +
				"<param name=\"endNum\">50</param>\n" +
				"<param name=\"contentType\">all</param>\n" +
				"</request>\n" +
				"</SamsungProtocol>";
		return strQuery;
	}
	
	/**
	 * Request XML for Banner List.
	 */
	public String getRequestXMLForBannerList() {
		// Sends no version2 or filter attributes and asks for 290x143 images; numParam 2 matches
		// the two param elements.
		String strQuery = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n" +
			"<SamsungProtocol odcVersion=\""+ DeviceInfo.gSamsungAppsVersionName + "\" openApiVersion=\"" 
			+ DeviceInfo.gSdkVersion + "\" csc=\"" + DeviceInfo.gSalesCode+"\"" + " mnc=\""+ DeviceInfo.gMnc +"\" mcc=\""+DeviceInfo.gMcc+"\" deviceModel=\""
			+ DeviceInfo.gModel + "\""  + "  networkType=\"0\" lang=\"" + DeviceInfo.gLanguage + "\""
			+ " version=\"" + DeviceInfo.gOdcOpenApiVersion + "\">\n" 
			+ "<request transactionId=\"4\" numParam=\"2\" name=" + "\""+ OPEN_API_BANNER_LIST + "\"" + " id=\"2321\">\n"
			+ "<param name=\"imgWidth\">290</param>\n"
			+ "<param name=\"imgHeight\">143</param>\n" + "</request>\n" + "</SamsungProtocol>";
		Log.e(TAG, strQuery);
		return strQuery;
	}

	/**
	 * Request XML for Top All List.
	 */
	public String getRequestXMLForTopAllList() {
		// Sends only model, language and protocol version, with no mcc, mnc or csc, and asks for
		// items 1 through 2.
		String strQuery = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>\n" +
			"<SamsungProtocol networkType=\"0\""
			+ " deviceModel=\"" + DeviceInfo.gModel + "\""
			+ " lang=\"" + DeviceInfo.gLanguage + "\""
			+ " version=\"" + DeviceInfo.gOdcOpenApiVersion + "\""
			+ " xsi:noNamespaceSchemaLocation=\"SamsungProtocol.xsd\""
			+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">\n"
			+ "<request id=\"2003\" name=\"" + OPEN_API_TOP_ALL_LIST
			+ "\" numParam=\"5\" transactionId=\"0\">\n"
			+ "<param name=\"imgWidth\">512</param>\n"
			+ "<param name=\"imgHeight\">512</param>\n"
			+ "<param name=\"startNum\">1</param>\n"
			+ "<param name=\"endNum\">2</param>\n"
			+ "<param name=\"contentType\">all</param>\n"
			+ "</request>\n"
			+ "</SamsungProtocol>";
		return strQuery;
	}
	
	/**
	 * Request XML for Country URL.
	 */
	public String getRequestXMLForCountryUrl() {
		// The device's mcc goes out as latestCountryCode, which is why doCountrySearchEx uses this
		// form only when an mcc or mnc is known.
		String strQuery = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>" +
			"<SamsungProtocol networkType=\"0\" csc=\"ORA\" deviceModel=\"" + DeviceInfo.gModel + "\"" +
			" lang=\"" + DeviceInfo.gLanguage +"\" version=\"" + DeviceInfo.gOdcOpenApiVersion + "\">" +
			"<request id=\"2300\" name=\"countrySearchEx\" numParam=\"2\" transactionId=\"0\">" +
			"<param name=\"latestCountryCode\">" + DeviceInfo.gMcc + "</param>" +
			"<param name=\"whoAmI\">odc</param>" +
			"</request></SamsungProtocol>";		
		return strQuery;
	}
	
	/**
	 * Request XML to get Country Information By Using GeoIP.
	 */
	public String getRequestXMLForGeoIP() {
		// Differs from getRequestXMLForCountryUrl only by leaving out latestCountryCode, with
		// numParam lowered to 1 to match.
		String strQuery = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>" +
			"<SamsungProtocol networkType=\"0\" csc=\"ORA\" deviceModel=\"" + DeviceInfo.gModel + "\"" +
			" lang=\"" + DeviceInfo.gLanguage +"\" version=\"" + DeviceInfo.gOdcOpenApiVersion + "\">" +
			"<request id=\"2300\" name=\"countrySearchEx\" numParam=\"1\" transactionId=\"0\">" +
			"<param name=\"whoAmI\">odc</param>" +
			"</request></SamsungProtocol>";		
		return strQuery;
	}
	
	/**
	 * Request XML for Widget Click Log List.
	 */
	public String getRequestXMLForWidgetClickLog(String imei, String logList) {
		// imei and logList are placed inside the param elements without escaping, so callers must
		// pass text that is already valid XML content.
		String strQuery = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\" ?>" +
			"<SamsungProtocol networkType=\"0\" csc=\"JED\" mcc=\"" + DeviceInfo.gMcc + "\"" + 
			" mnc=\"" + DeviceInfo.gMnc + "\" deviceModel=\"" + DeviceInfo.gModel + "\"" +
			" lang=\"" + DeviceInfo.gLanguage + "\" openApiVersion=\"" + DeviceInfo.gSdkVersion + "\""+
			" odcVersion=\"" + DeviceInfo.gSamsungAppsVersionName + "\" version=\"" + DeviceInfo.gOdcOpenApiVersion + "\">" +
			"<request id=\"2903\" name=\"widgetClickLog\" numParam=\"2\" transactionId=\"0\">" +
			"<param name=\"imei\">" + imei + "</param>" +
			"<param name=\"logList\">" + logList + "</param>" +
			"</request></SamsungProtocol>";		
		return strQuery;
	}
	
	
}
