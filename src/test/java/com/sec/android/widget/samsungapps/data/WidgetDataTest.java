/*
 * Checks WidgetData from three sides: pages rebuilt from stored lists after a simulated restart,
 * the state value with its separate flag, and which of a PageVo's apps and banners a page shows.
 * The restart test relies on WidgetRun resetting only static singletons, so what the first run
 * stored is still there for the second.
 */
package com.sec.android.widget.samsungapps.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sec.android.widget.samsungapps.WidgetProvider4;
import com.sec.android.widget.samsungapps.WidgetRun;
import com.sec.android.widget.samsungapps.vo.AppVo;
import com.sec.android.widget.samsungapps.vo.BannerVo;
import com.sec.android.widget.samsungapps.vo.PageVo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetDataTest {

    /**
     * An AppVo with only its product name set, which is all the page checks read.
     */
    private static AppVo app(String _name) {
        AppVo app = new AppVo();
        app.setProductName(_name);
        return app;
    }

    @Test
    public void afterARestartThePagesAreRebuiltFromTheStoredLists() throws Exception {
        // Runs one complete load for widget id 7, which stores the lists that the restart then
        // reads.
        new WidgetRun().loaded(WidgetProvider4.class, 7);

        // The new WidgetRun clears WidgetDataManager, so data(4) below is built from what was
        // stored, not from the first run's memory.
        WidgetRun restarted = new WidgetRun();
        ArrayList<PageVo> pages = restarted.data(4).getPageList();
        assertEquals(2, pages.size());
        // apps go to the pages in runs of eight, four each; banners in runs of six, four and two
        ArrayList<AppVo> first = pages.get(0).getmAppList();
        ArrayList<AppVo> second = pages.get(1).getmAppList();
        // Twelve apps on each page means 24 reached the pages. Indexes 4 and 8 begin the second
        // and third group of four on their page.
        assertEquals(12, first.size());
        assertEquals(12, second.size());
        assertEquals("Pocket Notes", first.get(0).getProductName());
        assertEquals("Video Cutter", first.get(4).getProductName());
        assertEquals("Chess Master", second.get(0).getProductName());
        assertEquals("Clock Widget", second.get(8).getProductName());
        assertEquals(4, pages.get(0).getmBannerList().size());
        assertEquals("Language Coach", pages.get(0).getmBannerList().get(3).getmBannerTitle());
        assertEquals(2, pages.get(1).getmBannerList().size());
        assertEquals("Editors' picks", pages.get(1).getmBannerList().get(0).getmBannerTitle());
        // On the second page, getCurPageBannerList gives both of its stored banners.
        assertEquals(2, pages.get(1).getCurPageBannerList().size());
    }

    @Test
    public void withoutStoredDataThePagesStayEmpty() throws Exception {
        WidgetRun run = new WidgetRun();
        // A fresh run with nothing stored gives an empty list, not null.
        assertTrue(run.data(2).getPageList().isEmpty());
    }

    @Test
    public void theStateFlagSitsBesideTheStateAndClearsOnlyOnce() throws Exception {
        WidgetData data = new WidgetRun().data(4);
        // A WidgetData that has had no state set reports TERM.
        assertEquals("WIDGET_STATE_TERM", data.getWidgetStateString());
        data.setWidgetState(WidgetData.WIDGET_STATE_INIT_LOADING);
        data.addWidgetStateFlag(WidgetData.WIDGET_STATE_FLAG_USECACHE);
        // State and flag share one int: adding the flag keeps INIT_LOADING, and isWidgetState and
        // getWidgetStateString still see the state alone.
        assertEquals(0x10002, data.getWidgetState());
        assertTrue(data.isWidgetState(WidgetData.WIDGET_STATE_INIT_LOADING));
        assertTrue(data.getWidgetStateUsedFlag(WidgetData.WIDGET_STATE_FLAG_USECACHE));
        assertEquals("WIDGET_STATE_INIT_LOADING", data.getWidgetStateString());

        data.deleteWidgetStateFlag(WidgetData.WIDGET_STATE_FLAG_USECACHE);
        // Deleting a flag that is already gone changes nothing, so the value returns to exactly
        // the state constant.
        data.deleteWidgetStateFlag(WidgetData.WIDGET_STATE_FLAG_USECACHE);
        assertEquals(WidgetData.WIDGET_STATE_INIT_LOADING, data.getWidgetState());
        // A mask of other states does not match while INIT_LOADING is set.
        assertFalse(data.isWidgetState(WidgetData.WIDGET_STATE_IDLE | WidgetData.WIDGET_STATE_TERM));
        data.setWidgetState(0);
        // A value that is no known state gets this fixed text instead of an exception.
        assertEquals("Not supported state!!!", data.getWidgetStateString());
    }

    @Test
    public void aPageShowsItsFirstFourAppsAndFourOrTwoBannersOrNothingWhenShort() {
        PageVo featured = new PageVo();
        featured.setmType(PageVo.PAGE_TYPE_FEATURED);
        PageVo topAll = new PageVo();
        topAll.setmType(PageVo.PAGE_TYPE_TOP_ALL);
        for (int i = 1; i <= 5; i++) {
            featured.addmAppList(app("app" + i));
            BannerVo banner = new BannerVo();
            banner.setmBannerTitle("banner" + i);
            featured.addmBannerList(banner);
            topAll.addmBannerList(banner);
        }
        // With five apps, the first four are shown, ending at app4. A featured page shows four of
        // the five banners; a top-all page shows only the first two.
        assertEquals(4, featured.getCurPageAppList().size());
        assertEquals("app4", featured.getCurPageAppList().get(3).getProductName());
        assertEquals(4, featured.getCurPageBannerList().size());
        assertEquals(2, topAll.getCurPageBannerList().size());
        assertEquals("banner2", topAll.getCurPageBannerList().get(1).getmBannerTitle());

        PageVo shortPage = new PageVo();
        shortPage.setmType(PageVo.PAGE_TYPE_FEATURED);
        for (int i = 1; i <= 3; i++) {
            shortPage.addmAppList(app("app" + i));
        }
        // With under four apps both lists are null, not shortened or empty, so callers have to
        // check for null.
        assertNull(shortPage.getCurPageAppList());
        assertNull(shortPage.getCurPageBannerList());
    }
}
