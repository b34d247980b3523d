/*
 * Loads the widget's content in the background, either by POSTing request XML to the Open API
 * server or, in cache mode, by reading the last saved responses from SharedPreferences. The banner
 * list is fetched and parsed first, and the featured app list is requested only if at least one
 * banner was parsed. Parsed apps and banners are split into two PageVo pages that replace the page
 * list of the shared WidgetData for this widget size. onPostExecute then either starts a
 * background image pass or shows a toast, and always broadcasts ACTION_CLICK_RELOAD_FINISHED to
 * the widget provider class.
 */
package com.sec.android.widget.samsungapps.asyncTask;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.widget.Toast;

import com.sec.android.widget.samsungapps.R;
import com.sec.android.widget.samsungapps.WidgetProvider;
import com.sec.android.widget.samsungapps.cache.ImageFileCache;
import com.sec.android.widget.samsungapps.data.WidgetData;
import com.sec.android.widget.samsungapps.data.WidgetDataManager;
import com.sec.android.widget.samsungapps.netbase.NetBaseAsyncTask;
import com.sec.android.widget.samsungapps.netbase.OpenApiHelper;
import com.sec.android.widget.samsungapps.utils.NoDataException;
import com.sec.android.widget.samsungapps.utils.WidgetUtils;
import com.sec.android.widget.samsungapps.vo.AppVo;
import com.sec.android.widget.samsungapps.vo.BannerVo;
import com.sec.android.widget.samsungapps.vo.PageVo;
import com.sec.android.widget.samsungapps.xml.AppSAXHandler;
import com.sec.android.widget.samsungapps.xml.BannerSAXHandler;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class AsyncTaskLoadWidgetData extends NetBaseAsyncTask
{
	private static final String TAG = AsyncTaskLoadWidgetData.class.getSimpleName();

	/**
	 * Passed as both timeout arguments of every getHTTPPOSTData call in this task.
	 */
	private static final int DEFAULT_TIME_OUT = 15 * 1000;

	private ArrayList<AppVo> mTempFeaturedAppList = null;

	private ArrayList<AppVo> mTempTopAllAppList = null;

	private ArrayList<BannerVo> mTempBannerList = null;

	private Context mContext = null;

	/**
	 * Not used for loading; only forwarded as EXTRA_APPWIDGET_IDS in the finish broadcast.
	 */
	private int[] mInstanceIds = null;

	/**
	 * Shared object taken from WidgetDataManager for mCurrentWidgetSize; its state selects
	 * mUseProtocolCache, and doInBackground overwrites its page list.
	 */
	private WidgetData mWidgetData = null;

	/**
	 * Forwarded as the last argument of getHTTPPOSTData; if neither loading bit is set in
	 * onPreExecute it keeps this false default.
	 */
	private boolean mUseProtocolCache = false;

	private int mCurrentWidgetSize = WidgetData.INVALID_WIDGET_SIZE;

	/**
	 * When true, no request is sent: the banner and app XML are read from SharedPreferences, and
	 * strAddress stays empty.
	 */
	private boolean mUseCache = false;

	/**
	 * Filled by doInBackground on every failure path and shown as a toast by onPostExecute.
	 */
	private String mErrorMessage = "";

	private SharedPreferences mPrefs = null;

	private SharedPreferences.Editor mPrefEditor = null;

	public AsyncTaskLoadWidgetData(Context _context, int[] _instanceIds, int _widgetSize,
			boolean _useCache)
	{
		Log.d(TAG, "AsyncTaskLoadWidgetData()");
		WidgetDataManager dataManager = WidgetDataManager.getInstance(_context);
		mContext = _context;
		mCurrentWidgetSize = _widgetSize;
		mUseCache = _useCache;
		mInstanceIds = _instanceIds;
		// The WidgetData is fixed at construction, so every later step works on the instance for
		// the size given here.
		mWidgetData = dataManager.getWidgetData(mCurrentWidgetSize);
	}

	@Override
	protected void onPreExecute()
	{
		Log.d(TAG, "onPreExecute() ");
		if (mContext == null)
		{
			this.cancel(true);
		}

		// widget state flags: init loading = use protocol cache, idle loading = ignore protocol cache
		int state = mWidgetData.getWidgetState();
		if ((state & WidgetData.WIDGET_STATE_INIT_LOADING) != 0)
		{
			mUseProtocolCache = true;
		} else if ((state & WidgetData.WIDGET_STATE_IDLE_LOADING) != 0)
		{
			mUseProtocolCache = false;
		}

		// Preferences and editor are created once per task; doInBackground needs both, to read
		// cached XML and to store new XML.
		if (mPrefs == null)
		{
			mPrefs = mContext.getSharedPreferences(WidgetProvider.PNAME, Context.MODE_PRIVATE);
			mPrefEditor = mPrefs.edit();
		}

		// Fresh lists per run; the banner and app lists are replaced with the parser's own lists
		// once parsing succeeds.
		mTempFeaturedAppList = new ArrayList<AppVo>();
		mTempTopAllAppList = new ArrayList<AppVo>();
		mTempBannerList = new ArrayList<BannerVo>();

		super.onPreExecute();
	}

	@Override
	protected void onCancelled(Boolean _result)
	{
		Log.d(TAG, "onCancelled() ");
		super.onCancelled(_result);
	}

	@Override
	protected Boolean doInBackground(String... _params)
	{
		Log.d(TAG, "doInBackground() ");
		Boolean result = true;
		try
		{
			final OpenApiHelper helper = OpenApiHelper.getInstance();
			helper.doCountrySearchEx(mContext);
			String strAddress = "";
			
			// In network mode an empty OPEN_API_URL fails at once, and the error text ends in
			// "(LU)"; cache mode skips this check.
			if (mUseCache == false)
			{
				strAddress = OpenApiHelper.OPEN_API_URL;
				if("".equals(strAddress)) {
					result = false;
					mErrorMessage = mContext.getResources().getString(
							R.string.IDS_SAPPS_POP_SERVER_ERROR_OCCURRED_TRY_LATER)
							+ "(LU)";
					return result;
				}
			}
			
			String strBannerReqXML = helper.getRequestXMLForBannerList();
			NetBaseAsyncTask.NetReturn lastBanner = null;
			if (mUseCache)
			{
				lastBanner = new NetReturn();
				lastBanner.mReturnStr = mPrefs.getString(OpenApiHelper.OPEN_API_BANNER_LIST,
						"");
			} else
			{
				lastBanner = getHTTPPOSTData(strAddress, strBannerReqXML, DEFAULT_TIME_OUT,
						DEFAULT_TIME_OUT, mUseProtocolCache);
			}
			
			// A null result or empty body, including an empty cached string, goes to the failure
			// branch that builds the message from lastBanner.
			if (lastBanner != null && lastBanner.mReturnStr != null
					&& !"".equals(lastBanner.mReturnStr))
			{
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// Both external entity features are turned off before parsing, so the parser does
				// not resolve external general or parameter entities.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				BannerSAXHandler xmlHandler = new BannerSAXHandler();
				xr.setContentHandler(xmlHandler);

				xr.parse(new InputSource(new StringReader(lastBanner.mReturnStr)));
				mTempBannerList = xmlHandler.getParsedList();
				// An empty or null banner list ends the run as "no data" before the app list is
				// requested.
				if (mTempBannerList != null && mTempBannerList.size() > 0)
				{
					// featuredAppList
					String strReqXml = helper.getRequestXMLForFeaturedAppList();
					NetBaseAsyncTask.NetReturn lastFeaturedApp = null;
					if (mUseCache)
					{
						lastFeaturedApp = new NetReturn();
						lastFeaturedApp.mReturnStr = mPrefs.getString(
								OpenApiHelper.OPEN_API_APP_LIST, "");
					} else
					{
						lastFeaturedApp = getHTTPPOSTData(strAddress, strReqXml,
								DEFAULT_TIME_OUT, DEFAULT_TIME_OUT, mUseProtocolCache);
					}

					if (lastFeaturedApp != null && lastFeaturedApp.mReturnStr != null
							&& !"".equals(lastFeaturedApp.mReturnStr))
					{
						// 문자열에서 Handler 로 XML String 을 전달
						SAXParserFactory spf2 = SAXParserFactory.newInstance();
						SAXParser sp2 = spf2.newSAXParser();
						XMLReader xr2 = sp2.getXMLReader();
						xr2.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr2.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						AppSAXHandler xmlHandler2 = new AppSAXHandler();
						xr2.setContentHandler(xmlHandler2);

						xr2.parse(new InputSource(new StringReader(lastFeaturedApp.mReturnStr)));
						mTempFeaturedAppList = xmlHandler2.getParsedList();
						if (mTempFeaturedAppList != null)
						{
							PageVo pageOne = new PageVo();
							pageOne.setmType(0);

							PageVo pageTwo = new PageVo();
							pageTwo.setmType(1);

							// Apps are dealt in blocks of eight: indexes 0-3 go to page one and
							// 4-7 to page two, then the pattern repeats; with 10 apps, page one
							// gets 0-3 and 8-9 and page two gets 4-7.
							for (int i = 0; i < mTempFeaturedAppList.size(); i++)
							{
								if (i % 8 < 4)
								{
									pageOne.addmAppList(mTempFeaturedAppList.get(i));
								} else
								{
									pageTwo.addmAppList(mTempFeaturedAppList.get(i));
								}
							}

							// Banners repeat in blocks of six: 0-3 go to page one and 4-5 to page
							// two; with 7 banners, page one gets 0-3 and 6 and page two gets 4-5.
							for (int i = 0; i < mTempBannerList.size(); i++)
							{
								if (i % 6 < 4)
								{
									pageOne.addmBannerList(mTempBannerList.get(i));
								} else
								{
									pageTwo.addmBannerList(mTempBannerList.get(i));
								}
							}

							ArrayList<PageVo> pageList = new ArrayList<PageVo>();
							pageList.add(pageOne);
							pageList.add(pageTwo);
							// The page list is stored before the empty check below, so zero apps
							// still leaves two pages on the WidgetData, with banners but no apps.
							mWidgetData.setPageList(pageList);

							if (mTempFeaturedAppList.size() == 0)
							{
								result = false;
								lastFeaturedApp.mException = new NoDataException(mContext
										.getResources().getString(R.string.IDS_SAPPS_BODY_NO_DATA));
								mErrorMessage = getErrorMessage(lastFeaturedApp);
							} else
							{
								if (downloadImages(mContext, mWidgetData.getPageList(), false) == false)
								{
									result = false;
									lastFeaturedApp.mException = new NoDataException(mContext
											.getResources()
											.getString(R.string.IDS_SAPPS_BODY_NO_DATA));
									mErrorMessage = getErrorMessage(lastFeaturedApp);
								}
								else {
									// The raw XML is saved only after parsing and the image pass
									// succeed; a later cache-mode run reads these two keys.
									mPrefEditor.putString(OpenApiHelper.OPEN_API_BANNER_LIST, lastBanner.mReturnStr);
									mPrefEditor.putString(OpenApiHelper.OPEN_API_APP_LIST, lastFeaturedApp.mReturnStr);
									mPrefEditor.commit();	
								}
							}
						} else
						{
							result = false;
							mErrorMessage = getErrorMessage(lastFeaturedApp);
						}
					} else
					{
						result = false;
						mErrorMessage = getErrorMessage(lastFeaturedApp);
					}
				} else
				{
					result = false;
					lastBanner.mException = new NoDataException(mContext.getResources().getString(
							R.string.IDS_SAPPS_BODY_NO_DATA));
					mErrorMessage = getErrorMessage(lastBanner);
				}
			} else
			{
				result = false;
				mErrorMessage = getErrorMessage(lastBanner);
			}
		} catch (Exception e)
		{
			result = false;
			mErrorMessage = getErrorMessage(null);
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Boolean _result)
	{
		Log.e(TAG, "onPostExecute()" + mWidgetData.getWidgetStateString());
		if (_result)
		{
			Log.e(TAG, "Task is Success !!!");
			try
			{
				// The thread object comes from a field initializer; a second start() on it would
				// throw IllegalThreadStateException, which this catch logs.
				mDownLoadAllBitmapThread.start();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		} else
		{
			Log.e(TAG, "Task is Failed !!!");

			Toast.makeText(mContext, mErrorMessage, Toast.LENGTH_SHORT).show();
		}

		// The broadcast goes out on both success and failure, with the outcome in both
		// "isReloaded" and "result", and is sent explicitly to the provider class for this widget
		// size.
		Intent intent = new Intent(WidgetProvider.ACTION_CLICK_RELOAD_FINISHED);
		intent.putExtra("isReloaded", _result);
		intent.putExtra("result", _result);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, mInstanceIds);
		intent.setComponent(new ComponentName(mContext, WidgetUtils.getWidgetClass(mWidgetData
				.getWidgetSize())));
		mContext.sendBroadcast(intent);
	}

	/**
	 * Runs downloadImages off the main thread, after the page list was set in doInBackground; with
	 * no pages it does nothing.
	 */
	Thread mDownLoadAllBitmapThread = new Thread(new Runnable()
	{
		@Override
		public void run()
		{
			if (mWidgetData.getPageList() != null && mWidgetData.getPageList().size() > 0)
			{
				downloadImages(mContext, mWidgetData.getPageList(), false);
			}
		}
	});

	private String getErrorMessage(NetReturn _data)
	{
		// An mErrNo of 3 yields the string for getErrString() followed by "(3)"; a null argument
		// gives the generic server-error text.
		String errStr = "";
		if (_data == null)
		{
			errStr = mContext.getString(R.string.IDS_SAPPS_POP_SERVER_ERROR_OCCURRED_TRY_LATER);
		} else
		{
			int errStrId = _data.getErrString();
			if (_data.mErrNo != 0)
			{
				errStr = mContext.getString(errStrId) + "(" + _data.mErrNo + ")";
			} else
			{
				errStr = mContext.getString(errStrId);
			}
			// 오류를 발생시킨 예외를 로그에 출력함
			if (_data.mException != null)
				_data.mException.printStackTrace();
		}

		return errStr;
	}

	/**
	 * must not use this method in main thread
	 * 
	 */
	public synchronized boolean downloadImages(Context _context, ArrayList<PageVo> _pageList,
			boolean _disableCache)
	{
		// Looks up every app product image and banner image URL through a new ImageFileCache, page
		// by page; synchronized, so this call and the bitmap thread never run it at the same time
		// on one task.
		boolean result = true;
		ImageFileCache imageFileCache = new ImageFileCache(_context);
		Bitmap bmp = null;
		for (PageVo page : _pageList)
		{
			for (AppVo appVo : page.getmAppList())
			{
				bmp = imageFileCache.getBitmap(appVo.getProductImgUrl());
				// It stops with false at the first missing bitmap only when _disableCache is true;
				// otherwise every URL is visited and the result stays true.
				if (_disableCache != false && bmp == null)
				{
					result = false;
					return result;
				}

			}

			for (BannerVo bannerVo : page.getmBannerList())
			{
				bmp = imageFileCache.getBitmap(bannerVo.getmBannerImgURL());
				if (_disableCache != false && bmp == null)
				{
					result = false;
					return result;
				}
			}
		}

		return result;
	}
}
