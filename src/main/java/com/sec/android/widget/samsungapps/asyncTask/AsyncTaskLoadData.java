/*
 * Base class for the widget data loading tasks. Subclasses supply doInBackground and set the
 * context, widget data and instance ids in their constructors. This class reads those fields in
 * onPreExecute, where it also opens preferences and picks the protocol-cache flag, and in
 * onPostExecute, where it reports the outcome. It also provides the shared error-message and
 * image-download helpers. On success a background thread runs downloadImages again over the stored
 * pages. Every outcome is broadcast to the provider class for the widget size.
 */
package com.sec.android.widget.samsungapps.asyncTask;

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
import com.sec.android.widget.samsungapps.netbase.NetBaseAsyncTask;
import com.sec.android.widget.samsungapps.utils.WidgetUtils;
import com.sec.android.widget.samsungapps.vo.AppVo;
import com.sec.android.widget.samsungapps.vo.BannerVo;
import com.sec.android.widget.samsungapps.vo.LocalAppVo;
import com.sec.android.widget.samsungapps.vo.PageVo;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

public abstract class AsyncTaskLoadData extends NetBaseAsyncTask
{
	/**
	 * Warning code
	 */
	public static final String WARN_CODE_TOP_ALL_LIST = "API2003"; 
	/**
	 * Each code names the API request whose result was null or empty; the 4x6 loader wraps them in
	 * NoDataException or appends one to an error string.
	 */
	public static final String WARN_CODE_CATEGORY_TOP_LIST = "API2031";
	public static final String WARN_CODE_FEATURED_APP_LIST = "API2235";
	public static final String WARN_CODE_FEATURED_BANNER_LIST = "API2321";
	public static final String WARN_CODE_LOCAL_APP_LIST = "API2237";
	public static final String WARN_CODE_LOCAL_BANNER_LIST = "API2327";
	public static final String WARN_CODE_CATEGORY_NAMES = "API2049";
	public static final String WARN_CODE_COUNTRY_SEARCH_EX = "API2300";
	
	protected static final String TAG = AsyncTaskLoadData.class.getSimpleName();
	
	/**
	 * Value 15*1000, passed by subclasses as both timeout arguments of getHTTPPOSTData.
	 */
	protected static final int DEFAULT_TIME_OUT = 15*1000;
	/**
	 * Context of the application
	 */
	protected Context					mContext = null;
	/**
	 * Widget data class.
	 */
	protected WidgetData				mWidgetData = null;
	/**
	 * Flag to identify use cache or network
	 */
	protected boolean 				mUseProtocolCache = false;
	/**
	 * Widget current size
	 */
	protected int					mCurrentWidgetSize = 16;
	/**
	 * Flag to identify use load cache service
	 */
	protected boolean 				mUseCache = false;
	/**
	 * Warning message
	 */
	protected String					mWarningMessage = "";
	/**
	 * Error message
	 */
	protected String					mErrorMessage = "";
	/**
	 * Preference of the application
	 */
	protected SharedPreferences 	mPrefs = null;
    /**
     * Editor of the mPref
     */
    protected SharedPreferences.Editor	mPrefEditor = null;
	/**
	 * all of instances of widgets
	 */
	protected int[] 					mInstanceIds;
	
	/**
	 * Created together with the task, so each task instance has one such thread. It reruns
	 * downloadImages on the stored page list and skips the run when that list is null or empty.
	 * Because downloadImages is synchronized, the run waits for any call still in progress on this
	 * object.
	 */
	Thread				 mDownLoadAllBitmapThread = new Thread (
			new Runnable()
			{
				@Override
				public void run()
				{
					if ( mWidgetData.getPageList() != null && mWidgetData.getPageList().size() > 0 )
					{
						downloadImages(mContext, mWidgetData.getPageList(), false);
					}
				}
			});

	@Override
	protected void onPreExecute()
	{
		// Without a context the task is cancelled and stops here, so doInBackground never runs.
		if (null == mContext) 
		{
			this.cancel(true);
			return;
		}
		
		// Assumes the subclass constructor already set mWidgetData.
		final int widgetState = mWidgetData.getWidgetState();

		// setting protocol cache and network protocol
		if ( 0 != (widgetState & 2) )
		{
			mUseProtocolCache = true;
		}
		else if ( 0 != (widgetState & 8) )
		{
			mUseProtocolCache = false;
		}
		
		if ( null == mPrefs )
		{
			// Opened once per task under a fixed file name; the editor is kept for subclasses that
			// save responses.
			mPrefs = mContext.getSharedPreferences("com.sec.android.widget.samsungapps", Context.MODE_PRIVATE);
			mPrefEditor = mPrefs.edit();
		}
				
		super.onPreExecute();
	}

	@Override
	protected void onCancelled(Boolean _ret)
	{
		Log.d(TAG, "onCancelled() ");
		super.onCancelled(_ret);
	}
	
