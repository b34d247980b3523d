/*
 * Collects apps and banners for one widget page type and cuts a fixed-size page out of each list.
 * setmType decides how many apps and banners make a page, and the add and set methods fill the
 * lists. getCurPageAppList and getCurPageBannerList build the page on their first call, starting
 * at a start index and wrapping to the front if they reach the end of the list. Once built, a page
 * list is cached and returned unchanged, so later changes to the type or to the source lists do
 * not show until a new PageVo is made.
 */
package com.sec.android.widget.samsungapps.vo;

import android.util.Log;

import java.util.ArrayList;

public class PageVo {
	
	public static final String TAG = PageVo.class.getSimpleName();
	
	public static final int PAGE_TYPE_FEATURED = 0x000;
	public static final int PAGE_TYPE_TOP_ALL = 0x001;
	
	
	private int mType = PAGE_TYPE_FEATURED;	/// 0 : Featured, 1 : Top_All
	private int mCurrentPage = 0;
	
	private ArrayList<AppVo> mAppList = null;
	private ArrayList<BannerVo> mBannerList = null;
	
	/**
	 * These defaults match PAGE_TYPE_FEATURED, the default mType, so a page built before setmType
	 * is called uses 4 apps and 4 banners.
	 */
	private int mCountAppPerPage = 4;
	private int mCountBannerPerPage = 4;
	
	/**
	 * Nothing in this class changes the start indexes, so pages begin at index 0 of each list.
	 */
	private int mCurPageAppStartIndex = 0;
	private ArrayList<AppVo> mCurPageAppList = null;
	private int mCurPageBannerStartIndex = 0;
	private ArrayList<BannerVo> mCurPageBannerList = null;
	
	
	public PageVo() {
		mAppList = new ArrayList<AppVo>();
		mBannerList = new ArrayList<BannerVo>();
	}
	
	/// if _type == Featured, App:4 + Banner:4 per page
	/// otherwise, App:4 + Banner:2 per page
	public int getmType() {
		return mType;
	}
	public void setmType(int _type) {
		this.mType = _type;
		if( _type == PAGE_TYPE_FEATURED ) {
			mCountAppPerPage = 4;
			mCountBannerPerPage = 4;
		} else {
			mCountAppPerPage = 4;
			mCountBannerPerPage = 2;
		}
	}
	
	public int getmCurrentPage() {
		return mCurrentPage;
	}
	public void setmCurrentPage(int _currentPage) {
		this.mCurrentPage = _currentPage;
	}
	
	public ArrayList<AppVo> getmAppList() {
		return mAppList;
	}
	public void setmAppList(ArrayList<AppVo> _appList) {
		this.mAppList = _appList;
	}
	public void addmAppList(AppVo _vo) {
		if( mAppList == null ) {
			mAppList = new ArrayList<AppVo>();
		}
		mAppList.add(_vo);
	}
	
	public ArrayList<BannerVo> getmBannerList() {
		return mBannerList;
	}
	public void addmBannerList(BannerVo _vo) {
		if( mBannerList == null ) {
			mBannerList = new ArrayList<BannerVo>();
		}
		mBannerList.add(_vo);
		
	}
	public void setmBannerList(ArrayList<BannerVo> _bannerVo) {
		this.mBannerList = _bannerVo;
	}
	
	
	/// Return 4 App list
	public ArrayList<AppVo> getCurPageAppList() {
		
		int count = 0;
		
		// A list shorter than one page gives null rather than a partial page. For example, 3 apps
		// with 4 per page returns null, so callers must check for null.
		if( mAppList == null || mAppList.size() < 1 || mAppList.size() < mCountAppPerPage ) {
			Log.e( TAG, "AppList ERROR Data!");
			return null;
		}
		
		if( mCurPageAppList != null && mCurPageAppList.size() > 0 ) {	/// If mCurPageAppList has data already, return them;
			return mCurPageAppList;
		}
		
		mCurPageAppList = new ArrayList<AppVo>();
		
		for( int index = mCurPageAppStartIndex; index < mAppList.size(); index++ ) {
			 mCurPageAppList.add( mAppList.get(index) );
			 Log.e( TAG, "App index = " + index);
			 
			 if( count >= (mCountAppPerPage-1) ) {
				 return mCurPageAppList;
			 } else {
				 count++;
			 }
		}
		
		/// Wrap around to the start of the list
		for( int index = 0; index < (mAppList.size()); index++ ) {
			 // Reached only when the start index sits less than one page from the end of the list.
			 // With 6 apps and a start of 4, the first loop adds indexes 4 and 5 and count reaches
			 // 2. This loop then adds 0 and 1 and returns when count is 3, giving four entries.
			 mCurPageAppList.add( mAppList.get(index) );
			 Log.e( TAG, "App index = " + index);
			 
			 if( count >= (mCountAppPerPage-1) ) {
				 return mCurPageAppList;
			 } else {
				 count++;
			 }
		}
		 
		 return mCurPageAppList;
	}
	
	/// Return 2 or 4 Banner list
	public ArrayList<BannerVo> getCurPageBannerList() {
		
		int count = 0;
		
		if( mBannerList == null || mBannerList.size() < 1 || mBannerList.size() < mCountBannerPerPage ) {
			Log.e( TAG, "BannerList ERROR Data!");
			return null;
		}
		
		if( mCurPageBannerList != null && mCurPageBannerList.size() > 0 ) {	/// If mCurPageBannerList has data already, return them;
			return mCurPageBannerList;
		}
		
		mCurPageBannerList = new ArrayList<BannerVo>();
		
		for( int index = mCurPageBannerStartIndex; index < mBannerList.size(); index++ ) {
			mCurPageBannerList.add( mBannerList.get(index) );
			 Log.e( TAG, "Banner index = " + index);

			 if( count >= (mCountBannerPerPage-1) ) {
				 return mCurPageBannerList;
			 } else {
				 count++;
			 }
		}
		
		/// Wrap around to the start of the list
		 for( int index = 0; index < (mBannerList.size()); index++ ) {
			 mCurPageBannerList.add( mBannerList.get(index) );
			 Log.e( TAG, "Banner index = " + index);

			 if( count >= (mCountBannerPerPage-1) ) {
				 return mCurPageBannerList;
			 } else {
				 count++;
			 }
		 }
		 
		 return mCurPageBannerList;
	}
}
