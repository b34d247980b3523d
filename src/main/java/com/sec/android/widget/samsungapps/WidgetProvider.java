/*
 * Turns app-widget broadcasts into widget screens and store deep links. The overloaded onReceive
 * takes the widget size from its caller and loads the WidgetData for that size. It corrects the
 * state machine that data holds for the error and periodic-update cases, then dispatches on the
 * intent action. Clicks on apps, banners, categories and search open store links and start an
 * async click-log task. Reload and start requests check connectivity and account, draw a loading
 * layout, and run an async data load; a reload-finished broadcast later redraws every listed
 * instance. The draw methods set the shared widget state as they render, and setOnclickAction
 * wires each view back to this class's broadcasts.
 */
package com.sec.android.widget.samsungapps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.sec.android.widget.samsungapps.asyncTask.AsyncTaskLoadWidgetData;
import com.sec.android.widget.samsungapps.asyncTask.AsyncTaskWidgetClickLog;
import com.sec.android.widget.samsungapps.data.WidgetData;
import com.sec.android.widget.samsungapps.data.WidgetDataManager;
import com.sec.android.widget.samsungapps.utils.DeviceInfo;
import com.sec.android.widget.samsungapps.utils.WidgetTextBitmap;
import com.sec.android.widget.samsungapps.utils.WidgetUtils;
import com.sec.android.widget.samsungapps.vo.AppVo;
import com.sec.android.widget.samsungapps.vo.BannerVo;
import com.sec.android.widget.samsungapps.vo.PageVo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.RejectedExecutionException;

/**
 * Widget state lives in the WidgetData object shared through WidgetDataManager, so the draw
 * methods must set it before the next broadcast reads it; the instance fields only carry values
 * within one broadcast.
 */
public class WidgetProvider extends AppWidgetProvider 
{
	private static final String TAG = WidgetProvider.class.getSimpleName();

	/**
	 * Package name of this class, used both as the prefix of every custom action below and as the
	 * name of the SharedPreferences file.
	 */
	public static final String PNAME = WidgetProvider.class.getPackage().getName().toString();

	/* Service Action */
	public static final int SERVICE_ACTION_ONSTART = 0;
	public static final int SERVICE_ACTION_RENDERVIEWS = 1;
	public static final int SERVICE_ACTION_LAYOUTVIEWS = 2;

	/**
	 * A full action string with no package prefix; onReceive gives it its own branch and lets it
	 * pass the error-state check unchanged.
	 */
	public static final String ACTION_TERMS_AGREE = "com.sec.android.app.samsungapps.Disclaimer";

	public static final String ACTION_3G_AGREE = PNAME+".3G_AGREE";
	public static final String ACTION_CLICK_RELOAD = PNAME+".CLICK_RELOAD";
	public static final String ACTION_CLICK_RELOAD_FINISHED = PNAME+".CLICK_RELOAD_FINISHED";
	public static final String ACTION_GOTO_APPS = PNAME+".GOTO_APPS";
	public static final String ACTION_TAP_TO_START = PNAME+".TAP_TO_START";
	public static final String ACTION_SEARCH = PNAME+".SEARCH";
	public static final String ACTION_CLICK_NEXT = PNAME+".CLICK_NEXT";
	public static final String ACTION_CLICK_APP = PNAME+".CLICK_APP";
	public static final String ACTION_CLICK_BANNER = PNAME+".CLICK_BANNER";
	public static final String ACTION_CLICK_CATEGORY = PNAME+".CLICK_CATEGORY";
	public static final String ACTION_SETTINGS_FINISHED = PNAME+".SETTINGS_FINISHED";
	public static final String WRONG_ACTION = PNAME+".WRONG";

	/**
	 * Set at the start of each onReceive from the manager for mWidgetSize; every draw method
	 * writes its state into this object.
	 */
	private WidgetData mWidgetData;
	/**
	 * Kept so a newer load can cancel an unfinished one; safeLoadWidgetData replaces it on each
	 * call.
	 */
	private AsyncTaskLoadWidgetData mLoadWidgetDataTask = null;
	private AsyncTaskWidgetClickLog mWidgetClickLogTask = null;

	/**
	 * Opened lazily on the first onReceive; drawIdleLayout writes through mPrefEditor, so it must
	 * not run before onReceive has set both.
	 */
	private SharedPreferences mPrefs = null;
	SharedPreferences.Editor mPrefEditor = null; 
	/**
	 * Copy of the "loadCacheFirst" preference read in onReceive; it becomes true after the first
	 * idle layout is drawn, and onUpdate uses it to pick idle or intro layouts.
	 */
	private boolean mIsLoadCacheFirst = false;

