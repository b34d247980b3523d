/*
 * Holds one store app entry as plain mutable fields with getters and setters and no logic of its
 * own. Every text field starts as an empty string, so a fresh object returns "" rather than null
 * until a setter stores something else, including null. Numeric-looking values such as price,
 * rating, sizes and version code are kept as strings, so any arithmetic or comparison is left to
 * the caller. PageVo groups these objects into lists and cuts them into pages.
 */
package com.sec.android.widget.samsungapps.vo;

import android.graphics.Bitmap;

public class AppVo {
	
	/**
	 * A long that starts at 0. Nothing in this class reads or derives it, so its meaning comes
	 * only from whoever sets it.
	 */
	private long mNumValue = 0;
	
	private String mProductID = "";
	private String mProductName = "";
	
	private String mCategoryID = "";
	private String mCategoryName = "";
	
	/**
	 * A second category pair kept alongside the first. Each pair is set and read on its own, and
	 * neither pair's setters touch the other pair.
	 */
	private String mCategoryID2 = "";
	private String mCategoryName2 = "";
	
	private String mProductImgUrl = "";
	private String mCurrencyUnit = "";
	/**
	 * Price and discount price are free-form strings. Nothing here parses or formats them, so a
	 * value like "1.99" stays text and any reader has to parse it alongside mCurrencyUnit.
	 */
	private String mPrice = "";
	private String mDiscountPrice = "";
	private String mDiscountFlag = "";
	private String mAverageRating = "";
	
	private String mDate = "";
	private String mContentType = "";
	private String mGUID = "";
	private String mVersion = "";
	private String mVersionCode = "";
	private String mInstallSize = "";
	private String mRealContentSize = "";
	/**
	 * Starts null, so callers must check for null before drawing the icon. setIconBitmap does not
	 * change mIsIconLoaded, so whoever sets them has to keep the bitmap and the loaded flag in
	 * step.
	 */
	private Bitmap mIconBitmap = null;
	private boolean mIsIconLoaded = false;
	/**
	 * Whether the package named by the GUID is installed, as WidgetData.updateInstalledApp last
	 * found it.
	 */
	private boolean mIsInstalled = false;
	
	public long getNumValue() {
		return mNumValue;
	}


	public void setNumValue(long _numValue) {
		this.mNumValue = _numValue;
	}

	public String getProductID() {
		return mProductID;
	}


	public void setProductID(String _productID) {
		this.mProductID = _productID;
	}


	public String getProductName() {
		return mProductName;
	}


	public void setProductName(String _productName) {
		this.mProductName = _productName;
	}


	public String getCategoryID() {
		return mCategoryID;
	}


	public void setCategoryID(String _categoryID) {
		this.mCategoryID = _categoryID;
	}


	public String getCategoryName() {
		return mCategoryName;
	}


	public void setCategoryName(String _categoryName) {
		this.mCategoryName = _categoryName;
	}


	public String getCategoryID2() {
		return mCategoryID2;
	}


	public void setCategoryID2(String _categoryID2) {
		this.mCategoryID2 = _categoryID2;
	}


	public String getCategoryName2() {
		return mCategoryName2;
	}


	public void setCategoryName2(String _categoryName2) {
		this.mCategoryName2 = _categoryName2;
	}


	public String getProductImgUrl() {
		return mProductImgUrl;
	}


	public void setProductImgUrl(String _productImgUrl) {
		this.mProductImgUrl = _productImgUrl;
	}


	public String getCurrencyUnit() {
		return mCurrencyUnit;
	}


	public void setCurrencyUnit(String _currencyUnit) {
		this.mCurrencyUnit = _currencyUnit;
	}


	public String getPrice() {
		return mPrice;
	}


	public void setPrice(String _price) {
		this.mPrice = _price;
	}


	public String getDiscountPrice() {
		return mDiscountPrice;
	}


	public void setDiscountPrice(String _discountPrice) {
		this.mDiscountPrice = _discountPrice;
	}


	public String getDiscountFlag() {
		return mDiscountFlag;
	}


	public void setDiscountFlag(String _discountFlag) {
		this.mDiscountFlag = _discountFlag;
	}


	public String getAverageRating() {
		return mAverageRating;
	}


	public void setAverageRating(String _averageRating) {
		this.mAverageRating = _averageRating;
	}


	public String getDate() {
		return mDate;
	}


	public void setDate(String _date) {
		this.mDate = _date;
	}


	public String getContentType() {
		return mContentType;
	}


	public void setContentType(String _contentType) {
		this.mContentType = _contentType;
	}


	public String getGUID() {
		return mGUID;
	}


	public void setGUID(String _gUID) {
		this.mGUID = _gUID;
	}


	public String getVersion() {
		return mVersion;
	}


	public void setVersion(String _version) {
		this.mVersion = _version;
	}


	public String getVersionCode() {
		return mVersionCode;
	}


	public void setVersionCode(String _versionCode) {
		this.mVersionCode = _versionCode;
	}


	public String getInstallSize() {
		return mInstallSize;
	}


	public void setInstallSize(String _installSize) {
		this.mInstallSize = _installSize;
	}


	public String getRealContentSize() {
		return mRealContentSize;
	}


	public void setRealContentSize(String _realContentSize) {
		this.mRealContentSize = _realContentSize;
	}

	public Bitmap getIconBitmap() {
		return mIconBitmap;
	}

	public void setIconBitmap(Bitmap _iconBitmap) {
		this.mIconBitmap = _iconBitmap;
	}

	public boolean isIconLoaded() {
		return mIsIconLoaded;
	}

	/**
	 * Sets only the flag. Passing true while mIconBitmap is still null leaves the object reporting
	 * a loaded icon with no bitmap.
	 */
	public void setIconLoaded(boolean _isIconLoaded) {
		this.mIsIconLoaded = _isIconLoaded;
	}

	public boolean isInstalled() {
		return mIsInstalled;
	}

	public void setInstalled(boolean _isInstalled) {
		this.mIsInstalled = _isInstalled;
	}
	
}
