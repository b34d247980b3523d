/*
 * Turns a store XML response into a list of AppVo items plus one ResponseVo of header data, driven
 * by a SAX parser that calls startDocument, startElement, characters and endElement in document
 * order. Each list element opens a fresh AppVo. The name attribute of each nested value element
 * chooses which field its text goes to, and the closing list tag appends the object. Attributes of
 * the response, SamsungProtocol and errorString elements fill the ResponseVo. All parse state
 * lives in fields, so one instance handles one parse at a time, and results are read through the
 * getters afterwards.
 */
package com.sec.android.widget.samsungapps.xml;

import com.sec.android.widget.samsungapps.vo.AppVo;
import com.sec.android.widget.samsungapps.vo.ResponseVo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Application Data Parsing Handler<br>
 * 어플리케이션 정보를 파싱하여 처리하는 핸들러<br>
 *
 */
public class AppSAXHandler extends DefaultHandler {

    /**
     * Local name of the most recently opened element; it is not reset at end tags, so text after a
     * closing tag is still matched against the last opened element.
     */
    private String              mNode = null;
    /**
     * Collects the current element's text across characters calls; it is emptied at each start
     * tag, not at end tags.
     */
    private StringBuffer        mValue = new StringBuffer();

    /**
     * Name attribute of the open value element, choosing the AppVo field; it is empty between
     * values, so text there sets nothing.
     */
    private String              mValueType = "";

    private ArrayList<AppVo>     mList = new ArrayList<AppVo>();
    /**
     * Object being filled; it is replaced at each list start and added to mList when that list
     * closes.
     */
    private AppVo                mVo = new AppVo();

    private ResponseVo          mRVo = new ResponseVo();

    public String getParsedErrorCode() {
        return mRVo.getErrorCode();
    }

    /**
     * The data obtained via parseing the XML response
     * XML응답을 파싱하여 얻어온 데이터
     *
     *  @return the count of parsed data
     *  @return 파싱된 데이터의 개수
     */
    public long getTotalCount() {
        // Parses the response element's totalCount attribute, so "120" gives 120, while a missing
        // attribute stored as "" or any non-numeric text throws and yields 0.
        String strTotalCount = mRVo.getTotalCount();
        long result = 0;

        try {
            result = Long.parseLong(strTotalCount);
        } catch(Exception e){
            result = 0;
        }

        return result;
    }

    public ResponseVo getResponseVo() {
        return mRVo;
    }

    /**
     * Returns the handler's own list, not a copy. A later parse swaps in a new list in
     * startDocument, so a list returned earlier keeps its old items.
     */
    public ArrayList<AppVo> getParsedList() {
        return mList;
    }

    @Override
    public void startDocument() throws SAXException {
        // Resetting here lets one instance be reused for several documents without their results
        // mixing.
        mList = new ArrayList<AppVo>();
        mVo = new AppVo();
        mRVo = new ResponseVo();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs)
            throws SAXException {
        // Elements are matched by local name; the qName argument is not used.
        mNode = localName;
        mValue.setLength(0);        // initiate string buffer
        if("list".equals(mNode)) {
            //application infomation node
            mVo = new AppVo();
            String numValueText = getAttrTrimedValue(attrs, "numValue");

            long numValue = 0;
            try {
                // A missing or malformed numValue makes parseLong throw; the trace is printed and
                // numValue stays 0.
                numValue = Long.parseLong(numValueText);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mVo.setNumValue(numValue);
        } else if("value".equals(mNode)){
            // A value element without a name attribute gets "", so none of the field branches in
            // characters match.
            mValueType = getAttrTrimedValue(attrs, "name");
        } else if("response".equals(mNode)) {
            mRVo.setTransactionId(getAttrTrimedValue(attrs, "transactionId"));
            mRVo.setTotalCount(getAttrTrimedValue(attrs, "totalCount"));
            mRVo.setEndNum(getAttrTrimedValue(attrs, "endNum"));
            mRVo.setStartNum(getAttrTrimedValue(attrs, "startNum"));
            mRVo.setReturnCode(getAttrTrimedValue(attrs, "returnCode"));
            mRVo.setName(getAttrTrimedValue(attrs, "name"));
            mRVo.setId(getAttrTrimedValue(attrs, "id"));
        } else if ("SamsungProtocol".equals(mNode)) {
            mRVo.setDeviceModel( getAttrTrimedValue( attrs, "deviceModel" ) );
            mRVo.setNetworkType( getAttrTrimedValue( attrs, "networkType" ) );
            mRVo.setLang( getAttrTrimedValue( attrs, "lang" ) );
            mRVo.setVersion( getAttrTrimedValue( attrs, "version" ) );
        } else if ("errorString".equals(mNode)) {
            mRVo.setErrorCode( getAttrTrimedValue( attrs, "errorCode" ) );
        }
    }

    @Override
    public void endDocument() throws SAXException {
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if("list".equals(localName)) {
            // Stores the object built since the matching list start; the next list start assigns a
            // new one, so this entry is not reused.
            mList.add(mVo);
        } else if("value".equals(localName)) {
            // Clearing the name when the value closes means text after </value> cannot overwrite
            // the field, even though mNode still reads "value".
            mValueType = "";
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one text node in several chunks, so each call appends and re-trims the
        // whole buffer and sets the field again; chunks "Photo " and "Editor" first set "Photo",
        // then "Photo Editor".
        mValue.append(ch, start, length);
        String strTrim = mValue.toString().trim();

        // Value names not listed below are ignored without error.
        if("value".equals(mNode)) {
            if("productID".equals(mValueType)){
                mVo.setProductID(strTrim);
            } else if("productName".equals(mValueType)){
                mVo.setProductName(strTrim);
            } else if("categoryID".equals(mValueType)){
                mVo.setCategoryID(strTrim);
            }else if("categoryName".equals(mValueType)){
                mVo.setCategoryName(strTrim);
            }else if("categoryID2".equals(mValueType)){
                mVo.setCategoryID2(strTrim);
            }else if("categoryName2".equals(mValueType)){
                mVo.setCategoryName2(strTrim);
            }else if("productImgUrl".equals(mValueType)){
                mVo.setProductImgUrl(strTrim);
            } else if("currencyUnit".equals(mValueType)){
                mVo.setCurrencyUnit(strTrim);
            } else if("price".equals(mValueType)){
                mVo.setPrice(strTrim);
            } else if("discountPrice".equals(mValueType)){
                mVo.setDiscountPrice(strTrim);
            }else if("discountFlag".equals(mValueType)){
                mVo.setDiscountFlag(strTrim);
            }else if("averageRating".equals(mValueType)){
                mVo.setAverageRating(strTrim);
            }else if("date".equals(mValueType)){
                mVo.setDate(strTrim);
            }else if("contentType".equals(mValueType)){
                mVo.setContentType(strTrim);
            }else if("GUID".equals(mValueType)){
                mVo.setGUID(strTrim);
            }else if("version".equals(mValueType)){
                mVo.setVersion(strTrim);
            }else if("versionCode".equals(mValueType)){
                mVo.setVersionCode(strTrim);
            }else if("installSize".equals(mValueType)){
                mVo.setInstallSize(strTrim);
            }else if("realContentSize".equals(mValueType)){
                mVo.setRealContentSize(strTrim);
            }
        }
    }

    private String getAttrTrimedValue(Attributes _attr, String _attrName) {
        // Missing attributes become "" rather than null, and present ones are trimmed, so " 12 "
        // becomes "12".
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
