/*
 * Holds the header and status fields of one server response as plain strings with getters and
 * setters. Every field defaults to empty, so a getter returns "" until it is set, and nothing here
 * checks or combines the fields.
 */
package com.sec.android.widget.samsungapps.vo;

public class ResponseVo {
	
	private String mDeviceModel = "";
	private String mNetworkType = "";
	private String mLang = "";
	private String mVersion = "";
	private String mTransactionId = "";
	/**
	 * Total count and the start and end numbers are kept as text. A caller paging through results
	 * must parse them and handle the empty default, which Integer.parseInt would reject with a
	 * NumberFormatException.
	 */
	private String mTotalCount = "";
	private String mEndNum = "";
	private String mStartNum = "";
	private String mReturnCode = "";
	private String mName = "";
	private String mID = "";
	
	/**
	 * The error code and error text are separate from the return code and are set on their own, so
	 * a reader should not assume one implies the other.
	 */
	private String mErrorCode = "";
	private String mErrorString = "";
	
	
	public String getDeviceModel() {
		return mDeviceModel;
	}
	public void setDeviceModel(String _deviceModel) {
		this.mDeviceModel = _deviceModel;
	}
	
	public String getNetworkType() {
		return mNetworkType;
	}
	public void setNetworkType(String _networkType) {
		this.mNetworkType = _networkType;
	}
	
	public String getLang() {
		return mLang;
	}
	public void setLang(String _lang) {
		this.mLang = _lang;
	}
	
	public String getVersion() {
		return mVersion;
	}
	public void setVersion(String _version) {
		this.mVersion = _version;
	}
	
	public String getTransactionId() {
		return mTransactionId;
	}
	public void setTransactionId(String _transactionId) {
		this.mTransactionId = _transactionId;
	}
	
	public String getTotalCount() {
		return mTotalCount;
	}
	public void setTotalCount(String _totalCount) {
		this.mTotalCount = _totalCount;
	}
	
	public String getEndNum() {
		return mEndNum;
	}
	public void setEndNum(String _endNum) {	
		this.mEndNum = _endNum;
	}
	
	public String getStartNum() {
		return mStartNum;
	}
	public void setStartNum(String _startNum) {
		this.mStartNum = _startNum;
	}
	
	public String getReturnCode() {
		return mReturnCode;
	}
	public void setReturnCode(String _returnCode) {
		this.mReturnCode = _returnCode;
	}
	
	public String getName() {
		return mName;
	}
	public void setName(String _name) {
		this.mName = _name;
	}
	
	public String getId() {
		return mID;
	}
	public void setId(String _id) {
		this.mID = _id;
	}
	
	public String getErrorCode() {
		return mErrorCode;
	}
	public void setErrorCode(String _errorCode) {
		this.mErrorCode = _errorCode;
	}

	public String getErrorString() {
		return mErrorString;
	}
	/**
	 * The parameter has the same name as the field, so this. is needed for the value to be stored.
	 */
	public void setErrorString(String mErrorString) {
		this.mErrorString = mErrorString;
	}
}
