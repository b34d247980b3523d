/*
 * Loads banner data for one widget size in the background. doInBackground gets the curated
 * banner-list XML either from shared preferences or by HTTP POST, then parses it with
 * BannerSAXHandler. The parsed banners go into one PageVo of type 6, which is stored in that
 * size's WidgetData, and every banner image is then downloaded. Only after the images succeed is
 * the raw XML saved back to preferences, so a later cache-mode run replays a response whose images
 * were fetched. The outcome is the returned Boolean plus the base class's error and warning
 * message fields.
 */
package com.sec.android.widget.samsungapps.asyncTask;

import android.content.Context;
import android.util.Log;

import com.sec.android.widget.samsungapps.R;
import com.sec.android.widget.samsungapps.data.WidgetDataManager;
import com.sec.android.widget.samsungapps.netbase.NetBaseAsyncTask;
import com.sec.android.widget.samsungapps.netbase.OpenApiHelper;
import com.sec.android.widget.samsungapps.utils.DeviceInfo;
import com.sec.android.widget.samsungapps.utils.NoDataException;
import com.sec.android.widget.samsungapps.vo.AppVo;
import com.sec.android.widget.samsungapps.vo.BannerVo;
import com.sec.android.widget.samsungapps.vo.LocalAppVo;
import com.sec.android.widget.samsungapps.vo.PageVo;
import com.sec.android.widget.samsungapps.xml.BannerSAXHandler;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AsyncTaskLoad4x1Data extends AsyncTaskLoadData{

	private ArrayList<LocalAppVo> mTempLocalAppList = null;	
	private ArrayList<AppVo> mTempContentGiftAppList = null;	
	private ArrayList<AppVo> mTempFeaturedAppList = null;	
	private ArrayList<AppVo> mTempLifestyleAppList = null;	
	private ArrayList<AppVo> mTempAppsForGalaxyAppList = null;
	/**
	 * Replaced by the list the parser returns, so the empty list made in doInBackground only
	 * covers the case where parsing never runs.
	 */
	private ArrayList<BannerVo> mTempBannerList = null;
	
	
	/**
	 * Stores context, size, ids and cache mode, and binds to the shared WidgetData for that size.
	 * The preference and editor fields used later are not set here.
	 */
	public AsyncTaskLoad4x1Data(Context _context, int[] _instanceIds, int _widgetSize, boolean _useCache) {
		super();
		Log.d(TAG, "AsyncTaskLoad4x1Data()");
	    WidgetDataManager widgetDataManager = WidgetDataManager.getInstance(_context);
		mContext = _context;
		mCurrentWidgetSize = _widgetSize;
		mUseCache = _useCache;
		mInstanceIds = _instanceIds;
		mWidgetData = widgetDataManager.getWidgetData(mCurrentWidgetSize);
		
	}

	@Override
	protected Boolean doInBackground(String... _params) {

		Boolean isWorkDone = false;
		
		mTempBannerList = new ArrayList<BannerVo>();
		
		try {
			String strHost = "";
			String strRequestBannerList = "";
			OpenApiHelper openApiHelper = OpenApiHelper.getInstance();
			openApiHelper.doCountrySearchEx(mContext);
	        NetBaseAsyncTask.NetReturn netReturnBanner  = null;
	        //when not using the cache, the host must be set
			if(mUseCache == false){
				strHost = OpenApiHelper.OPEN_API_URL;
				// An empty configured URL fails at once with the download error text suffixed
				// "API2300".
				if(true == "".equals(strHost)){
					mErrorMessage = mContext.getResources().getString(R.string.IDS_SAPPS_POP_UNABLE_TO_COMPLETE_DOWNLOAD_TRY_AGAIN_LATER)+ "API2300";
					return false;
				}			
			}

			//when use test staging proxy
			if(DeviceInfo.gIsStaging == true){
				// The staging host overrides the normal one even in cache mode, where no request
				// is made.
				strHost = DeviceInfo.gStagingDataHostUrl;
			}

			//Connecting and Getting banner list.................................................................
			strRequestBannerList = openApiHelper.getRequestXMLForCuratedWidgetBannerList();
			if(mUseCache){
				netReturnBanner = new NetBaseAsyncTask.NetReturn();
				// An absent cache entry reads as "", which the check below treats as a failed
				// load.
				netReturnBanner.mReturnStr =   mPrefs.getString("curatedWidgetBannerList2Notc", "");
			}else{
				// Both timeout arguments are 10000.
				netReturnBanner = getHTTPPOSTData(strHost,
						strRequestBannerList,
						10000,
						10000, mUseProtocolCache);
			}//if mUseCache
	        //----------------------------------------------------------------------------------------------------		
	        if((netReturnBanner == null) || (netReturnBanner.mReturnStr == null) || ("".equals(netReturnBanner.mReturnStr))){
	        	isWorkDone = false;
	        	mErrorMessage = getErrorMessage(netReturnBanner);
	        }else{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// do not resolve external entities from the response
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// feature not supported by this parser
				}
				BannerSAXHandler xmlHandler = new BannerSAXHandler();
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(netReturnBanner.mReturnStr)));
				mTempBannerList = xmlHandler.getParsedList();

				
	            // A null parse result is an error. An empty list succeeds with only a warning, so
	            // an empty page still replaces the stored page list.
	            if(mTempBannerList == null){
	            	netReturnBanner.mException = new NoDataException("Null for API2328");
					isWorkDone = false;
		        	mErrorMessage = getErrorMessage(netReturnBanner);
	            }else if((mTempBannerList != null) && (mTempBannerList.size() == 0)){
					netReturnBanner.mException = new NoDataException("API2328");
					mWarningMessage = getErrorMessage(netReturnBanner);
					isWorkDone = true;
	            }else{
					isWorkDone = true;
	            }
	        }
            
            
			if(isWorkDone == true){
					PageVo page1 = new PageVo();
					
					page1.setmType(6);
					
					try {
						// If adding a banner throws, the exception is printed and the page keeps
						// the banners added before it.
						for(BannerVo aBannerVo : mTempBannerList){
							page1.addmBannerList(aBannerVo);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					ArrayList<PageVo> pageList = new ArrayList<PageVo>();
					pageList.add(page1);
					mWidgetData.setPageList(pageList);

					//load banner image only
					//-------------------------------------------------------------------------
					ArrayList<String> imageUrlLits = new ArrayList<String>();					
					for(BannerVo aBannerVo : page1.getCurPageBannerList()){
						imageUrlLits.add(aBannerVo.getmWidgetSymbolImgURL());
					}			
					//download images					
					if(true == downloadImage(mContext, imageUrlLits, true)){
						isWorkDone = true;
						//save to pref
						mPrefEditor.putString("curatedWidgetBannerList2Notc", netReturnBanner.mReturnStr);
						mPrefEditor.commit();
					}else{//if image download fail
						// On image failure the widget data's page list is restored, and the task
						// fails with the generic download message.
						mWidgetData.restorePageList();
						netReturnBanner.mException = new NoDataException(mContext.getResources().getString(R.string.IDS_SAPPS_POP_UNABLE_TO_COMPLETE_DOWNLOAD_TRY_AGAIN_LATER));
						isWorkDone = false;
						mErrorMessage = getErrorMessage(netReturnBanner);
					}//if image downlaod
			}//if isWorkDone
		
		}catch(Exception e){
			// Any exception, including SAX parse errors, fails the task with the message
			// getErrorMessage gives for a null result.
			isWorkDone = false;
			mErrorMessage = getErrorMessage(null);
			e.printStackTrace();
		}
		
		return isWorkDone;		
	}//doInBackground()

	
}
