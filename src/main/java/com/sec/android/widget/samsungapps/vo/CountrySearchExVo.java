/*
 * Holds one country record as plain string fields and a long, with matching getters and setters
 * and no checks. All strings default to empty, so a getter returns "" until it is set. Flag-like
 * values such as the display codes are not interpreted here.
 */
package com.sec.android.widget.samsungapps.vo;

public class CountrySearchExVo {

	/**
	 * Starts at 0 and is only stored and returned. This class gives it no meaning of its own.
	 */
	private long numValue = 0;
	
	private String countryURL = "";			// 국가의 도메인 주소
	private String mcc = "";				//mobile country code
	private String countryCode = "";		// 국가 코드
	private String freeStoreClsf = "";		//Free store display code
	private String description = "";		//국가 설명
	/**
	 * The currency fields are raw strings. The unit position and decimal point named in their
	 * comments are not parsed here, so a formatter reading them must handle an empty value, which
	 * is what an unset record returns.
	 */
	private String currencyUnitPrecedes = "";	//Currency unit position
	private String currencyUnitHasPenny = "";
	/**
	 * Stored as a string with no format enforced. Code that treats it as a number must parse it
	 * and cope with the empty default.
	 */
	private String offset = "";
	private String freetabClsf = "";		//Free page display code
	private String snsVal = "";
	private String currencyUnitDivision = ""; //Currency decimal point
	private String webWidgetClsf = "";		//Country code for web widget
	
	public long getNumValue() {
		return numValue;
	}

	public void setNumValue(long numValue) {
		this.numValue = numValue;
	}

	public String getCountryURL() {
		return countryURL;
	}

	public void setCountryURL(String countryURL) {
		this.countryURL = countryURL;
	}

	public String getMcc() {
		return mcc;
	}

	public void setMcc(String mcc) {
		this.mcc = mcc;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getFreeStoreClsf() {
		return freeStoreClsf;
	}

	public void setFreeStoreClsf(String freeStoreClsf) {
		this.freeStoreClsf = freeStoreClsf;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCurrencyUnitPrecedes() {
		return currencyUnitPrecedes;
	}

	public void setCurrencyUnitPrecedes(String currencyUnitPrecedes) {
		this.currencyUnitPrecedes = currencyUnitPrecedes;
	}

	public String getCurrencyUnitHasPenny() {
		return currencyUnitHasPenny;
	}

	public void setCurrencyUnitHasPenny(String currencyUnitHasPenny) {
		this.currencyUnitHasPenny = currencyUnitHasPenny;
	}

	public String getOffset() {
		return offset;
	}

	public void setOffset(String offset) {
		this.offset = offset;
	}

	public String getFreetabClsf() {
		return freetabClsf;
	}

	public void setFreetabClsf(String freetabClsf) {
		this.freetabClsf = freetabClsf;
	}

	public String getSnsVal() {
		return snsVal;
	}

	public void setSnsVal(String snsVal) {
		this.snsVal = snsVal;
	}

	public String getCurrencyUnitDivision() {
		return currencyUnitDivision;
	}

	public void setCurrencyUnitDivision(String currencyUnitDivision) {
		this.currencyUnitDivision = currencyUnitDivision;
	}

	public String getWebWidgetClsf() {
		return webWidgetClsf;
	}

	public void setWebWidgetClsf(String webWidgetClsf) {
		this.webWidgetClsf = webWidgetClsf;
	}
	
}
