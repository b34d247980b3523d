/*
 * Checks what each clickable part of a loaded four-by-four widget opens, and which click log it
 * sends to the test server. Each test starts from a widget loaded by the Before method. click
 * counts the server's click logs, performs the click, runs pending work and waits for exactly one
 * new log, which it keeps in mLastLog for the assert helper to compare. Log strings are compared
 * whole, and the unknown banner type is checked for sending no log at all.
 */
package com.sec.android.widget.samsungapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.sec.android.widget.samsungapps.utils.DeviceInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetClickTest {

    private WidgetRun mRun;
    /**
     * Set by click to the newest click log, so it only holds a meaningful value right after a
     * click.
     */
    private String mLastLog;

    @Before
    public void loadA4x4Widget() throws Exception {
        mRun = new WidgetRun();
        mRun.loaded(WidgetProvider4.class, 7);
    }

    /** Clicks a view and gives what it opened; the click log that reached the server is kept. */
    private Intent click(View _view) throws InterruptedException {
        int logs = mRun.server().clickLogs().size();
        _view.performClick();
        mRun.idle();
        Intent opened = mRun.startedActivity();
        // Waits for one log beyond the count taken before the click; the exact-size check also
        // fails if a click sent two.
        List<String> received = mRun.awaitClickLogs(logs + 1);
        assertEquals(logs + 1, received.size());
        mLastLog = received.get(logs);
        return opened;
    }

    private void assertOpensAndLogs(View _view, String _link, String _log) throws InterruptedException {
        assertEquals(_link, click(_view).getDataString());
        assertEquals(_log, mLastLog);
    }

    @Test
    public void clickingAnAppOpensItsProductPageAndLogsTheClick() throws Exception {
        View page1 = mRun.page(0);
        // App2 on page index 0 logs slot 1 and app4 on page index 1 logs slot 3, so app slots
        // count from zero and the log starts with the page index.
        assertOpensAndLogs(page1.findViewById(R.id.app2), "samsungapps://ProductDetail/org.example.starracer",
                "0@B@1@ProductDetail/org.example.starracer");
        assertOpensAndLogs(mRun.page(1).findViewById(R.id.app4), "samsungapps://ProductDetail/org.example.musicbox",
                "1@B@3@ProductDetail/org.example.musicbox");

        // a click from a page that the lists no longer hold opens nothing
        View stalePage2 = mRun.page(1);
        // The page view was built before the removal, so its app4 still points at an index the
        // list no longer has.
        mRun.data(4).getPageList().remove(1);
        stalePage2.findViewById(R.id.app4).performClick();
        mRun.idle();
        assertNull(mRun.startedActivity());
    }

    @Test
    public void clickingABannerOpensWhatItsTypeNamesAndLogsTheClick() throws Exception {
        View page1 = mRun.page(0);
        assertOpensAndLogs(page1.findViewById(R.id.banner_01), "samsungapps://ProductDetail/org.example.chessmaster",
                "0@B@0@ProductDetail/org.example.chessmaster");

        // A product-set banner also passes its title as the categoryTitle extra.
        Intent productSet = click(page1.findViewById(R.id.banner_02));
        assertEquals("samsungapps://ProductSetList/0000004711", productSet.getDataString());
        assertEquals("Top racing games", productSet.getStringExtra("categoryTitle"));
        assertEquals("0@B@1@ProductSetList/0000004711", mLastLog);

        Intent link = click(page1.findViewById(R.id.banner_03));
        // A link banner opens an ACTION_VIEW intent on the full URL, while the log keeps the
        // address without its scheme.
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.org/summer", link.getDataString());
        assertEquals("0@B@2@www.example.org/summer", mLastLog);

        // the sixth banner, on page 2, is of a type the widget does not know
        int logs = mRun.server().clickLogs().size();
        mRun.page(1).findViewById(R.id.banner_02).performClick();
        mRun.idle();
        assertNull(mRun.startedActivity());
        // Gives a late log time to arrive, so the unchanged count below means none was sent.
        Thread.sleep(300);
        assertEquals(logs, mRun.awaitClickLogs(0).size());
    }

    @Test
    public void clickingACategoryOpensItsListAndTheCountryFlagsSwitchButtonsOneAndTwo() throws Exception {
        // United States: free store, no web widget
        View page2 = mRun.page(1);
        assertOpensAndLogs(page2.findViewById(R.id.btn_category_1), "samsungapps://CategoryList/0000000328",
                "2@L@1@CategoryList/0000000328");
        assertOpensAndLogs(page2.findViewById(R.id.btn_category_2), "samsungapps://PaidProductList/",
                "2@L@2@PaidProductList/");
        assertOpensAndLogs(page2.findViewById(R.id.btn_category_3), "samsungapps://FreeProductList/",
                "2@L@3@FreeProductList/");
        // MainCategoryList is opened with a trailing slash but logged without one. Category
        // buttons count from 1, unlike app and banner slots.
        assertOpensAndLogs(page2.findViewById(R.id.btn_category_4), "samsungapps://MainCategoryList/",
                "2@L@4@MainCategoryList");

        // Korea: web widget, no free store
        DeviceInfo.gMcc = "450";
        // The new country only shows after a refresh reloads the lists.
        mRun.tap(7, R.id.refresh_button);
        mRun.awaitLoad();
        page2 = mRun.page(1);
        assertEquals("Widget", ((TextView) page2.findViewById(R.id.btn_category_1_txt)).getText().toString());
        assertEquals("Utilities", ((TextView) page2.findViewById(R.id.btn_category_2_txt)).getText().toString());
        assertOpensAndLogs(page2.findViewById(R.id.btn_category_1), "samsungapps://CategoryList/0000003553",
                "2@L@1@CategoryList/0000003553");
        assertOpensAndLogs(page2.findViewById(R.id.btn_category_2), "samsungapps://CategoryList/0000000344",
                "2@L@2@CategoryList/0000000344");
    }

    @Test
    public void theSearchIconOpensStoreSearchAndTheTitleOpensTheStore() throws Exception {
        assertOpensAndLogs(mRun.view(7).findViewById(R.id.img_serch), "samsungapps://SearchResult",
                "1@S@1@SearchResult");

        mRun.installStore();
        mRun.tap(7, R.id.txt_title);
        // Once the store is installed, tapping the title launches the store package.
        assertEquals(WidgetRun.STORE_PACKAGE, mRun.startedActivity().getPackage());
    }
}
