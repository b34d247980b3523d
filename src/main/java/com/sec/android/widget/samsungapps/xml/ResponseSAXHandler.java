/*
 * Reads only the header of a store XML response into a single ResponseVo: the attributes of the
 * response element, and the errorCode attribute and text of an errorString element. Unlike the
 * list handlers, it keeps no items and does nothing at end tags. startDocument replaces the
 * ResponseVo, so read it through the getters after each parse.
 */
package com.sec.android.widget.samsungapps.xml;

import com.sec.android.widget.samsungapps.vo.ResponseVo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ResponseSAXHandler extends DefaultHandler {

    /**
     * Local name of the last opened element; text is matched against it.
     */
    private String              mNode = null;
    private StringBuffer        mValue = new StringBuffer();

    private ResponseVo          mResponseVo = new ResponseVo();

    public String getParsedErrorCode() {
        return mResponseVo.getErrorCode();
    }

    public long getTotalCount() {
        // totalCount is read from the response element. Bad or missing text gives 0.
        String strTotalCount = mResponseVo.getTotalCount();
        long result = 0;

        try {
            result = Long.parseLong(strTotalCount);
        } catch(Exception e){
            result = 0;
        }

        return result;
    }

    public ResponseVo getResponseVo() {
        return mResponseVo;
    }

    @Override
    public void startDocument() throws SAXException {
        // A new object for each document stops a reused handler from reporting old values.
        mResponseVo = new ResponseVo();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs)
            throws SAXException {
        mNode = localName;
        mValue.setLength(0);        // initiate string buffer

        if ("response".equals(mNode)) {
            mResponseVo.setId(getAttrTrimedValue(attrs, "id"));
            mResponseVo.setName(getAttrTrimedValue(attrs, "name"));
            mResponseVo.setReturnCode(getAttrTrimedValue(attrs, "returnCode"));
            mResponseVo.setStartNum(getAttrTrimedValue(attrs, "startNum"));
            mResponseVo.setEndNum(getAttrTrimedValue(attrs, "endNum"));
            mResponseVo.setTransactionId(getAttrTrimedValue(attrs, "transactionId"));
            mResponseVo.setTotalCount(getAttrTrimedValue(attrs, "totalCount"));
        } else if ("errorString".equals(mNode)) {
            mResponseVo.setErrorCode(getAttrTrimedValue(attrs, "errorCode"));
        }
    }

    @Override
    public void endDocument() throws SAXException {
    }

    /**
     * Nothing is reset at end tags, so mNode stays errorString until the next start tag;
     * whitespace after </errorString> trims away and leaves the stored string unchanged.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {

    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Chunks are appended and the trimmed buffer is stored each time, so a message split as
        // "Invalid " plus "request" ends as "Invalid request".
        mValue.append(ch, start, length);

        String strTrim = mValue.toString().trim();
        if ("errorString".equals(mNode)) {
            mResponseVo.setErrorString(strTrim);
        }
    }

    private String getAttrTrimedValue(Attributes _attr, String _attrName) {
        // Returns "" instead of null, and the trimmed value otherwise.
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
