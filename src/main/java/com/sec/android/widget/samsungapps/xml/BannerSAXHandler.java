/*
 * Parses a banner XML response into BannerVo entries and a ResponseVo, following the same SAX flow
 * as AppSAXHandler. A list element starts a new BannerVo, each value element inside it names the
 * field its text fills, and the closing list tag appends the entry. Header attributes from
 * response and SamsungProtocol, and the errorCode attribute of errorString, go into the
 * ResponseVo. An error code can also arrive as a value named errorCode, and whichever is parsed
 * last wins. State lives in fields, so each instance runs one parse at a time.
 */
package com.sec.android.widget.samsungapps.xml;

import com.sec.android.widget.samsungapps.vo.BannerVo;
import com.sec.android.widget.samsungapps.vo.ResponseVo;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * BannerData parsing handler <br>
 * 배너 정보를 파싱하여 처리하는 핸들러 <br>
*
 */
public class BannerSAXHandler extends DefaultHandler {

    /**
     * Local name of the last opened element, kept after its end tag.
     */
    private String                  mNode = null;
    private StringBuffer            mValue = new StringBuffer();

    /**
     * Selects the BannerVo field for incoming text; it is emptied at each value close.
     */
    private String                  mValueType = "";

    private ArrayList<BannerVo>     mList = new ArrayList<BannerVo>();
    private BannerVo                mVo = new BannerVo();

    private ResponseVo              mRVo = new ResponseVo();

    /**
     * Returns the code from the errorString attribute or from an errorCode value, whichever came
     * later.
     */
    public String getParsedErrorCode() {
        return mRVo.getErrorCode();
    }

    /**
     * The data obtained via parseing the XML response <br>
     * XML응답을 파싱하여 얻어온 데이터 <br>
     * @return the count of parsed data <br>
     *         파싱된 데이터의 개수 <br>
     */
    public long getTotalCount() {
       // totalCount is read from the response element. Non-numeric or missing text yields 0.
       String strTotalCount = mRVo.getTotalCount();
       long result = 0;

       try{
         result = Long.parseLong(strTotalCount);
       } catch (Exception e){
         result = 0;
       }

       return result;
    }

    public ResponseVo  getResponseVo(){
        return mRVo;
    }

    /**
     * Returns the live internal list. startDocument replaces it rather than clearing it, so lists
     * returned earlier keep their entries.
     */
    public ArrayList<BannerVo> getParsedList(){
        return mList;
    }

    @Override
    public void startDocument() throws SAXException {
        // Fresh objects for each document stop a reused handler from carrying over results.
        mList = new ArrayList<BannerVo>();
        mVo = new BannerVo();
        mRVo = new ResponseVo();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attrs)
            throws SAXException {

        mNode = localName;
        mValue.setLength(0);        // initiate string buffer

        if("list".equals(mNode)) {
            mVo = new BannerVo();
            // A missing numValue gives "", which parseLong rejects; numValue then stays 0 after
            // the stack trace is printed.
            String numValueText = getAttrTrimedValue(attrs, "numValue");

            long numValue = 0;
            try{
                numValue = Long.parseLong(numValueText);
            }catch(Exception e){
                e.printStackTrace();
            }
            mVo.setNumValue(numValue);
        }else if("value".equals(mNode)){
            mValueType = getAttrTrimedValue(attrs, "name");

        } else if("response".equals(mNode)) {
            mRVo.setId(getAttrTrimedValue(attrs, "id"));
            mRVo.setName(getAttrTrimedValue(attrs, "name"));
            mRVo.setReturnCode(getAttrTrimedValue(attrs, "returnCode"));
            mRVo.setStartNum(getAttrTrimedValue(attrs, "startNum"));
            mRVo.setEndNum(getAttrTrimedValue(attrs, "endNum"));
            mRVo.setTransactionId(getAttrTrimedValue(attrs, "transactionId"));
            mRVo.setTotalCount(getAttrTrimedValue(attrs, "totalCount"));
        } else if("SamsungProtocol".equals(mNode)){
            mRVo.setDeviceModel(getAttrTrimedValue(attrs, "deviceModel"));
            mRVo.setNetworkType(getAttrTrimedValue(attrs, "networkType"));
            mRVo.setLang(getAttrTrimedValue(attrs, "lang"));
            mRVo.setVersion(getAttrTrimedValue(attrs, "version"));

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
            // The entry is appended only at the closing tag, after all its value texts are in.
            mList.add(mVo);
        } else if("value".equals(localName)) {
            // Clearing the name here stops whitespace or text after </value>, while mNode still
            // reads value, from overwriting the last field.
            mValueType = "";
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // Text can arrive in chunks; the buffer grows and the trimmed total is written each time,
        // so the final call leaves the complete value, e.g. "Summer " then "Sale" ends as "Summer
        // Sale".
        mValue.append(ch, start, length);

        String strTrim = mValue.toString().trim();
            if("value".equals(mNode)) {
                if("bannerProductID".equals(mValueType)){
                    mVo.setmBannerProductID(strTrim);
                }else if("bannerImgURL".equals(mValueType)){
                    mVo.setmBannerImgURL(strTrim);
                }
                else if("bannerType".equals(mValueType)){
                    mVo.setmBannerType(strTrim);
                }
                else if("bannerTitle".equals(mValueType)){
                    mVo.setmBannerTitle(strTrim);
                }
                else if("bannerPos".equals(mValueType)){
                    mVo.setmBannerPos(strTrim);
                }
                else if("bannerLinkURL".equals(mValueType)){
                    mVo.setmBannerLinkURL(strTrim);
                }
                else if("appID".equals(mValueType)){
                    mVo.setmAppID(strTrim);
                } else if("errorCode".equals(mValueType)){
                  // Unlike the other names, this one writes into the response object, replacing an
                  // errorCode attribute read earlier.
                  mRVo.setErrorCode(strTrim);
                }
        }

    }

    private String getAttrTrimedValue(Attributes _attr, String _attrName) {
        // Returns "" for an absent attribute and the trimmed value otherwise.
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
