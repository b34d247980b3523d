/*
 * Holds the per-size state of the widget: a bit-field state word and the list of pages shown.
 * getPageList lazily opens the widget's shared preferences. When no pages are held and the
 * loadCacheFirst preference is set, it rebuilds two pages from XML cached in those preferences
 * under the app-list and banner-list protocol ids. setPageList swaps in a new list, and
 * updateInstalledApp walks the current pages to mark each app as installed or not.
 */
package com.sec.android.widget.samsungapps.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sec.android.widget.samsungapps.WidgetProvider;
import com.sec.android.widget.samsungapps.netbase.OpenApiHelper;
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

public class WidgetData {
	
	private static final String TAG = WidgetData.class.getSimpleName();

	public static final int INVALID_WIDGET_SIZE = 10;
	
	// widget size
	public static final int WIDGET_SIZE_4X2 = 2;
	public static final int WIDGET_SIZE_4X4 = 4;
	
	// widget state
	public static final int WIDGET_STATE_INIT = 1;
	public static final int WIDGET_STATE_INIT_LOADING = 2;
	public static final int WIDGET_STATE_IDLE = 4;
	public static final int WIDGET_STATE_IDLE_LOADING = 8;	
	public static final int WIDGET_STATE_TERM = 16;
	
	//flag
	public static final int WIDGET_STATE_FLAG_USECACHE = 0x10000;
	
	/**
	 * Starts in TERM until a caller sets another state.
	 */
	private int mWidgetState = WIDGET_STATE_TERM;
	private int mWidgetSize = WIDGET_SIZE_4X4;
	
	/**
	 * Public lock object; within this class only setWidgetState synchronizes on it.
	 */
	public Object mStateLock = new Object();

	public String mTempWebLoadingErrorMsg = "";

	//cachedPage
	private ArrayList<PageVo> mPageList;
	
	private SharedPreferences mPrefs;
	private Context mContext;
	
	public WidgetData(Context context, int _size){
		mPageList = new ArrayList<PageVo>();
		mContext = context;
		mWidgetSize = _size;
	}
	
	public int getWidgetSize(){
		return mWidgetSize;
	}
	
	/**
	 * Tests bits in order, so a state word that also carries flags still maps to its base state:
	 * 0x10004 (IDLE plus USECACHE) matches neither INIT nor INIT_LOADING and returns
	 * WIDGET_STATE_IDLE.
	 */
	public String getWidgetStateString(){
		if(isWidgetState(WIDGET_STATE_INIT)){
			return "WIDGET_STATE_INIT";
		}else if(isWidgetState(WIDGET_STATE_INIT_LOADING)){
			return "WIDGET_STATE_INIT_LOADING";
		}else if(isWidgetState(WIDGET_STATE_IDLE)){
			return "WIDGET_STATE_IDLE";
		}else if(isWidgetState(WIDGET_STATE_IDLE_LOADING)){
			return "WIDGET_STATE_IDLE_LOADING";
		}else if(isWidgetState(WIDGET_STATE_TERM)){
			return "WIDGET_STATE_TERM";
		}
		
		return "Not supported state!!!";
	}
	
	public int getWidgetState(){
		return mWidgetState;
	}
	
	/**
	 * True if any bit of the argument is set, so passing several states ORed together asks whether
	 * the widget is in any of them.
	 */
	public boolean isWidgetState(int _widgetState){		
		return (mWidgetState & _widgetState) != 0;
	}
	
	public void setWidgetState(int _widgetState){
		synchronized(mStateLock){
			mWidgetState = _widgetState;
		}
	}
	
	public void addWidgetStateFlag(int _addFlag){
		mWidgetState |= _addFlag;
	}
	
	/**
	 * XOR runs only when at least one of the flag's bits is set; for a single-bit flag this
	 * removes it, e.g. 0x10004 less USECACHE gives 0x4, and a flag that is not set leaves the
	 * state untouched.
	 */
	public void deleteWidgetStateFlag(int _delFlag){
		if((mWidgetState & _delFlag) != 0){
			mWidgetState = mWidgetState ^ _delFlag;
		}
	}
	
