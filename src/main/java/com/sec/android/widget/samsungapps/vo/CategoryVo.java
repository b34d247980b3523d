/*
 * Plain holder for one parsed category entry; fields start as 0 or an empty string, so getters
 * return null only after a setter was given null.
 */
package com.sec.android.widget.samsungapps.vo;

public class CategoryVo {
	/**
	 * Filled from a list element's numValue attribute, and 0 when that attribute is missing or not
	 * a number.
	 */
	private long mNumValue = 0L;
	private String mContentCategoryID = "";
	private String mProductCategoryID = "";
	private String mProductCategoryName = "";

	public long getNumValue() {
		return mNumValue;
	}

	public void setNumValue(long _numValue) {
		this.mNumValue = _numValue;
	}


	public String getContentCategoryID() {
		return mContentCategoryID;
	}

	public void setContentCategoryID(String mContentCategoryID) {
		this.mContentCategoryID = mContentCategoryID;
	}

	public String getProductCategoryID() {
		return mProductCategoryID;
	}

	public void setProductCategoryID(String mProductCategoryID) {
		this.mProductCategoryID = mProductCategoryID;
	}

	public String getProductCategoryName() {
		return mProductCategoryName;
	}

	public void setProductCategoryName(String mProductCategoryName) {
		this.mProductCategoryName = mProductCategoryName;
	}
}
