/*
 * Loads the data for the single-page 4x6 widget. In a fixed order it gets four XML responses
 * (featured apps, featured banners, local apps, local banners), either by HTTP POST or, when the
 * cache flag is set, from strings saved in preferences, and parses each with a SAX handler into a
 * temporary list. An empty response or a null parsed list ends the task with an error message. An
 * empty list only records a warning and loading continues. The lists are capped into one PageVo,
 * stored in the shared widget data and their images fetched through the base class; only then are
 * the four raw XML strings written back to preferences for a later cached load.
 */
package com.sec.android.widget.samsungapps.asyncTask;

import android.content.Context;
import android.util.Log;

import com.sec.android.widget.samsungapps.R;
import com.sec.android.widget.samsungapps.data.WidgetDataManager;
import com.sec.android.widget.samsungapps.netbase.OpenApiHelper;
import com.sec.android.widget.samsungapps.utils.NoDataException;
import com.sec.android.widget.samsungapps.vo.AppVo;
import com.sec.android.widget.samsungapps.vo.BannerVo;
import com.sec.android.widget.samsungapps.vo.LocalAppVo;
import com.sec.android.widget.samsungapps.vo.PageVo;
import com.sec.android.widget.samsungapps.xml.AppSAXHandler;
import com.sec.android.widget.samsungapps.xml.BannerSAXHandler;
import com.sec.android.widget.samsungapps.xml.LocalAppSAXHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Reads mPrefs and mPrefEditor but never sets them, so it relies on the base class onPreExecute
 * opening the preferences before doInBackground runs.
 */
public class AsyncTaskLoad4x6Data extends AsyncTaskLoadData
{
	/**
	 * Temp List of AppVo
	 */
	private ArrayList<AppVo> 		mTempFeaturedAppList = null;
	/**
	 * Temp List of BannerVo
	 */
	private ArrayList<BannerVo> 	mTempFeaturedBannerList = null;
	/**
	 * Temp List of LocalAppVo
	 */
	private ArrayList<LocalAppVo> 	mTempLocalAppList = null;
	/**
	 * Temp List of BannerVo
	 */
	private ArrayList<BannerVo> 	mTempLocalBannerList = null;
	
	/**
	 * Copies the arguments into base-class fields and takes the WidgetData for the given size from
	 * the singleton manager; preferences are not opened here.
	 */
	public AsyncTaskLoad4x6Data(final Context _context, int[] _instanceIds, final int _widgetSize, final boolean _useCache)
	{
		Log.d(TAG, "AsyncTaskLoad4x6Data()");

		// get the instance of the widget data (current instance)
		WidgetDataManager wdm = WidgetDataManager.getInstance(_context);
		mContext = _context;
		mCurrentWidgetSize = _widgetSize;
		mUseCache = _useCache;
		mInstanceIds = _instanceIds;
		mWidgetData = wdm.getWidgetData(mCurrentWidgetSize);
	}

