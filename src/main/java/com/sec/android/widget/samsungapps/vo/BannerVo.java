/*
 * Holds one banner entry as plain mutable string fields plus a long, with accessors whose names
 * keep the field prefix "m", such as getmBannerTitle. Each string starts empty, so a getter
 * returns "" until it is set. PageVo collects these into its banner list and picks 2 or 4 of them
 * per page.
 */
package com.sec.android.widget.samsungapps.vo;

public class BannerVo {

	private long mNumValue = 0;
	
	private String mBannerProductID = "";
	private String mBannerImgURL = "";
	private String mBannerType = "";
	private String mPromotionTitle = "";
	private String mBannerTitle = "";
	private String mBannerDescription = "";
	private String mBannerLinkURL = "";
	/**
	 * Position and index are stored as strings, so ordering banners by them needs parsing by the
	 * caller. Comparing them as text would put "10" before "2".
	 */
	private String mBannerPos = "";
	private String mBannerIndex = "";
	private String mAppID = "";
	
	public long getNumValue() {
		return mNumValue;
	}

	public void setNumValue(long _numValue) {
		this.mNumValue = _numValue;
	}

	
	public String getmBannerProductID() {
		return mBannerProductID;
	}

	/**
	 * The parameter has the same name as the field, so the this. prefix is what makes the
	 * assignment reach the field. Without it the parameter would be assigned to itself and the
	 * field would never change. Every setter below relies on the same pattern.
	 */
	public void setmBannerProductID(String mBannerProductID) {
		this.mBannerProductID = mBannerProductID;
	}

	public String getmBannerImgURL() {
		return mBannerImgURL;
	}

	public void setmBannerImgURL(String mBannerImgURL) {
		this.mBannerImgURL = mBannerImgURL;
	}

	public String getmBannerType() {
		return mBannerType;
	}

	public void setmBannerType(String mBannerType) {
		this.mBannerType = mBannerType;
	}

	public String getmPromotionTitle() {
		return mPromotionTitle;
	}

	public void setmPromotionTitle(String mPromotionTitle) {
		this.mPromotionTitle = mPromotionTitle;
	}

	public String getmBannerTitle() {
		return mBannerTitle;
	}

	public void setmBannerTitle(String mBannerTitle) {
		this.mBannerTitle = mBannerTitle;
	}

	public String getmBannerDescription() {
		return mBannerDescription;
	}

	public void setmBannerDescription(String mBannerDescription) {
		this.mBannerDescription = mBannerDescription;
	}

	public String getmBannerLinkURL() {
		return mBannerLinkURL;
	}

	public void setmBannerLinkURL(String mBannerLinkURL) {
		this.mBannerLinkURL = mBannerLinkURL;
	}

	public String getmBannerPos() {
		return mBannerPos;
	}

	public void setmBannerPos(String mBannerPos) {
		this.mBannerPos = mBannerPos;
	}

	public String getmBannerIndex() {
		return mBannerIndex;
	}

	public void setmBannerIndex(String mBannerIndex) {
		this.mBannerIndex = mBannerIndex;
	}

	public String getmAppID() {
		return mAppID;
	}

	public void setmAppID(String mAppID) {
		this.mAppID = mAppID;
	}

	
}
