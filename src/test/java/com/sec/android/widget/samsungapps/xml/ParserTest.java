/*
 * Runs each SAX handler on XML laid out like the server's answers: answer wraps groups of
 * name-value pairs as numbered list items under one response, and ERROR is a failed response. The
 * tests check that each handler fills its value objects field by field, joins values split around
 * entities, puts categories into fixed slots and reports the error code of a failed answer.
 */
package com.sec.android.widget.samsungapps.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sec.android.widget.samsungapps.vo.AppVo;
import com.sec.android.widget.samsungapps.vo.BannerVo;
import com.sec.android.widget.samsungapps.vo.CountrySearchExVo;
import com.sec.android.widget.samsungapps.vo.LocalAppVo;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** The parsers on answers in the server's form, read by the device's kind of parser. */
public class ParserTest {

    /**
     * Uses the JDK's SAX parser with only a content handler set, and returns the handler so its
     * results can be read.
     */
    private static <T extends DefaultHandler> T parse(T _handler, String _xml) throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(_handler);
        reader.parse(new InputSource(new StringReader(_xml)));
        return _handler;
    }

    /** An answer holding one list item per group of name, value pairs. */
    private static String answer(String[]... _items) {
        // endNum is the item count and totalCount is that plus ten, so two items report a total of
        // 12; this lets a test tell the attribute apart from the list size.
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<SamsungProtocol networkType=\"0\" version=\"4.0\" lang=\"en\" deviceModel=\"SM-T001\">\n"
                + "<response id=\"1\" name=\"x\" returnCode=\"0\" startNum=\"1\" endNum=\"" + _items.length
                + "\" totalCount=\"" + (_items.length + 10) + "\" transactionId=\"0\">\n");
        for (int i = 0; i < _items.length; i++) {
            // numValue counts from 1, so the first item's getNumValue is 1.
            xml.append("<list numValue=\"").append(i + 1).append("\">\n");
            // Within a group, even indexes are names and odd ones are values; an odd-length group
            // would throw ArrayIndexOutOfBoundsException.
            for (int j = 0; j < _items[i].length; j += 2) {
                xml.append("<value name=\"").append(_items[i][j]).append("\">").append(_items[i][j + 1]).append("</value>\n");
            }
            xml.append("</list>\n");
        }
        return xml.append("</response>\n</SamsungProtocol>").toString();
    }

    /**
     * A returnCode of 1 with errorCode 4002 and its text, and no list items.
     */
    private static final String ERROR = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SamsungProtocol version=\"4.0\">"
            + "<response id=\"2\" name=\"x\" returnCode=\"1\"><errorInfo><errorString errorCode=\"4002\">"
            + "The store is closed</errorString></errorInfo></response></SamsungProtocol>";

    @Test
    public void appsAndCategoryAndLocalAppsReadEveryField() throws Exception {
        String[] app = {"productID", "000000100002", "productName", "Star Racer", "categoryName", "Games",
                "price", "1.99", "currencyUnit", "$", "averageRating", "9", "GUID", "org.example.starracer",
                "productImgUrl", "https://127.0.0.1/img/app/2.png", "contentType", "game", "unknownField", "x"};
        // The first item also carries unknownField; parsing still succeeds and the known fields
        // are read.
        AppSAXHandler apps = parse(new AppSAXHandler(), answer(app, new String[] {"productName", "Sky Map"}));
        assertEquals(2, apps.getParsedList().size());
        assertEquals(12, apps.getTotalCount());
        AppVo first = apps.getParsedList().get(0);
        assertEquals("Star Racer", first.getProductName());
        assertEquals("1.99", first.getPrice());
        assertEquals("org.example.starracer", first.getGUID());
        assertEquals("https://127.0.0.1/img/app/2.png", first.getProductImgUrl());
        assertEquals(1, first.getNumValue());
        assertEquals("Sky Map", apps.getParsedList().get(1).getProductName());
        // A field missing from an item reads as an empty string, not null.
        assertEquals("", apps.getParsedList().get(1).getPrice());

        // The same item read by CategoryAppSAXHandler also gives categoryName and averageRating.
        AppVo categoryApp = parse(new CategoryAppSAXHandler(), answer(app)).getParsedList().get(0);
        assertEquals("Games", categoryApp.getCategoryName());
        assertEquals("9", categoryApp.getAverageRating());

        // LocalAppSAXHandler reads listTitle and linkCategoryID besides the product name.
        LocalAppSAXHandler local = parse(new LocalAppSAXHandler(),
                answer(new String[] {"productName", "Sky Map", "listTitle", "Stars", "linkCategoryID", "0000000332"}));
        LocalAppVo localApp = local.getParsedList().get(0);
        assertEquals("Sky Map", localApp.getProductName());
        assertEquals("Stars", localApp.getListTitle());
        assertEquals("0000000332", localApp.getLinkCategoryID());
    }

    @Test
    public void bannersAndCountriesReadEveryField() throws Exception {
        BannerVo banner = parse(new BannerSAXHandler(), answer(new String[] {"bannerType", "1", "bannerTitle",
                "Top racing games", "bannerProductID", "0000004711", "bannerLinkURL", "https://www.example.org/",
                "appID", "org.example.chessmaster", "bannerImgURL", "https://127.0.0.1/b.png", "bannerPos", "2"}))
                .getParsedList().get(0);
        assertEquals("1", banner.getmBannerType());
        assertEquals("Top racing games", banner.getmBannerTitle());
        assertEquals("0000004711", banner.getmBannerProductID());
        assertEquals("https://www.example.org/", banner.getmBannerLinkURL());
        assertEquals("org.example.chessmaster", banner.getmAppID());
        assertEquals("2", banner.getmBannerPos());

        CountrySearchExVo country = parse(new CountrySearchExSAXHandler(), answer(new String[] {"countryURL",
                "https://127.0.0.1/KOR/ods.as", "MCC", "450", "countryCode", "KOR", "freeStoreClsf", "0",
                "webWidgetClsf", "1", "currencyUnitPrecedes", "0", "currencyUnitHasPenny", "0",
                "currencyUnitDivision", "1"})).getParsedList().get(0);
        assertEquals("https://127.0.0.1/KOR/ods.as", country.getCountryURL());
        assertEquals("450", country.getMcc());
        assertEquals("1", country.getWebWidgetClsf());
        assertEquals("0", country.getFreeStoreClsf());
        assertEquals("1", country.getCurrencyUnitDivision());
    }

    @Test
    public void valuesWithAnEntityComeOutWhole() throws Exception {
        // SAX may hand text to characters() in several pieces, commonly split at an entity such as
        // &amp;. These checks fail if a handler keeps only the last piece.
        assertEquals("Bread & Butter", parse(new AppSAXHandler(), answer(new String[] {"productName",
                "Bread &amp; Butter"})).getParsedList().get(0).getProductName());
        BannerVo banner = parse(new BannerSAXHandler(), answer(new String[] {"bannerLinkURL",
                "https://fair.example.net/autumn?day=1&amp;hall=2", "bannerTitle", "Fruit &amp; Veg"}))
                .getParsedList().get(0);
        assertEquals("https://fair.example.net/autumn?day=1&hall=2", banner.getmBannerLinkURL());
        assertEquals("Fruit & Veg", banner.getmBannerTitle());
        // The country URL is checked too, since a split query string would lose its first part.
        assertEquals("https://127.0.0.1/KOR/ods.as?a=1&b=2", parse(new CountrySearchExSAXHandler(),
                answer(new String[] {"countryURL", "https://127.0.0.1/KOR/ods.as?a=1&amp;b=2"}))
                .getParsedList().get(0).getCountryURL());
    }

    @Test
    public void categoriesFillTheirFixedSlots() throws Exception {
        // This handler returns a fixed String array rather than a list, and each ID selects one
        // slot.
        String[] slots = parse(new CategoryListSAXHandler(), answer(
                new String[] {"contentCategoryID", "0000000328", "productCategoryName", "Games"},
                new String[] {"contentCategoryID", " 0000001456 ", "productCategoryName", "Video"},
                new String[] {"contentCategoryID", "0000009999", "productCategoryName", "Other"})).getParsedList();
        // The ID padded with spaces still lands in slot 6, so IDs are trimmed before lookup. An ID
        // with no slot is dropped, and slots that no item named stay null.
        assertArrayEquals(new String[] {null, "Games", null, null, null, null, "Video"}, slots);
    }

    @Test
    public void errorAnswersGiveTheirCodeAndText() throws Exception {
        ResponseSAXHandler response = parse(new ResponseSAXHandler(), ERROR);
        assertEquals("1", response.getResponseVo().getReturnCode());
        assertEquals("4002", response.getParsedErrorCode());
        assertEquals("The store is closed", response.getResponseVo().getErrorString());
        // An answer with no items gives returnCode "0".
        assertEquals("0", parse(new ResponseSAXHandler(), answer()).getResponseVo().getReturnCode());

        for (DefaultHandler handler : new DefaultHandler[] {new AppSAXHandler(), new BannerSAXHandler(),
                new CountrySearchExSAXHandler(), new CategoryListSAXHandler(), new CategoryAppSAXHandler(),
                new LocalAppSAXHandler()}) {
            parse(handler, ERROR);
            // The methods are called through reflection so one loop covers handlers of different
            // classes, and the class name labels a failing case.
            assertEquals(handler.getClass().getSimpleName(), "4002",
                    handler.getClass().getMethod("getParsedErrorCode").invoke(handler));
            Object parsed = handler.getClass().getMethod("getParsedList").invoke(handler);
            // Some handlers return a non-list, such as the category array; only lists are checked
            // for emptiness.
            if (parsed instanceof List) {
                assertTrue(((List<?>) parsed).isEmpty());
            }
        }
    }
}
