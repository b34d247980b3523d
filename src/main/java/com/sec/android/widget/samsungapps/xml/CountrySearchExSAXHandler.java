/*
 * Reads a country lookup XML response into CountrySearchExVo entries, one per list element, plus a
 * ResponseVo of header data. A SAX parser drives it. startElement records the element, opens a new
 * entry at each list and reads header attributes. characters writes the trimmed text of a value
 * element into the field that its name attribute picks, and endElement appends the entry when its
 * list closes. startDocument resets all results, so an instance can be reused but not shared
 * between parses running at once.
 */
package com.sec.android.widget.samsungapps.xml;

import com.sec.android.widget.samsungapps.vo.CountrySearchExVo;
import com.sec.android.widget.samsungapps.vo.ResponseVo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CountrySearchExSAXHandler extends DefaultHandler {

    /**
     * Local name of the last opened element; it is not cleared at end tags.
     */
    private String mNode = null;
    /**
     * Accumulates the current element's text; it is cleared only when a new element starts.
     */
    private StringBuffer mValue = new StringBuffer();

    private String mValueType = "";

    /**
     * Built anew for each document in startDocument.
     */
    private ArrayList<CountrySearchExVo> mList = new ArrayList<CountrySearchExVo>();
    private CountrySearchExVo mVo = new CountrySearchExVo();

    private ResponseVo mRVo = new ResponseVo();

    public String getParsedErrorCode() {
        return mRVo.getErrorCode();
    }

    /**
     * For example, totalCount="3" on the response element gives 3.
     */
    public long getTotalCount() {
        // totalCount is read from the response element. Failed parsing gives 0.
        String strTotalCount = mRVo.getTotalCount();
        long result = 0;

        try {
            result = Long.parseLong(strTotalCount);
        } catch (Exception e) {
            result = 0;
        }

        return result;
    }

    public ResponseVo getResponseVo() {
        return mRVo;
    }

    /**
     * Returns the handler's own list, so callers see the entries directly; a new parse replaces it
     * with a fresh list.
     */
    public ArrayList<CountrySearchExVo> getParsedList() {
        return mList;
    }

    @Override
    public void startDocument()
            throws SAXException {
        mList = new ArrayList<CountrySearchExVo>();
        mVo = new CountrySearchExVo();
        mRVo = new ResponseVo();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs)
            throws SAXException {
        mNode = localName;
        mValue.setLength(0); // initiate string buffer
        if ("list".equals(mNode)) {
            mVo = new CountrySearchExVo();
            // An absent numValue becomes "", so the parse below fails and the entry keeps 0.
            String numValueText = getAttrTrimedValue(attrs, "numValue");

            long numValue = 0;
            try {
                numValue = Long.parseLong(numValueText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mVo.setNumValue(numValue);
        } else if ("value".equals(mNode)) {
            // Stays set until this value closes, directing every text chunk inside it.
            mValueType = getAttrTrimedValue(attrs, "name");

        } else if ("response".equals(mNode)) {
            mRVo.setId(getAttrTrimedValue(attrs, "id"));
            mRVo.setName(getAttrTrimedValue(attrs, "name"));
            mRVo.setReturnCode(getAttrTrimedValue(attrs, "returnCode"));
            mRVo.setStartNum(getAttrTrimedValue(attrs, "startNum"));
            mRVo.setEndNum(getAttrTrimedValue(attrs, "endNum"));
            mRVo.setTransactionId(getAttrTrimedValue(attrs, "transactionId"));
            mRVo.setTotalCount(getAttrTrimedValue(attrs, "totalCount"));
        } else if ("SamsungProtocol".equals(mNode)) {
            // Only these three protocol attributes are read here.
            mRVo.setDeviceModel(getAttrTrimedValue(attrs, "deviceModel"));
            mRVo.setLang(getAttrTrimedValue(attrs, "lang"));
            mRVo.setVersion(getAttrTrimedValue(attrs, "version"));
        } else if ("errorString".equals(mNode)) {
            mRVo.setErrorCode(getAttrTrimedValue(attrs, "errorCode"));
        }

    }

    @Override
    public void endDocument()
            throws SAXException {

    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if ("list".equals(localName)) {
            // Appends the entry filled since the list opened.
            mList.add(mVo);
        } else if ("value".equals(localName)) {
            // Clearing when the value closes stops text after </value>, while mNode is still
            // "value", from overwriting the field.
            mValueType = "";
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // Text may come in several calls; appending and then trimming the whole buffer means the
        // last call leaves the full text, e.g. "United " then "Kingdom" ends as "United Kingdom".
        mValue.append(ch, start, length);
        String strTrim = mValue.toString().trim();

        // Value names not matched below are skipped without error.
        if ("value".equals(mNode)) {
            if ("countryURL".equals(mValueType)) {
                mVo.setCountryURL(strTrim);
            } else if ("MCC".equals(mValueType)) {
                mVo.setMcc(strTrim);
            } else if ("countryCode".equals(mValueType)) {
                mVo.setCountryCode(strTrim);
            } else if ("freeStoreClsf".equals(mValueType)) {
                mVo.setFreeStoreClsf(strTrim);
            } else if ("description".equals(mValueType)) {
                mVo.setDescription(strTrim);
            } else if ("currencyUnitPrecedes".equals(mValueType)) {
                mVo.setCurrencyUnitPrecedes(strTrim);
            } else if ("currencyUnitHasPenny".equals(mValueType)) {
                mVo.setCurrencyUnitHasPenny(strTrim);
            } else if ("offset".equals(mValueType)) {
                mVo.setOffset(strTrim);
            } else if ("freetabClsf".equals(mValueType)) {
                mVo.setFreetabClsf(strTrim);
            } else if ("snsVal".equals(mValueType)) {
                mVo.setSnsVal(strTrim);
            } else if ("currencyUnitDivision".equals(mValueType)) {
                mVo.setCurrencyUnitDivision(strTrim);
            } else if ("webWidgetClsf".equals(mValueType)) {
                mVo.setWebWidgetClsf(strTrim);
            }
        }
    }

    private String getAttrTrimedValue(Attributes _attr, String _attrName) {
        // Absent attributes map to "" and present ones are trimmed.
        String value = _attr.getValue(_attrName);
        String attrValue = "";
        if (value == null) {
            attrValue = "";
        } else {
            attrValue = value.trim();
        }

        return attrValue;
    }
}