	@Override
	protected void onPostExecute(Boolean _isSucceed)
	{
		// A warning is toasted only on success, while a failure toasts mErrorMessage instead.
		if(true == _isSucceed.booleanValue())
		{
			Log.e(TAG, "Task is Success !!!");
			if ( !mWarningMessage.equals("") )
			{
				Toast.makeText(mContext, mWarningMessage, Toast.LENGTH_LONG).show();
			}
			// mDownLoadAllBitmapThread start event
	        try
	        {
	        	// The image refresh runs on its own thread after this method returns. A failure to
	        	// start it is only logged.
	        	mDownLoadAllBitmapThread.start();
	        }
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
		}
		else
		{
			Log.e(TAG, "Task is Failed !!!");
			Toast.makeText(mContext, mErrorMessage, Toast.LENGTH_LONG).show();
		}
		
		// notify to finish loading app list
		Intent reloadIntent = new Intent(WidgetProvider.ACTION_RELOAD_FINISHED);
		// Both extras carry the same success flag. The explicit component limits the broadcast to
		// the provider class for this widget size, along with the ids of the widgets to update.
		reloadIntent.putExtra("isReloaded", _isSucceed);
		reloadIntent.putExtra("result", _isSucceed);
		reloadIntent.putExtra("appWidgetIds", mInstanceIds);
		reloadIntent.setComponent(new ComponentName(mContext, WidgetUtils.getWidgetClass(mWidgetData.getWidgetSize())));
        mContext.sendBroadcast(reloadIntent);
	}
	
	/**
	 * For making error Message
	 * @param _data contains data which occur exception
	 * @return error messages
	 */
	protected String getErrorMessage(NetReturn _data)
	{
		// A null input gives the generic error string. Otherwise the resource id comes from
		// getErrString, and a nonzero error number is appended, so errNo 500 gives the message
		// followed by " (500)". With errNo zero the same message is returned whether or not an
		// exception is attached; a non-empty exception message only adds a stack trace to the log.
		String errorMessage = "";
		
		if ( null == _data )
		{
			errorMessage = mContext.getString(R.string.IDS_SAPPS_BODY_ERROR);
		}
		else
		{
			// Set message ID
			int mesID = _data.getErrString();

			if ( 0 != _data.mErrNo )
			{
				errorMessage = mContext.getString(mesID);
				errorMessage += " (" + _data.mErrNo + ")";
			}
			else if(_data.mException != null && _data.mException.getMessage() != null && !_data.mException.getMessage().equals(""))
			{
				Log.i("dbg", "There?");
				_data.mException.printStackTrace();
				errorMessage = mContext.getString(mesID);
			}
			else
			{
				// Set error message
				errorMessage = mContext.getString(mesID);
			}
		}
		
		return errorMessage;
	}
	
	/**
	 * To load all images of application
	 * @param _context is Context of appliation
	 * @param _pageList is a list for contains all images url
	 * @param _isPerfect if true, fail as soon as any image can't be loaded
	 * @return download success or not (true : success, false : fail)
	 */
	public synchronized boolean downloadImages(Context _context, ArrayList<PageVo> _pageList, boolean _isPerfect)
	{
		// A new file cache is made on each call. With _isPerfect false every image is requested
		// and null results are ignored, so the result is true unless an exception is caught.
		ImageFileCache cache = new ImageFileCache(_context);
		Iterator<PageVo> pageIter = _pageList.iterator();
		
		try
		{
			while(pageIter.hasNext())
			{
				PageVo pageVo = pageIter.next();
				Iterator<AppVo> iterApp = pageVo.getmAppList().iterator();
				Bitmap bm = null;
				
				while(iterApp.hasNext())
				{
					AppVo app = iterApp.next();
					// The returned bitmap is only null-checked, never kept.
					bm = cache.getBitmap(app.getProductImgUrl());
					if(true == _isPerfect && null == bm)
					{
						return false;
					}
				}
	
				// Sections are visited in the order the page was filled: apps, banners, local
				// apps, local banners.
				Iterator<BannerVo> iterBanner = pageVo.getmBannerList().iterator();
				while(iterBanner.hasNext())
				{
					BannerVo banner = iterBanner.next();
					bm = cache.getBitmap(banner.getmBannerImgURL());
					if(true == _isPerfect && null == bm)
					{
						return false;
					}
				}
	
				Iterator<LocalAppVo> iterLocalApp = pageVo.getmLocalAppList().iterator();
				while(iterLocalApp.hasNext())
				{
					LocalAppVo localApp = iterLocalApp.next();
					bm = cache.getBitmap(localApp.getProductImgUrl());
					if(true == _isPerfect && null == bm)
					{
						return false;
					}
				}

				Iterator<BannerVo> localBannerIter = pageVo.getmLocalBannerList().iterator();
				while(localBannerIter.hasNext())
				{
					BannerVo banner = localBannerIter.next();
					bm = cache.getBitmap(banner.getmBannerImgURL());
					if(true == _isPerfect && null == bm)
					{
						return false;
					}
				}
			}
			return true;
		}
		catch(ConcurrentModificationException ce)
		{
			// Reached if a list is modified while it is being iterated; the call then reports
			// failure.
			Log.e(TAG,"ConcurrentModificationException on downloadImages()" );
			ce.printStackTrace();
		}
		catch(Exception e)
		{
			Log.e(TAG,"Exception on downloadImages()" );
			e.printStackTrace();
		}
		return false;
	}

}