	/**
	 * Returns true only when all four lists parse to non-null lists and the image step reports
	 * success. Each failure path sets mErrorMessage before returning false, and onPostExecute then
	 * shows it as a toast. The _param values are not read.
	 */
	@Override
	protected Boolean doInBackground(String... _param)
	{
		Boolean 					ret = true;
		XMLReader 					xr = null;
		AppSAXHandler 				appSaxHandler = null;
		BannerSAXHandler 			bannerSaxHandler = null;
		LocalAppSAXHandler 			localAppSaxHandler = null;
		
		// Each list starts empty so the page loops below always have something to iterate; a
		// successful parse replaces it.
		mTempFeaturedAppList = new ArrayList<AppVo>();
		mTempFeaturedBannerList = new ArrayList<BannerVo>();
		mTempLocalAppList = new ArrayList<LocalAppVo>();
		mTempLocalBannerList = new ArrayList<BannerVo>();
		
		try
		{
			// support to doCountrySearchEx through Samsung Apps open API server
			OpenApiHelper oaHelper = OpenApiHelper.getInstance();
			// Called on every run, including cached loads, before any request is built.
			oaHelper.doCountrySearchEx(mContext);
			
			String url = "";
			
			// Only a network load needs the endpoint; on a cached load url stays empty and is
			// never passed on.
			if ( false == mUseCache )
			{
				url = OpenApiHelper.OPEN_API_URL;
				if (true == "".equals(url))
				{
					// The download-failure text with the country-search warning code appended
					// becomes the error.
					mErrorMessage = mContext.getResources().getString(R.string.IDS_SAPPS_POP_UNABLE_TO_COMPLETE_DOWNLOAD_TRY_AGAIN_LATER)+ WARN_CODE_COUNTRY_SEARCH_EX;
					return false;
				}
			}
						
			// featured product list api
			NetReturn strFeaturedProductXml = null;
			// The request body is built even on a cached load, where it goes unused.
			String requestStr = oaHelper.getRequestXMLForFeaturedAppList();
			if ( mUseCache )
			{
				strFeaturedProductXml = new NetReturn();
				// A missing preference yields an empty string, which the check below treats the
				// same as a failed download.
				strFeaturedProductXml.mReturnStr = mPrefs.getString("featuredProductList2Notc", "");
			}
			else
			{
				strFeaturedProductXml = getHTTPPOSTData( url,
															requestStr, 
															AsyncTaskLoadData.DEFAULT_TIME_OUT, 
															AsyncTaskLoadData.DEFAULT_TIME_OUT,
															mUseProtocolCache);
			}
			// A null NetReturn, a null body or an empty body all fail the task; getErrorMessage
			// falls back to the generic error text when the NetReturn itself is null.
			if(null != strFeaturedProductXml && null != strFeaturedProductXml.mReturnStr && !"".equals(strFeaturedProductXml.mReturnStr))
			{
				// Parsing App VO List
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				xr = sp.getXMLReader();
				// Both external entity features are turned off, so the parser does not fetch
				// external resources referenced in the response.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				appSaxHandler = new AppSAXHandler();
				xr.setContentHandler(appSaxHandler);
				xr.parse(new InputSource(new StringReader(strFeaturedProductXml.mReturnStr)));
				// Replaces the empty list created above; whether a response yields null or an
				// empty list is decided by the handler.
				mTempFeaturedAppList = appSaxHandler.getParsedList();
				if ( null == mTempFeaturedAppList )
				{
			    	strFeaturedProductXml.mException = new NoDataException("Null for " + WARN_CODE_FEATURED_APP_LIST);
					mErrorMessage = getErrorMessage(strFeaturedProductXml);
					return false;
				}
				else if ( 0 == mTempFeaturedAppList.size() )
				{
			    	// An empty list is not fatal: the warning is kept and loading goes on, so a
			    	// later empty list overwrites this warning text.
			    	strFeaturedProductXml.mException = new NoDataException(WARN_CODE_FEATURED_APP_LIST);
					mWarningMessage = getErrorMessage(strFeaturedProductXml);
				}
			}
			else
			{
				mErrorMessage = getErrorMessage(strFeaturedProductXml);
				return false;
			}
			
			// featured banner list api
			NetReturn strFeaturedBannerXml = null;
			// Same fetch, parse and check sequence as the featured products, with the banner
			// handler, its own preference key and its own warning code.
			String featuredBannerListXML = oaHelper.getRequestXMLForBannerList();
			if ( mUseCache )
			{
				strFeaturedBannerXml = new NetReturn();
				strFeaturedBannerXml.mReturnStr = mPrefs.getString("promotionBannerListEx2Notc", "");
			}
			else
			{
				strFeaturedBannerXml = getHTTPPOSTData(	url,
															featuredBannerListXML,
															AsyncTaskLoadData.DEFAULT_TIME_OUT,
															AsyncTaskLoadData.DEFAULT_TIME_OUT,
															mUseProtocolCache);
			}
			if(null != strFeaturedBannerXml && null != strFeaturedBannerXml.mReturnStr && !"".equals(strFeaturedBannerXml.mReturnStr))
			{
				// Parsing Banner VO List
				SAXParserFactory bannerSpf = SAXParserFactory.newInstance();
				SAXParser bannerSp = bannerSpf.newSAXParser();
				xr = bannerSp.getXMLReader();
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				bannerSaxHandler = new BannerSAXHandler();
				xr.setContentHandler(bannerSaxHandler);
				xr.parse(new InputSource(new StringReader(strFeaturedBannerXml.mReturnStr)));
				mTempFeaturedBannerList = bannerSaxHandler.getParsedList();
				if ( null == mTempFeaturedBannerList )
				{
					strFeaturedBannerXml.mException = new NoDataException("Null for " + WARN_CODE_FEATURED_BANNER_LIST);
					mErrorMessage = getErrorMessage(strFeaturedBannerXml);
					return false;
				}
				else if ( 0 == mTempFeaturedBannerList.size() )
				{
					strFeaturedBannerXml.mException = new NoDataException(WARN_CODE_FEATURED_BANNER_LIST);
					mWarningMessage = getErrorMessage(strFeaturedBannerXml);
				}
			}
			else
			{
				mErrorMessage = getErrorMessage(strFeaturedBannerXml);
				return false;
			}
			
			// local app list api
			NetReturn strLocalAppListXml = null;
			// Local apps follow the same sequence, parsed by LocalAppSAXHandler.
			String localAppListXML = oaHelper.getRequestXMLForLocalAppList();
			if ( mUseCache )
			{
				strLocalAppListXml = new NetReturn();
				strLocalAppListXml.mReturnStr = mPrefs.getString("localFeaturedProductList2Notc", "");
			}
			else
			{
				strLocalAppListXml = getHTTPPOSTData( url,
															localAppListXML,
															AsyncTaskLoadData.DEFAULT_TIME_OUT,
															AsyncTaskLoadData.DEFAULT_TIME_OUT,
															mUseProtocolCache);
			}
			if(null != strLocalAppListXml && null != strLocalAppListXml.mReturnStr && !"".equals(strLocalAppListXml.mReturnStr))
			{
				// Parsing LocalApp VO List
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				xr = sp.getXMLReader();
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				localAppSaxHandler = new LocalAppSAXHandler();
				xr.setContentHandler(localAppSaxHandler);
				xr.parse(new InputSource(new StringReader(strLocalAppListXml.mReturnStr)));
				mTempLocalAppList = localAppSaxHandler.getParsedList();
				if ( null == mTempLocalAppList )
				{
			    	strLocalAppListXml.mException = new NoDataException("Null for " + WARN_CODE_LOCAL_APP_LIST);
					mErrorMessage = getErrorMessage(strLocalAppListXml);
					return false;
				}
				else if ( 0 == mTempLocalAppList.size() )
				{
			    	strLocalAppListXml.mException = new NoDataException(WARN_CODE_LOCAL_APP_LIST);
					mWarningMessage = getErrorMessage(strLocalAppListXml);
				}
			}
			else
			{
				mErrorMessage = getErrorMessage(strLocalAppListXml);
				return false;
			}
			
			// local banner list api
			NetReturn strLocalBannerListXml = null;
			// Local banners are parsed with a fresh BannerSAXHandler, separate from the one used
			// for featured banners.
			String localBannerListXML = oaHelper.getRequestXMLForLocalBannerList();
			if ( mUseCache )
			{
				strLocalBannerListXml = new NetReturn();
				strLocalBannerListXml.mReturnStr = mPrefs.getString("localBannerList2Notc", "");
			}
			else
			{
				strLocalBannerListXml = getHTTPPOSTData( url,
																localBannerListXML,
																AsyncTaskLoadData.DEFAULT_TIME_OUT,
																AsyncTaskLoadData.DEFAULT_TIME_OUT,
																mUseProtocolCache);
			}
			if(null != strLocalBannerListXml && null != strLocalBannerListXml.mReturnStr && !"".equals(strLocalBannerListXml.mReturnStr))
			{
				// Parsing LocalBanner VO List
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				xr = sp.getXMLReader();
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				bannerSaxHandler = new BannerSAXHandler();
				xr.setContentHandler(bannerSaxHandler);
				xr.parse(new InputSource(new StringReader(strLocalBannerListXml.mReturnStr)));
				mTempLocalBannerList = bannerSaxHandler.getParsedList();
				if ( null == mTempLocalBannerList )
				{
					strLocalBannerListXml.mException = new NoDataException("Null for " + WARN_CODE_LOCAL_BANNER_LIST);
					mErrorMessage = getErrorMessage(strLocalBannerListXml);
					return false;
				}
				else if ( 0 == mTempLocalBannerList.size() )
				{
					strLocalBannerListXml.mException = new NoDataException(WARN_CODE_LOCAL_BANNER_LIST);
					mWarningMessage = getErrorMessage(strLocalBannerListXml);
				}
			}
			else
			{
				mErrorMessage = getErrorMessage(strLocalBannerListXml);
				return false;
			}
			
			// success to create below objects.. let's create Page list object.
			// 4x6 widget have single page
			PageVo page = new PageVo();
			// The type is set before reading the item counts, which the loops below use as
			// per-section caps: index 0 for featured apps, 1 for featured banners, 2 for local
			// apps, 3 for local banners.
			page.setmType(5);			
			int[] itemCounts = page.getItemCounts();
			
			// Only the first itemCounts[0] entries are added; with 10 parsed apps and a cap of 6,
			// items 0 to 5 go on the page and the loop runs through the other four without adding
			// them.
			for(int i=0; i < mTempFeaturedAppList.size(); i++)
			{
				if ( i < itemCounts[0] )
				{
					page.addmAppList(mTempFeaturedAppList.get(i));
				}
			}
			for(int i=0; i < mTempFeaturedBannerList.size(); i++)
			{
				if ( i < itemCounts[1] )
				{					
					page.addmBannerList(mTempFeaturedBannerList.get(i));
				}
			}
			for(int i=0; i < mTempLocalAppList.size(); i++)
			{
				if ( i < itemCounts[2] )
				{
					page.addmLocalAppList(mTempLocalAppList.get(i));
				}
			}
			for(int i=0; i < mTempLocalBannerList.size(); i++)
			{
				if ( i < itemCounts[3] )
				{
					page.addmLocalBannerList(mTempLocalBannerList.get(i));
				}
			}
			
			// only one page
			ArrayList<PageVo> pageList = new ArrayList<PageVo>();
			// The single-page list is stored in the widget data before images are fetched, so
			// downloadImages here and the base class background thread both work on this page.
			pageList.add(page);
			
			// store the page list in the widget data
			mWidgetData.setPageList(pageList);
			
			// download all images before update UI of the widgets
			if ( true == downloadImages(mContext, mWidgetData.getPageList(), false) )
			{
				// success to download all images. try to save api data
				mPrefEditor.putString("promotionBannerListEx2Notc", strFeaturedBannerXml.mReturnStr);
        		// Responses are saved only after the image step succeeds, so cached copies come
        		// from a load that reached this point; the featured banners are written just
        		// above.
        		mPrefEditor.putString("featuredProductList2Notc", strFeaturedProductXml.mReturnStr);
        		mPrefEditor.putString("localBannerList2Notc", strLocalBannerListXml.mReturnStr);
        		mPrefEditor.putString("localFeaturedProductList2Notc", strLocalAppListXml.mReturnStr);
				
    			// commit writes synchronously, which runs here on the background thread.
    			mPrefEditor.commit();
			}
			else
			{
				// image download failed
				strLocalAppListXml.mException = new NoDataException(mContext.getResources().getString(R.string.IDS_SAPPS_POP_UNABLE_TO_COMPLETE_DOWNLOAD_TRY_AGAIN_LATER));
				// Because downloadImages is called with _isPerfect false, it returns false only
				// when it caught an exception. The error is attached to the local app NetReturn so
				// getErrorMessage can build the message.
				mErrorMessage = getErrorMessage(strLocalAppListXml);
				return false;
			}
		}
		catch (ParserConfigurationException e)
		{
			// Parser setup, malformed XML and I/O failures all map to the generic error text.
			// Other runtime exceptions are not caught here.
			mErrorMessage = getErrorMessage(null);
			e.printStackTrace();
			ret = false;
		}
		catch (SAXException e)
		{
			mErrorMessage = getErrorMessage(null);
			e.printStackTrace();
			ret = false;
		}
		catch (IOException e)
		{
			mErrorMessage = getErrorMessage(null);
			e.printStackTrace();
			ret = false;
		}

		return ret;
	}
}
