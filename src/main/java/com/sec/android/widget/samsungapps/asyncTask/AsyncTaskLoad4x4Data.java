/*
 * Background loader for the widget's larger layout, run as three steps in order: fetch the banner
 * list, then the top-all app list, then the featured app list. Each response comes from a POST to
 * OPEN_API_URL or, when the cache flag is set, from XML saved in preferences, and is parsed with
 * external entities turned off. The results make two pages, featured and top-all, each holding up
 * to four apps plus a share of the banners, and these are placed on the shared widget data before
 * images are downloaded. Hard failures return false with mErrorMessage set, while an empty list
 * only sets mWarningMessage. All three responses are written back to preferences together, only
 * when image download succeeds.
 */
package com.sec.android.widget.samsungapps.asyncTask;

import android.content.Context;
import android.util.Log;

import com.sec.android.widget.samsungapps.R;
import com.sec.android.widget.samsungapps.data.WidgetDataManager;
import com.sec.android.widget.samsungapps.netbase.NetBaseAsyncTask;
import com.sec.android.widget.samsungapps.netbase.OpenApiHelper;
import com.sec.android.widget.samsungapps.utils.NoDataException;
import com.sec.android.widget.samsungapps.vo.AppVo;
import com.sec.android.widget.samsungapps.vo.BannerVo;
import com.sec.android.widget.samsungapps.vo.PageVo;
import com.sec.android.widget.samsungapps.xml.AppSAXHandler;
import com.sec.android.widget.samsungapps.xml.BannerSAXHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AsyncTaskLoad4x4Data extends AsyncTaskLoadData {
	/**
	 * Parsed lists for the three responses; the banner and featured lists are reset at the start
	 * of each run, and the top-all list is overwritten when parsed.
	 */
	private ArrayList<AppVo> mTempFeaturedAppList = null;
	private ArrayList<AppVo> mTempTopAllAppList = null;
	private ArrayList<BannerVo> mTempBannerList = null;

	/**
	 * Copies the arguments into inherited fields and takes the shared widget data for this size
	 * from the WidgetDataManager singleton; doInBackground later puts its two pages on it.
	 */
	public AsyncTaskLoad4x4Data(Context _context, int[] _appWidgetIds, int _appWidgetSize, boolean _isUseCache){
		Log.d(TAG, "AsyncTaskLoad4x4Data()");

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
		mTempFeaturedAppList = new ArrayList<AppVo>();
		mTempBannerList = new ArrayList<BannerVo>();

		String strAddress = "";
		OpenApiHelper apiHelper = null;
		try {
			// get country code and country name for each country.
			apiHelper = OpenApiHelper.getInstance();
			apiHelper.doCountrySearchEx(this.mContext);

			// The URL is needed only for network requests; on the cache path it stays empty.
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

			// Get banner list.

			NetBaseAsyncTask.NetReturn netReturn = null;

			String strReqXml = apiHelper.getRequestXMLForBannerList();

			// When using cached data.
			if (mUseCache) {
				netReturn = new NetBaseAsyncTask.NetReturn();
				// On a cached run, a missing "promotionBannerListEx2Notc" entry gives the empty
				// default, which the check below treats as an error.
				netReturn.mReturnStr = mPrefs.getString(
						"promotionBannerListEx2Notc", "");
			} else {
				netReturn = getHTTPPOSTData(strAddress, strReqXml,
						15000,
						15000, mUseProtocolCache);
			}

			// HTTP Error.
			if (netReturn == null || netReturn.mReturnStr == null
					|| "".equals(netReturn.mReturnStr)) {
				mErrorMessage = getErrorMessage(netReturn);
				return false;
			}

			// HTTP Success.
			// Parse and get Banner List.
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// With both features off, the parser does not resolve external entities declared in
			// the response.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			BannerSAXHandler bannerListSAXHandler = new BannerSAXHandler();
			xr.setContentHandler(bannerListSAXHandler);
			xr.parse(new InputSource(new StringReader(netReturn.mReturnStr)));
			mTempBannerList = bannerListSAXHandler.getParsedList();

			// Expose Banner List.
			if (mTempBannerList == null) {
				// A null banner list stops the task; an empty one only warns, and the pages are
				// built with no banners.
				netReturn.mException = new NoDataException("Null for API2321");
				mErrorMessage = getErrorMessage(netReturn);
				return false;
			} else if (mTempBannerList.size() == 0) {
				netReturn.mException = new NoDataException("API2321");
				mWarningMessage = getErrorMessage(netReturn);
			}
			// netReturn is reused for the next two requests, so the banner response is kept here
			// to be saved at the end.
			NetBaseAsyncTask.NetReturn bannerReturn = netReturn;

			// Top all page.
			// Get TopAll List.
			strReqXml = apiHelper.getRequestXMLForTopAllList();

			// When using cached data.
			if (mUseCache) {
				netReturn = new NetBaseAsyncTask.NetReturn();
				// The cache path reads "allProductList2Notc", the same key written after a
				// successful run.
				netReturn.mReturnStr = mPrefs.getString(
						"allProductList2Notc", "");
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
			// Parse and get TopAll List.
			spf = SAXParserFactory.newInstance();
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			AppSAXHandler topAddSAXHandler = new AppSAXHandler();
			xr.setContentHandler(topAddSAXHandler);
			xr.parse(new InputSource(new StringReader(netReturn.mReturnStr)));
			mTempTopAllAppList = topAddSAXHandler.getParsedList();

			// Expose TopAll List.
			if (mTempTopAllAppList == null) {
				// A null top-all list stops the task; an empty one only warns, and the top-all
				// page gets no apps.
				netReturn.mException = new NoDataException("Null for API2003");
				mErrorMessage = getErrorMessage(netReturn);
				return false;
			} else if (mTempTopAllAppList.size() == 0) {
				netReturn.mException = new NoDataException("API2003");
				mWarningMessage = getErrorMessage(netReturn);
			}
			// Kept for the same reason as bannerReturn: netReturn is replaced by the featured
			// request next.
			NetBaseAsyncTask.NetReturn topAllReturn = netReturn;

			// Get featured list.
			strReqXml = apiHelper.getRequestXMLForFeaturedAppList();

			// When using cached data.
			if (mUseCache) {
				netReturn = new NetBaseAsyncTask.NetReturn();
				// The cache path reads "featuredProductList2Notc"; after this step netReturn holds
				// the featured response, which is the one saved and flagged later.
				netReturn.mReturnStr = mPrefs.getString(
						"featuredProductList2Notc", "");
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
			// Parse and get featured list.
			spf = SAXParserFactory.newInstance();
			sp = spf.newSAXParser();
			xr = sp.getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			AppSAXHandler featuredAppSAXHandler = new AppSAXHandler();
			xr.setContentHandler(featuredAppSAXHandler);
			xr.parse(new InputSource(new StringReader(netReturn.mReturnStr)));
			mTempFeaturedAppList = featuredAppSAXHandler.getParsedList();

			// Expose featured list.
			if (mTempFeaturedAppList == null) {
				// A null featured list stops the task; an empty one only warns, and the featured
				// page gets no apps.
				netReturn.mException = new NoDataException("Null for API2235");
				mErrorMessage = getErrorMessage(netReturn);
				return false;
			} else if (mTempFeaturedAppList.size() == 0) {
				netReturn.mException = new NoDataException("API2235");
				mWarningMessage = getErrorMessage(netReturn);
			}

			// Store page list to WidgetData.
			PageVo featuredPageVo = new PageVo();
			// Type 1 is the featured page and type 2 the top-all page; they go into the page list
			// in that order.
			featuredPageVo.setmType(1);
			PageVo topAllPageVo = new PageVo();
			topAllPageVo.setmType(2);

			// Store AppList from mTempFeaturedAppList.
			for (int i = 0; i < mTempFeaturedAppList.size(); i++) {
				// At most four apps per page, taken from the start of the list; any extra apps are
				// dropped.
				if (i < 4) {
					featuredPageVo.addmAppList(mTempFeaturedAppList.get(i));
				}
			}

			// Store AppList from mTempTopAllAppList.
			for (int i = 0; i < mTempTopAllAppList.size(); i++) {
				if (i < 4) {
					topAllPageVo.addmAppList(mTempTopAllAppList.get(i));
				}
			}

			// Store BannerList from mTempBannerList.
			for (int i = 0; i < mTempBannerList.size(); i++) {
				// Banners are dealt in blocks of six: positions 0 to 3 of each block go to the
				// featured page, and 4 and 5 to the top-all page. With 8 banners, 0 to 3 and 6 to
				// 7 go to featured, and 4 to 5 go to top-all.
				if (i % 6 < 4) {
					featuredPageVo.addmBannerList(mTempBannerList.get(i));
				} else {
					topAllPageVo.addmBannerList(mTempBannerList.get(i));
				}
			}

			// Create page list to save in WidgetData.
			ArrayList<PageVo> pageList = new ArrayList<PageVo>();
			pageList.add(featuredPageVo);
			pageList.add(topAllPageVo);

			mWidgetData.setPageList(pageList);

			// The three responses are saved together only after images download, so a failed run
			// leaves all three cached entries as they were.
			if (true == downloadImages(mContext, mWidgetData.getPageList(),
					false)) {
				// Save BannerList.
				mPrefEditor.putString(
						"promotionBannerListEx2Notc",
						bannerReturn.mReturnStr);

				// Save TopAll List.
				mPrefEditor.putString(
						"allProductList2Notc",
						topAllReturn.mReturnStr);

				// Save AppList.
				mPrefEditor.putString(
						"featuredProductList2Notc",
						netReturn.mReturnStr);

				mPrefEditor.commit();
			} else {
				// Here netReturn is the featured-list response, and its exception carries the
				// download error text.
				netReturn.mException = new NoDataException(
						this.mContext.getResources()
								.getString(
										R.string.IDS_SAPPS_POP_UNABLE_TO_COMPLETE_DOWNLOAD_TRY_AGAIN_LATER));
				mErrorMessage = getErrorMessage(netReturn);
				return false;
			}

		} catch (ParserConfigurationException e1) {

			// Parser setup, parse and I/O failures all produce a generic message built from a null
			// return object.
			mErrorMessage = getErrorMessage(null);
			e1.printStackTrace();
			return false;
		} catch (SAXException e2) {
			mErrorMessage = getErrorMessage(null);
			e2.printStackTrace();
			return false;
		} catch (IOException e3) {
			mErrorMessage = getErrorMessage(null);
			e3.printStackTrace();
			return false;
		}
		return true;
	}
}
