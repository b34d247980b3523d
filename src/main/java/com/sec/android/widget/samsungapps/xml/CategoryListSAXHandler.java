/*
 * Uses the same SAX scheme as the app handler, but each list element becomes a CategoryVo holding
 * a content category ID, a product category ID and a name. getParsedList then places the parsed
 * names into seven fixed slots keyed by content category ID. Header attributes go into a
 * ResponseVo as before.
 */
package com.sec.android.widget.samsungapps.xml;

import com.sec.android.widget.samsungapps.vo.CategoryVo;
import com.sec.android.widget.samsungapps.vo.ResponseVo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CategoryListSAXHandler extends DefaultHandler {

	private StringBuffer mValue = new StringBuffer();

	private String mValueType = "";
	private String mNode;

	private ArrayList<CategoryVo> mList = new ArrayList<CategoryVo>();
	private CategoryVo mVo = new CategoryVo();
	private ResponseVo mRVo = new ResponseVo();

	public String getParsedErrorCode() {
		return mRVo.getErrorCode();
	}

	public long getTotalCount() {

		String strTotalCount = mRVo.getTotalCount();

		long totalCount = 0;

		// A missing or malformed totalCount yields 0 instead of an exception.
		try {
			totalCount = Long.parseLong(strTotalCount);
		} catch (Exception e) {

		}

		return totalCount;
	}

	public ResponseVo getResponseVo() {
		return mRVo;
	}

	public String[] getParsedList() {
		// Slots the response does not fill stay null, and when two entries share an ID the later
		// one overwrites the slot.
		String[] parsedCategories = new String[7];


		for (CategoryVo cv : mList) {
			// Example: an entry whose contentCategoryID is "0000000328" puts its name into slot 1,
			// and IDs other than the seven listed are skipped.
			String categoryId = cv.getContentCategoryID().trim();
			if (categoryId.equals("0000000331")) {
				parsedCategories[0] = cv.getProductCategoryName();
			} else if (categoryId.equals("0000000328")) {
				parsedCategories[1] = cv.getProductCategoryName();
			} else if (categoryId.equals("0000000332")) {
				parsedCategories[2] = cv.getProductCategoryName();
			} else if (categoryId.equals("0000003640")) {
				parsedCategories[3] = cv.getProductCategoryName();
			} else if (categoryId.equals("0000003523")) {
				parsedCategories[4] = cv.getProductCategoryName();
			} else if (categoryId.equals("0000001458")) {
				parsedCategories[5] = cv.getProductCategoryName();
			} else if (categoryId.equals("0000001456")) {
				parsedCategories[6] = cv.getProductCategoryName();
			}
		}
		return parsedCategories;
	}

	/**
	 * Resets the list and both objects so that one handler can parse several documents in turn.
	 */
	public void startDocument() throws SAXException {
		mList = new ArrayList<CategoryVo>();
		mVo = new CategoryVo();
		mRVo = new ResponseVo();
	}

	public void startElement(String uri, String localName, String qName,
			Attributes attrs) throws SAXException {

		mNode = localName;
		// Clearing here means mValue holds only the text seen since the latest start tag.
		mValue.setLength(0);

		if ("list".equals(mNode)) {
			mVo = new CategoryVo();

			String strNumValue = getAttrTrimedValue(attrs, "numValue");
			long numValue = 0;
			try {
				// A missing numValue attribute arrives here as "", so the exception is printed and
				// 0 is kept.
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

		// mNode still reads value when the enclosing list closes; resetting mValueType below keeps
		// that second pass from changing any field.
		if ("value".equals(mNode)) {
			if ("contentCategoryID".equals(mValueType)) {
				mVo.setContentCategoryID(trimedValue);
			} else if ("productCategoryID".equals(mValueType)) {
				mVo.setProductCategoryID(trimedValue);
			} else if ("productCategoryName".equals(mValueType)) {
				mVo.setProductCategoryName(trimedValue);
			}
			mValueType = "";
		}

		if ("list".equals(localName)) {
			// The closing list tag appends the CategoryVo built since its start tag. A list with
			// no matching value children adds an entry of empty strings.
			mList.add(mVo);
		}
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		mValue.append(ch, start, length);
	}

	private String getAttrTrimedValue(Attributes _attr, String _attrName) {
		String result = _attr.getValue(_attrName);
		// Returns "" instead of null for an absent attribute, with surrounding spaces removed.
		return (result == null) ? "" : result.trim();
	}
}
