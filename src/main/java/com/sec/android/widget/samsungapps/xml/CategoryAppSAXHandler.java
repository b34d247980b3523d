/*
 * SAX callbacks that turn an app-list XML response into AppVo entries plus one ResponseVo of
 * header attributes. startDocument resets all state, and each list start tag begins a new AppVo.
 * Each value element sets the AppVo field named by its name attribute, using the text gathered by
 * characters, and each closing list tag appends the entry. After parsing, callers read the list,
 * the ResponseVo, the error code and the total count. The same handler can parse another document
 * because startDocument replaces the list and both objects.
 */
package com.sec.android.widget.samsungapps.xml;

import com.sec.android.widget.samsungapps.vo.AppVo;
import com.sec.android.widget.samsungapps.vo.ResponseVo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryAppSAXHandler extends DefaultHandler {

	/**
	 * Holds the text of the current element. It is cleared at each start tag and filled by
	 * characters, which may deliver one element's text in several chunks.
	 */
	private StringBuffer mValue = new StringBuffer();

	private String mValueType = "";
	/**
	 * Name of the most recently started element, which is not always the element being closed.
	 */
	private String mNode;

	private ArrayList<AppVo> mList = new ArrayList<AppVo>();
	private AppVo mVo = new AppVo();
	private ResponseVo mRVo = new ResponseVo();

	public String getParsedErrorCode() {
		return mRVo.getErrorCode();
	}

	public long getTotalCount() {

		String strTotalCount = mRVo.getTotalCount();

		long totalCount = 0;

		// Any parse failure gives 0. A missing totalCount attribute is stored as "", and
		// Long.parseLong("") throws; "25" gives 25.
		try {
			totalCount = Long.parseLong(strTotalCount);
		} catch (Exception e) {

		}

		return totalCount;
	}

	public ResponseVo getResponseVo() {
		return mRVo;
	}

	public ArrayList<AppVo> getParsedList() {
		return mList;
	}
	public void startDocument() throws SAXException {
		mList = new ArrayList<AppVo>();
		mVo = new AppVo();
		mRVo = new ResponseVo();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {

		mNode = localName;
		mValue.setLength(0);

		if ("list".equals(mNode)) {
			mVo = new AppVo();

			// A missing or non-numeric numValue is logged and stored as 0.
			String strNumValue = getAttrTrimedValue(attrs, "numValue");
			long numValue = 0;
			try {
				numValue = Long.parseLong(strNumValue);
			} catch (Exception e) {
				e.printStackTrace();
			}

			mVo.setNumValue(numValue);
		} else if ("value".equals(mNode)) {
			mValueType = getAttrTrimedValue(attrs, "name");
		} else if ("response".equals(mNode)) {
			mRVo.setTransactionId(getAttrTrimedValue(attrs, "transactionId"));
			mRVo.setTotalCount(getAttrTrimedValue(attrs, "totalCount"));
			mRVo.setEndNum(getAttrTrimedValue(attrs, "endNum"));
			mRVo.setStartNum(getAttrTrimedValue(attrs, "startNum"));
			mRVo.setReturnCode(getAttrTrimedValue(attrs, "returnCode"));
			mRVo.setName(getAttrTrimedValue(attrs, "name"));
			mRVo.setId(getAttrTrimedValue(attrs, "id"));
		} else if ("SamsungProtocol".equals(mNode)) {
			mRVo.setDeviceModel(getAttrTrimedValue(attrs, "deviceModel"));
			mRVo.setNetworkType(getAttrTrimedValue(attrs, "networkType"));
			mRVo.setLang(getAttrTrimedValue(attrs, "lang"));
			mRVo.setVersion(getAttrTrimedValue(attrs, "version"));
		} else if ("errorString".equals(mNode)) {
			mRVo.setErrorCode(getAttrTrimedValue(attrs, "errorCode"));
		}
	}

	public void endDocument() throws SAXException {

	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String trimedValue = "";

		trimedValue = mValue.toString().trim();

		// This tests mNode, so a closing list tag whose last child was a value also enters this
		// branch. Clearing mValueType at the end makes that second pass set nothing.
		if ("value".equals(mNode)) {
			// A name attribute not in this chain leaves the entry unchanged.
			if ("productID".equals(mValueType)) {
				mVo.setProductID(trimedValue);
			} else if ("productName".equals(mValueType)) {
				mVo.setProductName(trimedValue);
			} else if ("categoryID".equals(mValueType)) {
				mVo.setCategoryID(trimedValue);
			} else if ("categoryName".equals(mValueType)) {
				mVo.setCategoryName(trimedValue);
			} else if ("productImgUrl".equals(mValueType)) {
				mVo.setProductImgUrl(trimedValue);
			} else if ("currencyUnit".equals(mValueType)) {
				mVo.setCurrencyUnit(trimedValue);
			} else if ("price".equals(mValueType)) {
				mVo.setPrice(trimedValue);
			} else if ("discountPrice".equals(mValueType)) {
				mVo.setDiscountPrice(trimedValue);
			} else if ("discountFlag".equals(mValueType)) {
				mVo.setDiscountFlag(trimedValue);
			} else if ("averageRating".equals(mValueType)) {
				mVo.setAverageRating(trimedValue);
			} else if ("date".equals(mValueType)) {
				mVo.setDate(trimedValue);
			} else if ("contentType".equals(mValueType)) {
				mVo.setContentType(trimedValue);
			} else if ("GUID".equals(mValueType)) {
				mVo.setGUID(trimedValue);
			} else if ("version".equals(mValueType)) {
				mVo.setVersion(trimedValue);
			} else if ("versionCode".equals(mValueType)) {
				mVo.setVersionCode(trimedValue);
			} else if ("installSize".equals(mValueType)) {
				mVo.setInstallSize(trimedValue);
			} else if ("realContentSize".equals(mValueType)) {
				mVo.setRealContentSize(trimedValue);
			}
			mValueType = "";
		}

		if ("list".equals(localName)) {
			// Each list gets its own AppVo at its start tag, so the entries added here are
			// separate objects.
			mList.add(mVo);
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		mValue.append(ch, start, length);
	}

	private String getAttrTrimedValue(Attributes _attr, String _attrName) {
		String result = _attr.getValue(_attrName);
		// Absent attributes become "", so the stored fields are never null from this path.
		return (result == null) ? "" : result.trim();
	}
}
