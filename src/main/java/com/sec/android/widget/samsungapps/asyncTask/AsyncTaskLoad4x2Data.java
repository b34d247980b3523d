/*
 * Background loader for the widget's category layout, run as two steps in order: fetch and parse
 * the category list, then fetch and parse the apps for those categories. Each response comes
 * either from a POST to OPEN_API_URL or, when the cache flag is set, from XML saved in
 * preferences. The parsed categories are stored in settings, and the apps fill a single page that
 * is placed on the shared widget data before images are downloaded. doInBackground returns false
 * with mErrorMessage set on any hard failure, while an empty list only sets mWarningMessage. The
 * product-list XML is written back to preferences only when image download succeeds.
 */
package com.sec.android.widget.samsungapps.asyncTask;

import android.content.Context;
import android.util.Log;

import com.sec.android.widget.samsungapps.R;
import com.sec.android.widget.samsungapps.data.WidgetDataManager;
import com.sec.android.widget.samsungapps.netbase.NetBaseAsyncTask;
import com.sec.android.widget.samsungapps.netbase.OpenApiHelper;
import com.sec.android.widget.samsungapps.settings.SettingPreferenceManager;
import com.sec.android.widget.samsungapps.utils.NoDataException;
import com.sec.android.widget.samsungapps.vo.AppVo;
import com.sec.android.widget.samsungapps.vo.PageVo;
import com.sec.android.widget.samsungapps.xml.CategoryAppSAXHandler;
import com.sec.android.widget.samsungapps.xml.CategoryListSAXHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AsyncTaskLoad4x2Data extends AsyncTaskLoadData{
	/**
	 * Parsed results of the two responses, replaced on each run of doInBackground.
	 */
	private ArrayList<AppVo> mTempCategoryAppList = null;
	private String[] mTempCategoryList = null;

	/**
	 * Copies the arguments into inherited fields and takes the shared widget data for this size
	 * from the WidgetDataManager singleton; doInBackground later puts its page list on that
	 * object.
	 */
	public AsyncTaskLoad4x2Data(Context _context, int[] _appWidgetIds, int _appWidgetSize, boolean _isUseCache){
		Log.d(TAG, "AsyncTaskLoad4x2Data()");

		WidgetDataManager widgetDataManager = WidgetDataManager
				.getInstance(_context);
		this.mContext = _context;
		this.mCurrentWidgetSize = _appWidgetSize;
		this.mUseCache = _isUseCache;
		this.mInstanceIds = _appWidgetIds;
		this.mWidgetData = widgetDataManager.getWidgetData(mCurrentWidgetSize);

	}

	@Override
	protected Boolean doInBackground(String... _params) {
		// Reset on every run so apps from a previous run are not reused.
		this.mTempCategoryAppList = new ArrayList<AppVo>();

		String strAddress = "";
		OpenApiHelper apiHelper = null;
		try {
			// get country code and country name for each country.
			apiHelper = OpenApiHelper.getInstance();
			apiHelper.doCountrySearchEx(this.mContext);

			// The URL is needed only for network requests; on the cache path it stays empty and is
			// never passed on.
			if (!mUseCache) {
				strAddress = OpenApiHelper.OPEN_API_URL;

				// An empty URL stops the task before any request, with "API2300" appended to the
				// message.
				if (true == ("".equals(strAddress))) {
					mErrorMessage = mContext.getResources().getString(
							R.string.IDS_SAPPS_POP_UNABLE_TO_COMPLETE_DOWNLOAD_TRY_AGAIN_LATER)
							+ "API2300";
					return false;
				}
			}

			// 0. Get category list.
			NetBaseAsyncTask.NetReturn netReturn = null;

			String strReqXml = apiHelper.getRequestXMLForCategoryList();

			// The cache path reads the XML saved under "getCategoryName"; a missing entry gives
			// the empty default, which the check below treats as an error.
			if (mUseCache) {
				netReturn = new NetBaseAsyncTask.NetReturn();
				netReturn.mReturnStr = mPrefs.getString(
						"getCategoryName", "");
			} else {
				netReturn = getHTTPPOSTData(strAddress, strReqXml,
						15000,
						15000, mUseProtocolCache);
			}

			// HTTP Error.
			if (netReturn == null || netReturn.mReturnStr == null
					|| "".equals(netReturn.mReturnStr)) {
				// getErrorMessage gets the return object as it is, which may be null, and builds
				// the message from it.
				mErrorMessage = getErrorMessage(netReturn);
				return false;
			}

			// HTTP Success.
			// Parse and get category list for getting top add with
			// contentCategoryProductList.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// With both features off, the parser does not resolve external entities declared in
			// the response.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			CategoryListSAXHandler categoryListSAXHandler = new CategoryListSAXHandler();
			xr.setContentHandler(categoryListSAXHandler);
			xr.parse(new InputSource(new StringReader(netReturn.mReturnStr)));
			mTempCategoryList = categoryListSAXHandler.getParsedList();

			// Expose Category List.
			if (mTempCategoryList == null) {
				// A null list stops the task with an error; an empty list only sets a warning, and
				// the task goes on to store no categories.
				netReturn.mException = new NoDataException("Null for API2049");
				mErrorMessage = getErrorMessage(netReturn);
				return false;
			} else if (mTempCategoryList.length == 0) {
				netReturn.mException = new NoDataException("API2049");
				mWarningMessage = getErrorMessage(netReturn);
			}

			// Store category list.
			SettingPreferenceManager.getInstance(this.mContext)
					.setWidgetCategories(mTempCategoryList);

			// 1. Fill by category list(contentCategoryProductList).
			// Get top add with contentCategoryProductList.
			strReqXml = apiHelper.getRequestXMLForCategoryTopList(mContext);

			// When using cached data.
			if (mUseCache) {
				// The cache path reads the same "contentCategoryProductList" key that a successful
				// run writes below, so a cached run replays the last saved response.
				netReturn = new NetBaseAsyncTask.NetReturn();
				netReturn.mReturnStr = mPrefs.getString(
						"contentCategoryProductList", "");
			} else {
				netReturn = getHTTPPOSTData(strAddress, strReqXml,
						15000,
						15000, mUseProtocolCache);
			}

			if (netReturn == null || netReturn.mReturnStr == null
					|| "".equals(netReturn.mReturnStr)) {
				mErrorMessage = getErrorMessage(netReturn);
				return false;
			}

			// HTTP Success.
			// Parse and get top add with contentCategoryProductList.

			spf = SAXParserFactory.newInstance();
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			CategoryAppSAXHandler categoryTopSAXHandler = new CategoryAppSAXHandler();
			xr.setContentHandler(categoryTopSAXHandler);
			xr.parse(new InputSource(new StringReader(netReturn.mReturnStr)));
			mTempCategoryAppList = categoryTopSAXHandler.getParsedList();

			// Expose Category App List.
			if (mTempCategoryAppList == null) {
				// Same rule as for categories: null stops the task, empty only warns and leaves
				// the page with no apps.
				netReturn.mException = new NoDataException("Null for API2031");
				mErrorMessage = getErrorMessage(netReturn);
				return false;
			} else if (mTempCategoryAppList.size() == 0) {
				netReturn.mException = new NoDataException("API2031");
				mWarningMessage = getErrorMessage(netReturn);
			}

			// Store page list to WidgetData.
			PageVo categoryPageVo = new PageVo();
			// Type 3 marks the category page.
			categoryPageVo.setmType(3);

			// Store AppList from mTempCategoryAppList.
			int[] numOfCountPerOnePageList = categoryPageVo.getItemCounts();
			// Only the first getItemCounts()[0] apps go on the page; if that count were 4 and 10
			// apps came back, apps 0 to 3 are added and the rest are dropped.
			for (int i = 0; i < mTempCategoryAppList.size(); i++) {
				if (i < numOfCountPerOnePageList[0]) { 
					categoryPageVo.addmAppList(mTempCategoryAppList.get(i));
				}
			}

			// Create page list to save in WidgetData.
			ArrayList<PageVo> pageList = new ArrayList<PageVo>();
			// The category layout has exactly one page.
			pageList.add(categoryPageVo);

			// Store pageList to WidgetData.
			mWidgetData.setPageList(pageList);

			// The response is saved only after images download, so a failed download leaves the
			// previously cached XML in place.
			if (true == downloadImages(mContext, mWidgetData.getPageList(),
					false)) {
				// Save AppList.
				mPrefEditor.putString(
						"contentCategoryProductList",
						netReturn.mReturnStr);
				mPrefEditor.commit();
			} else {
				// An image download failure is reported through the same NoDataException path,
				// with the download error text as its message.
				netReturn.mException = new NoDataException(
						this.mContext.getResources()
								.getString(
										R.string.IDS_SAPPS_POP_UNABLE_TO_COMPLETE_DOWNLOAD_TRY_AGAIN_LATER));
				mErrorMessage = getErrorMessage(netReturn);
				return false;
			}

		} catch (ParserConfigurationException e) {

			// Parser setup, parse and I/O failures all produce a generic message built from a null
			// return object.
			mErrorMessage = getErrorMessage(null);
			e.printStackTrace();
			return false;
		} catch (SAXException e) {
			mErrorMessage = getErrorMessage(null);
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			mErrorMessage = getErrorMessage(null);
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
