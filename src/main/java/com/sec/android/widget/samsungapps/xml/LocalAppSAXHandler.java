/*
 * Builds a list of LocalAppVo records and one ResponseVo header from a SAX-parsed XML response.
 * startDocument resets all state, startElement notes the element name, clears the text buffer and
 * copies attributes of the list, value, response, SamsungProtocol and errorString elements,
 * characters collects text, and endElement stores the collected text of a value element in the
 * record field chosen by that element's name attribute. Closing a list element appends the current
 * record. The getters are meant to be read once parsing has finished.
 */
package com.sec.android.widget.samsungapps.xml;

import com.sec.android.widget.samsungapps.vo.LocalAppVo;
import com.sec.android.widget.samsungapps.vo.ResponseVo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LocalAppSAXHandler extends DefaultHandler {

    /**
     * Name of the most recently started element; it stays set after that element closes until the
     * next start tag.
     */
    private String mNode;
    /**
     * Text of the current element; SAX may deliver it in several characters calls, so it is
     * appended here and cleared at each start tag.
     */
    private StringBuffer mValue = new StringBuffer();
    /**
     * Name attribute of the open value element, which picks the LocalAppVo field its text goes
     * into.
     */
    private String mValueType = "";
    private ArrayList<LocalAppVo> mList = new ArrayList<LocalAppVo>();
    private LocalAppVo mVo = new LocalAppVo();
    private ResponseVo mRVo = new ResponseVo();

    public String getParsedErrorCode() {
        return mRVo.getErrorCode();
    }

    /**
     * A missing or non-numeric totalCount attribute makes parseLong throw, and the catch turns
     * that into 0, so callers always get a number.
     */
    public long getTotalCount() {
        String strTotalCount = mRVo.getTotalCount();
        long totalCount = 0;
        try {
            totalCount = Long.parseLong(strTotalCount);
        } catch (Exception e) {
            totalCount = 0;
        }

        return totalCount;
    }

    public ResponseVo getResponseVo() {
        return mRVo;
    }

    public ArrayList<LocalAppVo> getParsedList() {
        return mList;
    }

    @Override
    public void startDocument() throws SAXException {
        // Fresh objects on each parse let one handler be reused without mixing results, and a list
        // returned from an earlier parse is not changed.
        mList = new ArrayList<LocalAppVo>();
        mVo = new LocalAppVo();
        mRVo = new ResponseVo();
    }

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attrs) throws SAXException {
        // Names are matched on localName, so the parser must report local names (namespace-aware)
        // for any branch here to match.
        mNode = localName;
        mValue.setLength(0);
        if ("list".equals(mNode)) {
            // A new record per list element keeps each appended entry a separate object.
            mVo = new LocalAppVo();
            // For example numValue="abc" fails to parse and the record gets 0.
            String strNumValue = getAttrTrimedValue(attrs, "numValue");

            long numValue = 0;
            try {
                numValue = Long.parseLong(strNumValue);
            } catch (Exception e) {
                numValue = 0;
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

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        // Leading and trailing whitespace from indentation is dropped before storing.
        String trimedValue = mValue.toString().trim();
        // This tests the last started element, not the closing one, so it also runs when a list
        // closes right after a value.
        if ("value".equals(mNode)) {
            if ("productID".equals(mValueType)) {
                mVo.setProductID(trimedValue);
            } else if ("productName".equals(mValueType)) {
                mVo.setProductName(trimedValue);
            } else if ("categoryID".equals(mValueType)) {
                mVo.setCategoryID(trimedValue);
            } else if ("categoryName".equals(mValueType)) {
                mVo.setCategoryName(trimedValue);
            } else if ("categoryID2".equals(mValueType)) {
                mVo.setCategoryID2(trimedValue);
            } else if ("categoryName2".equals(mValueType)) {
                mVo.setCategoryName2(trimedValue);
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
            } else if ("listTitle".equals(mValueType)) {
                mVo.setListTitle(trimedValue);
            } else if ("linkCategoryID".equals(mValueType)) {
                mVo.setLinkCategoryID(trimedValue);
            }
            // Clearing the type makes such a later pass match no field, so the value just stored
            // is not overwritten by the buffer's current contents.
            mValueType = "";
        }
        // The record is added only on its closing tag, after all its value children have filled
        // it.
        if ("list".equals(localName)) {
            mList.add(mVo);
        }
    }

    @Override
    public void characters(char ch[], int start, int length)
            throws SAXException {
        mValue.append(ch, start, length);
    }

    private String getAttrTrimedValue(Attributes _attr, String _attrName) {
        String result = _attr.getValue(_attrName);

        // A missing attribute becomes an empty string, so setters never get null.
        return (result == null) ? "" : result.trim();
    }

}