	/**
	 * Same bit test as isWidgetState, used for flags such as WIDGET_STATE_FLAG_USECACHE.
	 */
	public boolean getWidgetStateUsedFlag(int _addFlag){
		return (mWidgetState & _addFlag) != 0;
	}
	
	/**
	 * Returns the held list itself rather than a copy; a later setPageList clears that object, so
	 * callers holding it see it emptied.
	 */
	public ArrayList<PageVo> getPageList() { 
		if (mPrefs == null) {
			mPrefs = mContext.getSharedPreferences(WidgetProvider.PNAME, Context.MODE_PRIVATE);
		}
		
		// Rebuilds only when nothing is held and the preference asks for cached data first; two
		// pages are always set afterwards, so later calls skip parsing even if both caches failed.
		if (mPageList.isEmpty() && mPrefs.getBoolean("loadCacheFirst", false)) {
			Log.d(TAG, "getPageList() reload");
			
			ArrayList<AppVo> featuredAppList = null;
			ArrayList<BannerVo> bannerList = null;
			try{
				// A missing or unparsable cache entry makes the parse throw; the exception is
				// swallowed and the list stays null, leaving that part of the pages empty.
				String bannerXmlCache = mPrefs.getString(OpenApiHelper.OPEN_API_BANNER_LIST, "");
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// External general and parameter entities are turned off before parsing the cached
				// XML.
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				BannerSAXHandler xmlHandler = new BannerSAXHandler();			
				xr.setContentHandler(xmlHandler);
				xr.parse(new InputSource(new StringReader(bannerXmlCache)));
				bannerList = xmlHandler.getParsedList();
			}catch(Exception e){
			}
			
				try{
					String appXmlCache = mPrefs.getString(OpenApiHelper.OPEN_API_APP_LIST, "");
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					AppSAXHandler xmlHandler = new AppSAXHandler();			
					xr.setContentHandler(xmlHandler);
					xr.parse(new InputSource(new StringReader(appXmlCache)));
					featuredAppList = xmlHandler.getParsedList();
				}catch(Exception e){
				}
			
			// create 1st page
			PageVo pageVo1 = new PageVo();
			pageVo1.setmType(0);
			PageVo pageVo2 = new PageVo();
			pageVo2.setmType(1);
			
			// fill featured app
			int i =0;
			// Apps go in blocks of four by i % 8: with 10 apps, indices 0-3 and 8-9 go to the
			// first page, 4-7 to the second.
			if(featuredAppList != null){
				for(i=0;i<featuredAppList.size();i++){
					if((i%8)<4){
						pageVo1.addmAppList(featuredAppList.get(i));
					}else{
						pageVo2.addmAppList(featuredAppList.get(i));
					}
				}
			}
			
			// fill banner
			if(bannerList != null){
				// Banners split by i % 6: with 8 banners, indices 0-3 and 6-7 go to the first
				// page, 4-5 to the second.
				for(i=0;i<bannerList.size();i++){
					if((i%6)<4){
						pageVo1.addmBannerList(bannerList.get(i));
					}else{
						pageVo2.addmBannerList(bannerList.get(i));
					}
				}
			}
			
			ArrayList<PageVo> pageList = new ArrayList<PageVo>();
			pageList.add(pageVo1);
			pageList.add(pageVo2);
			setPageList(pageList);
		}
		return mPageList; 
	}
	
	/**
	 * Synchronized on this object, not on mStateLock; the previous list is emptied before the
	 * reference is replaced, and the caller's list is kept as is, not copied.
	 */
	public synchronized void setPageList(ArrayList<PageVo> _pageList){
		mPageList.clear();
		mPageList = null;
		mPageList = _pageList;
	}

	/**
	 * Asks the PackageManager, for each app of the pages, whether the package named by its GUID
	 * is installed, and keeps the answer on the app.
	 */
	public void updateInstalledApp(){
		PackageManager packageManager = mContext.getPackageManager();
		// getPageList may first rebuild the pages from the cached XML.
		for(PageVo pageVo : getPageList()){
			for(AppVo appVo : pageVo.getmAppList()){
				try{
					packageManager.getPackageInfo(appVo.getGUID(), 0);
					appVo.setInstalled(true);
				}catch(PackageManager.NameNotFoundException e){
					appVo.setInstalled(false);
				}
			}
		}
	}
	
}