	/**
	 * Chooses the data set, the provider class targeted by click intents and mass updates, and the
	 * size passed to the load task and the mobile-data activity.
	 */
	private int mWidgetSize = WidgetData.INVALID_WIDGET_SIZE;

	/**
	 * Must be called with the widget size by the size-specific caller; it ends with
	 * super.onReceive, which passes update and enable broadcasts on to onUpdate and onEnabled with
	 * the state already corrected here.
	 */
	public void onReceive(Context _context, Intent _intent, int _widgetSize) 
	{
		Log.d(TAG, "onReceive()");

		WidgetDataManager widgetDataManager = WidgetDataManager.getInstance(_context);
		mWidgetSize = _widgetSize;
		mWidgetData = widgetDataManager.getWidgetData(mWidgetSize);

		DeviceInfo.getInstance(_context);

		if(_context==null || _intent==null)
			return;

		String action = _intent.getAction();
		// A missing widget id falls back to 0, and a missing page or index falls back to -1, which
		// the click branches treat as absent.
		int instanceId = _intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
		int page = _intent.getIntExtra("page", -1);
		int index = _intent.getIntExtra("index", -1);

		// The editor is created together with the preferences so that drawIdleLayout can store the
		// cache flag later in this broadcast.
		if(mPrefs==null)
		{
			mPrefs = _context.getSharedPreferences(WidgetProvider.PNAME, Context.MODE_PRIVATE);
			mPrefEditor = mPrefs.edit();
		}

		mIsLoadCacheFirst = mPrefs.getBoolean("loadCacheFirst", false);
		final boolean dontShow3GAlert = WidgetUtils.getPreference3gPopupDontShow(_context);

		Log.d(TAG, "onReceive()#S##########################################");
		Log.d(TAG,  "WidgetSize = " + _widgetSize + "\n"
				+ "Action = " +_intent.getAction() + "\n"
				+ "State = " + mWidgetData.getWidgetStateString() + "\n"
				+ "PageList Size = " + mWidgetData.getPageList().size() + "\n"
				+ "loadCacheFirst = " + mIsLoadCacheFirst + "\n"
				+ "dontshow3galert = " + dontShow3GAlert + "\n"
				+ "instanceId = " + instanceId );
		Log.d(TAG, "onReceive()#E###########################################");

		// In the error state, only the listed startup actions may go on, and only when no cached
		// data exists; any other action redraws the intro and shows an error toast.
		if( mWidgetData.isWidgetState(WidgetData.WIDGET_STATE_TERM) )
		{
			if(	!mIsLoadCacheFirst	// 로컬 데이터가 없고
				&& !AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action)	// AppWidget 설치 처음 성공시
				&& !AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)	// 주기적 업데이트인 경우
				&& !ACTION_TAP_TO_START.equals(action) 							// "Tap to start!" 버튼 클릭 했을 경우
				&& !ACTION_TERMS_AGREE.equals(action))							// AppWidget 설치 후 약관동의 버튼 눌렀을 경우
			{
				drawInitLayout(_context, instanceId);
				// drawInitLayout has just switched the state to INIT, so this restores the error
				// state it had before.
				mWidgetData.setWidgetState(WidgetData.WIDGET_STATE_TERM);
				// Replaces the action so that none of the branches below match; super.onReceive
				// still receives the original intent.
				action = WRONG_ACTION;
				Toast.makeText(_context, _context.getResources().getString(R.string.IDS_SAPPS_BODY_OTHER_ERROR) +
						"("+_context.getResources().getString(R.string.IDS_SAPPS_BODY_NO_DATA)+")", Toast.LENGTH_LONG).show();
			}
		}

		// A periodic update leaves the error state here, before super.onReceive calls onUpdate, so
		// the saved state agrees with the layout onUpdate draws.
		if( AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) 	// 주기적 업데이트인 경우
				&& mWidgetData.isWidgetState(WidgetData.WIDGET_STATE_TERM) )	// error 상태
		{
			// Moves to IDLE only when the disclaimer is skipped and cached data exists; otherwise
			// it returns to INIT and the intro screen.
			if(DeviceInfo.getDisclaimerSkipFromSamsungApps(_context) && mIsLoadCacheFirst)
			{
				mWidgetData.setWidgetState(WidgetData.WIDGET_STATE_IDLE);
			}
			else
			{
				mWidgetData.setWidgetState(WidgetData.WIDGET_STATE_INIT);
			}
		}

		// The loading layout depends on the current state: INIT shows the intro spinner and keeps
		// the cache flag, while IDLE shows the refresh spinner without it.
		if( ACTION_3G_AGREE.equals(action) )	// 모바일 데이터 사용 동의 후 widget 로딩
		{
			if( mWidgetData.isWidgetState(WidgetData.WIDGET_STATE_INIT) )
			{
				drawInitLoadingLayout(_context, instanceId, true);	// init loading 표시
			}
			else if( mWidgetData.isWidgetState(WidgetData.WIDGET_STATE_IDLE)  )
			{
				drawIdleLoadingLayout(_context, instanceId, false);	//	back loading 표시
			}
			loadWidgetData(_context, instanceId);
		}
		else if( ACTION_TERMS_AGREE.equals(action) )	// AppWidget 설치 후 약관동의 버튼 눌렀을 경우
		{
			// nothing..
		}
		else if( AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action) 	// 주기적 업데이트인 경우
				|| AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(action) ) 		// AppWidget 설치 처음 성공시
		{
			Log.e("widgetdev", "AppWidgetManager.ACTION_APPWIDGET_UPDATE");
		}
		else if( ACTION_GOTO_APPS.equals(action) ) {
			startSamsungApps(_context);
		}
		else if( ACTION_CLICK_APP.equals(action) )
		{
			// Both page and index must be given and lie within the current lists; a click from
			// an older layout that the lists no longer hold does nothing.
			if(page>-1 && index>-1 && page<mWidgetData.getPageList().size())
			{
				PageVo pageVo = mWidgetData.getPageList().get(page);
				ArrayList<AppVo> appList = pageVo.getCurPageAppList();
				if(appList != null && index<appList.size())
				{
					AppVo appVo = appList.get(index);
					doActionClickApp(_context, appVo, page, index);
				}
			}
		}
		else if( ACTION_CLICK_BANNER.equals(action) )
		{
			if(page>-1 && index>-1 && page<mWidgetData.getPageList().size())
			{
				PageVo pageVo = mWidgetData.getPageList().get(page);
				ArrayList<BannerVo> bannerList = pageVo.getCurPageBannerList();
				if(bannerList != null && index<bannerList.size())
				{
					BannerVo bannerVo = bannerList.get(index);
					doActionClickBanner(_context, bannerVo, page, index);
				}
			}
		}
		else if( ACTION_CLICK_CATEGORY.equals(action) )
		{
			// Only non-negative indexes go on; doActionClickCategory then ignores ids outside 1 to
			// 6.
			if(index>-1)
			{
				doActionClickCategory(_context, index);
			}

		}
		else if( ACTION_CLICK_NEXT.equals(action) )
		{
			doActionClickNext(_context, instanceId);
		}
		else if( ACTION_CLICK_RELOAD.equals(action) )
		{
			doActionReloadPages(_context, instanceId);
		}
		else if( ACTION_TAP_TO_START.equals(action) )
		{
			doActionGointoPages(_context, instanceId);
		}
		else if( ACTION_CLICK_RELOAD_FINISHED.equals(action) )
		{
			// Expects an extras bundle carrying the reload result and the array of instance ids to
			// redraw.
			Bundle bundle = _intent.getExtras();
			boolean isWidgetDataLoaded = bundle.getBoolean("isReloaded", false);
			// The state is read once before the loop because each draw call below changes it;
			// reading it per id would let later ids take a different branch than the first one.
			int widgetState = mWidgetData.getWidgetState();

			// 여러 개의 instanceId 가 인자로 넘어올 수 있다.
			int [] instanceIds = bundle.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS);

				// Example: state INIT_LOADING with isReloaded true draws the full idle layout for
				// every id, and the same state with isReloaded false returns each id to the intro
				// layout.
				for(int id : instanceIds) {
					if(isWidgetDataLoaded) {
						if( (widgetState&WidgetData.WIDGET_STATE_IDLE_LOADING)!=0 )
							drawIdleBackLayout(_context, id, false);
						else if( (widgetState&WidgetData.WIDGET_STATE_INIT_LOADING)!=0 )
							drawIdleLayout(_context, id);
						else if( (widgetState&WidgetData.WIDGET_STATE_TERM)!=0 )
							drawIdleLayout(_context, id);
					} else {
						if( (widgetState&WidgetData.WIDGET_STATE_IDLE_LOADING)!=0 )
							drawIdleBackLayout(_context, id, false);
						else if( (widgetState&WidgetData.WIDGET_STATE_INIT_LOADING)!=0 )
							drawInitLayout(_context, id);
						else if( (widgetState&WidgetData.WIDGET_STATE_INIT)!=0 )
							drawInitLayout(_context, id);
					}
				}
		}
		else if( ACTION_SEARCH.equals(action) )
		{
			startSearch(_context);

			// A fixed click-log entry for the search icon, built in the same @-separated format as
			// the entries made by the click handlers below.
			String logParam = "1@S@1@SearchResult";
			sendWidgetClickLog(_context, logParam);
		}

		// Runs for every action, including the rewritten error case, so the base class still
		// handles standard widget broadcasts.
		super.onReceive(_context, _intent);
	}

	/**
	 * Uses the package manager's launch intent for the store package, which is null when that
	 * package is not installed.
	 */
	private void startSamsungApps(Context _context)
	{
		Intent intent = _context.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.samsungapps");
		if (intent != null)
			_context.startActivity(intent);
	}

	private void startSearch(Context _context)
	{
		WidgetUtils.goMarket(_context, "samsungapps://SearchResult");
	}



	/**
	 * The log entry is page, marker, index and link path joined by @; for example page 1, index 2
	 * and GUID g give "1@B@2@ProductDetail/g".
	 */
	private void doActionClickApp(Context _context, AppVo _appVo, int _page, int _index)
	{
		String market = "samsungapps://ProductDetail/" + _appVo.getGUID();
		WidgetUtils.goMarket(_context, market);

		StringBuffer logParam = new StringBuffer();
		logParam.append(_page);
		logParam.append("@B@");
		logParam.append(_index);
		logParam.append("@ProductDetail/");
		logParam.append(_appVo.getGUID());

		sendWidgetClickLog(_context, logParam.toString() );
	}

	/**
	 * Banner type "0" opens a product page, "1" opens a product set together with the banner
	 * title, and "2" opens the banner's web link. Any other type only logs a warning and sends no
	 * click log.
	 */
	private void doActionClickBanner(Context _context, BannerVo _bannerVo, int _page, int _index)
	{
		StringBuffer logParam = new StringBuffer();
		// This default text is what the warning for an unknown banner type prints.
		String market = "지원하지 않는 배너 타입 입니다.";

		if( "0".equals(_bannerVo.getmBannerType()) )
		{
			market = "samsungapps://ProductDetail/" + _bannerVo.getmAppID();
			WidgetUtils.goMarket(_context, market);
			logParam.append(_page);
			logParam.append("@B@");
			logParam.append(_index);
			logParam.append("@ProductDetail/");
			logParam.append(_bannerVo.getmAppID());
		}
		else if( "1".equals(_bannerVo.getmBannerType()) )
		{
			market = "samsungapps://ProductSetList/" + _bannerVo.getmBannerProductID();
			WidgetUtils.goMarket(_context, market, _bannerVo.getmBannerTitle());
			logParam.append(_page);
			logParam.append("@B@");
			logParam.append(_index);
			logParam.append("@ProductSetList/");
			logParam.append(_bannerVo.getmBannerProductID());
		}
		else if( "2".equals(_bannerVo.getmBannerType()) )
		{
			market = _bannerVo.getmBannerLinkURL();
			WidgetUtils.goOutLink(_context, market);
			logParam.append(_page);
			logParam.append("@B@");
			logParam.append(_index);
			logParam.append("@");
			logParam.append(market.replaceFirst("^http[s]?://", ""));
		}
		else
		{
			Log.w(TAG, market);
			return;
		}

		sendWidgetClickLog(_context, logParam.toString() );
	}

	/**
	 * Maps category ids 1 to 6 to a store deep link and its log entry; any other id leaves the url
	 * empty, so nothing is opened or logged.
	 */
	private void doActionClickCategory(Context _context, int _id)
	{
		String url = "";
		String logUrl = "";

		switch(_id)
		{
		case 1:
			url = "samsungapps://CategoryList/0000000328";
			logUrl = "2@L@1@CategoryList/0000000328";
			break;
		case 2:
			url = "samsungapps://PaidProductList/";
			logUrl = "2@L@2@PaidProductList/"; 
			break;
		case 3:
			url = "samsungapps://FreeProductList/";
			logUrl = "2@L@3@FreeProductList/";
			break;
		case 4:
			url = "samsungapps://MainCategoryList/";
			logUrl = "2@L@4@MainCategoryList"; 
			break;
		case 5:
			url = "samsungapps://CategoryList/0000003553";
			logUrl = "2@L@1@CategoryList/0000003553";
			break;
		case 6:
			url = "samsungapps://CategoryList/0000000344";
			logUrl = "2@L@2@CategoryList/0000000344";
			break;
		}
		if( !"".equals(url) )
		{
			WidgetUtils.goMarket(_context, url);
			sendWidgetClickLog(_context, logUrl);
		}
	}

	/**
	 * A partial update that only advances the page flipper, so the pages already bound by
	 * drawIdleLayout stay in place.
	 */
	private void doActionClickNext(Context _context, int _instanceId)
	{
		Log.d(TAG, "doActionClickNext() instanceId : " + _instanceId);
		RemoteViews _pageRv = new RemoteViews(_context.getPackageName(), R.layout.widget_page_layout);
		_pageRv.showNext(R.id.page_flipper);
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(_context);
		widgetManager.partiallyUpdateAppWidget(_instanceId, _pageRv);
	}

	/**
	 * Refreshes an idle widget. Wi-Fi loads at once, while mobile data loads only when the user
	 * has chosen not to see the prompt again and otherwise opens the consent activity. With no
	 * network a toast is shown and the state does not change.
	 */
	private void doActionReloadPages(Context _context, int _instanceId)
	{
		Log.d(TAG, "doActionLoadPages() " + _instanceId);
		switch(WidgetUtils.isConnected(_context)) 
		{
		case MOBILE:
			if(WidgetUtils.getPreference3gPopupDontShow(_context)) 
			{
				drawIdleLoadingLayout(_context, _instanceId, false);	
				loadWidgetData(_context, _instanceId); 
			}
			else 
			{
				startAlertActivity(_context, _instanceId);
			}
			break;
		case WIFI:
			drawIdleLoadingLayout(_context, _instanceId, false);	
			loadWidgetData(_context, _instanceId); 
			break;
		case NOT_AVAILABLE:
			Toast.makeText(_context, R.string.IDS_SAPPS_POP_NETWORK_DISCONNECTED, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Works like doActionReloadPages for the first load from the intro screen, but draws the intro
	 * spinner and sets the cache flag.
	 */
	private void doActionGointoPages(Context _context, int _instanceId)
	{
		Log.d(TAG, "doActionLoadPages() " + _instanceId);
		Log.d(TAG, "widget state : " +mWidgetData.getWidgetStateString());

		switch(WidgetUtils.isConnected(_context)) 
		{
		case MOBILE:
			if(WidgetUtils.getPreference3gPopupDontShow(_context)) 
			{
				drawInitLoadingLayout(_context, _instanceId, true);	
				loadWidgetData(_context, _instanceId); 
			}
			else 
			{
				startAlertActivity(_context, _instanceId);
			}
			break;
		case WIFI:
			drawInitLoadingLayout(_context, _instanceId, true);	
			loadWidgetData(_context, _instanceId); 
			break;
		case NOT_AVAILABLE:
			Toast.makeText(_context, R.string.IDS_SAPPS_POP_NETWORK_DISCONNECTED, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * Passes the link to goMarket only when its scheme is one of those listed or "appname"; a link
	 * with no scheme or any other scheme is ignored.
	 */
	public void goUrl(Context context, String _url)
	{
		Log.d(TAG, "goUrl()");

		Uri uri = Uri.parse(_url);

		String scheme = uri.getScheme();

		if (scheme != null)
		{
			if("samsungapps".equals(scheme) 
					|| "musichub".equals(scheme) 
					|| "videohub".equals(scheme) 
					|| "readershub".equals(scheme)
					|| "learninghub".equals(scheme)
					|| "gamehub".equals(scheme)
					|| "market".equals(scheme)) 
			{
				WidgetUtils.goMarket(context, _url);
			}
			else if("appname".equals(scheme)) 
			{
				WidgetUtils.goMarket(context, _url);
			}
		}

	}

	/**
	 * The consent activity receives the widget size and instance id as extras; the flags start it
	 * from this non-activity context and reuse an existing copy at the top.
	 */
	private void startAlertActivity(Context _context, int _instanceId) {

		Log.d(TAG, "startAlertActivity()");
		Intent intent = new Intent(_context, MobileAgreeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("WidgetSize", mWidgetSize);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _instanceId);

		_context.startActivity(intent);
	}

	/**
	 * Logs this package's name and version when the first instance is added; a failed package
	 * lookup is ignored so that the base method still runs.
	 */
	@Override
	public void onEnabled(Context _context) 
	{
		Log.d(TAG, "onEnabled()");

		Log.i(TAG, "#####################################################");
		try {
			Log.i(TAG, "SamsungAppsWidget Package : "+_context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).packageName);
			Log.i(TAG, "SamsungAppsWidget ver. : "+_context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName);
			Log.i(TAG, "#####################################################");
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		super.onEnabled(_context);

	}

	/**
	 * Draws every requested id as idle when cached data exists and as the intro otherwise; both
	 * paths set the shared state inside the draw call.
	 */
	@Override
	public void onUpdate(Context _context, AppWidgetManager _appWidgetManager, int[] _appWidgetIds) 
	{
		Log.d(TAG, "onUpdate() " + _appWidgetIds.length + " widgets");

		if(mIsLoadCacheFirst) 
		{
			for (int id: _appWidgetIds) 
			{
				drawIdleLayout(_context,id);
			}
		} 
		else 
		{
			for (int id: _appWidgetIds) 
			{
				drawInitLayout(_context,id);
			}
		}
		super.onUpdate(_context, _appWidgetManager, _appWidgetIds);
	}

	/**
	 * A full update that replaces the whole view tree with the intro layout and sets the state to
	 * INIT; its two click targets send TAP_TO_START and GOTO_APPS back to this class.
	 */
	private void drawInitLayout(Context _context,int _instanceId){

		Log.d(TAG, "drawInitLayout()" + _instanceId);

		mWidgetData.setWidgetState(WidgetData.WIDGET_STATE_INIT);

		RemoteViews introRv = new RemoteViews(_context.getPackageName(), R.layout.widget_intro_layout);

		introRv.setImageViewResource(R.id.txt_title, R.drawable.isa_widget_title_home);
		introRv.setImageViewBitmap(R.id.start_load_web_widget_button, WidgetTextBitmap.getIntroTapToTitleBitmap(_context));

		introRv.setViewVisibility(R.id.start_load_web_widget_button, View.VISIBLE);
		introRv.setViewVisibility(R.id.dummy_progress_layout, View.GONE);

		setOnclickAction(_context,_instanceId,ACTION_TAP_TO_START,introRv,R.id.start_load_web_widget_button);
		setOnclickAction(_context,_instanceId,ACTION_GOTO_APPS,introRv,R.id.txt_title);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(_context);
		appWidgetManager.updateAppWidget(_instanceId, introRv);

	}

	/**
	 * A partial update that only swaps the start button for the progress view, so it relies on the
	 * intro layout already being on the widget.
	 */
	private void drawInitLoadingLayout(Context _context,int _instanceId, boolean _useCacheData){
		Log.d(TAG, "drawInitLoadingLayout() " + _instanceId);

		mWidgetData.setWidgetState(WidgetData.WIDGET_STATE_INIT_LOADING);

		if( _useCacheData )
			mWidgetData.addWidgetStateFlag(WidgetData.WIDGET_STATE_FLAG_USECACHE);
		else
			mWidgetData.deleteWidgetStateFlag(WidgetData.WIDGET_STATE_FLAG_USECACHE);

		RemoteViews rv = new RemoteViews(_context.getPackageName(), R.layout.widget_intro_layout);

		rv.setViewVisibility(R.id.start_load_web_widget_button, View.GONE);
		rv.setViewVisibility(R.id.dummy_progress_layout, View.VISIBLE);

		AppWidgetManager widgetManager = AppWidgetManager.getInstance(_context);
		// Only this one instance is updated, unlike the idle loading and idle back layouts, which
		// update every instance of the provider.
		widgetManager.partiallyUpdateAppWidget(_instanceId, rv);

	}

	/**
	 * A full update to the paged layout whose flipper is filled by WidgetService. It also shows
	 * the current date and binds the title, search, next and refresh clicks.
	 */
	private void drawIdleLayout(Context _context,int _instanceId){

		Log.d(TAG, "drawIdleLayout()" + _instanceId);
		mWidgetData.setWidgetState(WidgetData.WIDGET_STATE_IDLE);

		RemoteViews rv = new RemoteViews(_context.getPackageName(), R.layout.widget_page_layout);

		Intent intent = new Intent(_context, WidgetService.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _instanceId);
		// The data URI is built after the id extra is added, so it carries the instance id; the
		// framework compares intents without extras, so this gives each instance its own adapter.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));

		// Set up the RemoteViews object to use a RemoteViews adapter.  
		// This adapter connects
		// to a RemoteViewsService  through the specified intent.
		// This is how you populate the data.
		rv.setRemoteAdapter(R.id.page_flipper, intent);

		rv.setViewVisibility(R.id.refresh_button, View.VISIBLE);
		rv.setViewVisibility(R.id.refresh_progress, View.GONE);
		String updateDate = WidgetUtils.getCurDateString(_context, Calendar.getInstance());
		rv.setTextViewText(R.id.refresh_date_text, updateDate);

		// only cache first
		if(!mIsLoadCacheFirst) 
		{
			// Saves that cached data now exists, so later broadcasts and onUpdate start from the
			// idle layout rather than the intro.
			mPrefEditor.putBoolean("loadCacheFirst", true);
			mPrefEditor.commit();
		}

		rv.setImageViewResource(R.id.txt_title, R.drawable.isa_widget_title);
		setOnclickAction(_context,_instanceId,ACTION_GOTO_APPS,rv,R.id.txt_title); // Samsung Apps 타이틀
		setOnclickAction(_context,_instanceId,ACTION_SEARCH,rv,R.id.img_serch); // 서치아이콘
		setOnclickAction(_context,_instanceId,ACTION_CLICK_NEXT,rv,R.id.move_page_next); // >
		setOnclickAction(_context,_instanceId,ACTION_CLICK_RELOAD,rv,R.id.refresh_button); // 새로고침

		AppWidgetManager widgetManager = AppWidgetManager.getInstance(_context);
		widgetManager.updateAppWidget(_instanceId, rv);

	}
	/**
	 * Ends a background refresh by hiding the progress, showing the refresh date, and telling the
	 * flipper adapters of all instances that their data has changed.
	 */
	private void drawIdleBackLayout(Context _context,int _instanceId, boolean _useCacheData)
	{
		Log.d(TAG, "drawIdleBackLayout() " + _instanceId);
		mWidgetData.setWidgetState(WidgetData.WIDGET_STATE_IDLE);

		if( _useCacheData )
			mWidgetData.addWidgetStateFlag(WidgetData.WIDGET_STATE_FLAG_USECACHE);
		else
			mWidgetData.deleteWidgetStateFlag(WidgetData.WIDGET_STATE_FLAG_USECACHE);

		RemoteViews rv = new RemoteViews(_context.getPackageName(), R.layout.widget_page_layout);

		rv.setViewVisibility(R.id.refresh_progress, View.GONE);
		rv.setViewVisibility(R.id.refresh_button, View.VISIBLE);
		String updateDate = WidgetUtils.getCurDateString(_context, Calendar.getInstance());
		rv.setTextViewText(R.id.refresh_date_text, updateDate);

		// 해당 타입의 모든 위젯을 업데이트 한다.
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(_context);
		// Every instance of the provider class for this widget size is updated, not only the id
		// that was passed in.
		ComponentName provider = new ComponentName(_context, WidgetUtils.getWidgetClass(mWidgetSize));
		int[] appWidgetIds = widgetManager.getAppWidgetIds(provider);

		// partiallyUpdateAppWidget 사용시 , This method will fail if the widget is not part of the current active set as determined by updateAppWidgetIds
		widgetManager.partiallyUpdateAppWidget(appWidgetIds, rv);
		// Without this call the flippers keep showing the old pages, because the partial update
		// above does not rebind the adapter.
		widgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, R.id.page_flipper);
	}

	/**
	 * Shows the refresh progress and the loading text on every instance of this size, leaving
	 * their pages in place while the data loads.
	 */
	private void drawIdleLoadingLayout(Context _context,int _instanceId, boolean _useCacheData)
	{
		Log.d(TAG, "drawIdleLoadingLayout() " + _instanceId);
		mWidgetData.setWidgetState(WidgetData.WIDGET_STATE_IDLE_LOADING);

		if( _useCacheData )
			mWidgetData.addWidgetStateFlag(WidgetData.WIDGET_STATE_FLAG_USECACHE);
		else
			mWidgetData.deleteWidgetStateFlag(WidgetData.WIDGET_STATE_FLAG_USECACHE);

		RemoteViews rv = new RemoteViews(_context.getPackageName(), R.layout.widget_page_layout);

		rv.setViewVisibility(R.id.refresh_progress, View.VISIBLE);
		rv.setViewVisibility(R.id.refresh_button, View.GONE);
		String strLoading = _context.getString(R.string.IDS_SAPPS_BODY_LOADING_ING);
		rv.setTextViewText(R.id.refresh_date_text, strLoading);

		AppWidgetManager widgetManager = AppWidgetManager.getInstance(_context);
		ComponentName provider = new ComponentName(_context, WidgetUtils.getWidgetClass(mWidgetSize));
		int[] appWidgetIds = widgetManager.getAppWidgetIds(provider);

		// partiallyUpdateAppWidget 사용시 , This method will fail if the widget is not part of the current active set as determined by updateAppWidgetIds
		widgetManager.partiallyUpdateAppWidget(appWidgetIds, rv);
	}



	/**
	 * Without a device account and without the disclaimer skip, it opens the store app and returns
	 * this instance to the intro layout instead of loading. Otherwise it loads remote data for
	 * this one instance.
	 */
	private void loadWidgetData(Context _context, int _instanceId){

		Log.d(TAG, "loadWidgetData()");

		Log.d(TAG, ">>>>>>>>>> isHaveSamsungAccount : " + WidgetUtils.isHaveSamsungAccount(_context));
		Log.d(TAG, ">>>>>>>>>> getDisclaimerSkipFromSamsungApps : " + DeviceInfo.getDisclaimerSkipFromSamsungApps(_context));
		if( !WidgetUtils.isHaveSamsungAccount(_context) && !DeviceInfo.getDisclaimerSkipFromSamsungApps(_context) )
		{
			Intent intent = _context.getPackageManager().getLaunchIntentForPackage("com.sec.android.app.samsungapps");
			if (intent != null)
				_context.startActivity(intent.addCategory(Intent.CATEGORY_LAUNCHER));

			drawInitLayout(_context, _instanceId);
		}
		else
		{
			safeLoadWidgetData(_context, new int[]{_instanceId}, false);
		}

	}

	/**
	 * Cancels an unfinished earlier load before starting a new one. A rejected execute is only
	 * logged, so the widget can stay on its loading layout.
	 */
	private void safeLoadWidgetData(Context _context, int[] _instanceIds, boolean _loadLocalData) {

		Log.d(TAG, "safeLoadWidgetData()");
		// Cancel the thread's execution if it hasn't already finished.
		if (mLoadWidgetDataTask != null && AsyncTask.Status.FINISHED != mLoadWidgetDataTask.getStatus())
			mLoadWidgetDataTask.cancel(true);

		mLoadWidgetDataTask = new AsyncTaskLoadWidgetData(_context, _instanceIds, mWidgetSize, _loadLocalData);

		try {
			mLoadWidgetDataTask.execute();
		} catch (RejectedExecutionException e) {
			Log.w(TAG, "safeLoadData\n" + e.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Follows the same cancel-then-replace pattern as safeLoadWidgetData, sending the entry along
	 * with the device identifier held by DeviceInfo.
	 */
	private void sendWidgetClickLog(Context context, String logList)
	{
		Log.d(TAG, "sendWidgetClickLog()");


		if (mWidgetClickLogTask != null && AsyncTask.Status.FINISHED != mWidgetClickLogTask.getStatus())
			mWidgetClickLogTask.cancel(true);

		mWidgetClickLogTask = new AsyncTaskWidgetClickLog(DeviceInfo.gImei, logList, context);
		try {
			mWidgetClickLogTask.execute();
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The -1 values mean no page or index extra, so the PendingIntent's request code is the
	 * instance id.
	 */
	private void setOnclickAction(Context _context, int _instanceId, String _action,  RemoteViews _rViews, int _rId){
		setOnclickAction(_context, _instanceId, _action, _rViews, _rId,-1,-1);
	}
	/**
	 * Builds a broadcast back to the provider class for this widget size, carrying the action, the
	 * instance id, and the page and index when they are given.
	 */
	private void setOnclickAction(Context _context, int _instanceId, String _action,  RemoteViews _rViews, int _rId, int _page, int _index){

		Intent intent = new Intent(_context, WidgetUtils.getWidgetClass(mWidgetSize));
		intent.setAction(_action);
		// The URI is taken before any extras are added, so it encodes only the target class and
		// action; matching PendingIntents are then told apart by the request code chosen below.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _instanceId);
		// The page extra is added only when it is non-negative, so onReceive reads a missing page
		// as -1.
		if(_page>=0) intent.putExtra("page", _page);

		PendingIntent pIntent = null;
		if(_index==-1) 
		{
			pIntent = PendingIntent.getBroadcast(_context, _instanceId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		else 
		{
			intent.putExtra("index", _index);
			// With an index, the index becomes the request code; FLAG_UPDATE_CURRENT makes an
			// equal existing PendingIntent take the newest extras.
			pIntent = PendingIntent.getBroadcast(_context, _index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		_rViews.setOnClickPendingIntent(_rId, pIntent);
	}

}
