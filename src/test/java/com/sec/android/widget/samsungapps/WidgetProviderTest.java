/*
 * Checks the provider's screens and load cycle across widget sizes. This covers the intro before
 * any data, the loading states after tap-to-start or refresh, the idle screen with its two pages,
 * and what happens without network, without an account, on server or network errors, and before
 * any widget data exists. The text, drawableOf and showsBitmap helpers read single views, and
 * assertIntro and assertIdle bundle the checks for the two screens most tests expect. Each test
 * that starts a load calls awaitLoad before reading its result.
 */
package com.sec.android.widget.samsungapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sec.android.widget.samsungapps.data.WidgetData;
import com.sec.android.widget.samsungapps.netbase.OpenApiHelper;
import com.sec.android.widget.samsungapps.utils.DeviceInfo;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetProviderTest {

    private static String text(View _parent, int _id) {
        return ((TextView) _parent.findViewById(_id)).getText().toString();
    }

    private static int drawableOf(View _parent, int _id) {
        // Robolectric's shadow records the resource id a drawable was built from, which is how the
        // two title images are told apart.
        return shadowOf(((ImageView) _parent.findViewById(_id)).getDrawable()).getCreatedFromResId();
    }

    private static boolean showsBitmap(View _parent, int _id) {
        // True only when the view holds a BitmapDrawable; used to tell images set as bitmaps from
        // those set by resource.
        return ((ImageView) _parent.findViewById(_id)).getDrawable() instanceof BitmapDrawable;
    }

    private static void assertIntro(View _widget) {
        assertEquals(R.drawable.isa_widget_title_home, drawableOf(_widget, R.id.txt_title));
        assertEquals(View.VISIBLE, _widget.findViewById(R.id.start_load_web_widget_button).getVisibility());
        assertTrue(showsBitmap(_widget, R.id.start_load_web_widget_button));
        assertEquals(View.GONE, _widget.findViewById(R.id.dummy_progress_layout).getVisibility());
    }

    private static void assertIdle(View _widget) {
        assertNotNull(_widget.findViewById(R.id.page_flipper));
        assertFalse(text(_widget, R.id.refresh_date_text).isEmpty());
        assertEquals(View.VISIBLE, _widget.findViewById(R.id.refresh_button).getVisibility());
        assertEquals(View.GONE, _widget.findViewById(R.id.refresh_progress).getVisibility());
    }

    @Test
    public void placingAWidgetOfEachSizeDrawsTheIntroWithActionsForThatSize() throws Exception {
        WidgetRun run = new WidgetRun();
        // The loop only checks that each size's start tap reaches its own provider class with its
        // own widget id; the null network keeps any load from starting, as the no-network test
        // shows.
        run.network(null);
        List<Class<? extends WidgetProvider>> providers = Arrays.asList(
                WidgetProvider1.class, WidgetProvider2.class, WidgetProvider4.class, WidgetProvider6.class);
        for (int i = 0; i < providers.size(); i++) {
            // Ids 20 to 23 keep the four widgets apart.
            run.place(providers.get(i), 20 + i);
            assertIntro(run.view(20 + i));

            run.tap(20 + i, R.id.start_load_web_widget_button);
            assertEquals(providers.get(i).getName(), run.lastBroadcast().getComponent().getClassName());
            assertEquals(20 + i, run.lastBroadcast().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }
    }

    @Test
    public void placingAWidgetOnceDataIsLoadedDrawsTheIdleScreen() throws Exception {
        WidgetRun run = new WidgetRun();
        // With this preference set before placing, a new widget goes straight to the idle screen,
        // with the plain title image rather than the home one used by the intro.
        run.app.getSharedPreferences(WidgetProvider.PNAME, 0).edit().putBoolean("loadCacheFirst", true).commit();
        run.place(WidgetProvider2.class, 5);
        assertIdle(run.view(5));
        assertEquals(R.drawable.isa_widget_title, drawableOf(run.view(5), R.id.txt_title));
    }

    @Test
    public void tapToStartOnWifiWithAnAccountLoadsAndDrawsTheIdleScreenAndBothPages() throws Exception {
        WidgetRun run = new WidgetRun();
        run.network("WIFI");
        run.account();
        run.place(WidgetProvider4.class, 7);
        int before = run.server().requests().size();

        run.tap(7, R.id.start_load_web_widget_button);
        // Before awaitLoad, the tap has already swapped the start button for the progress layout
        // and moved the state to INIT_LOADING.
        assertEquals(View.GONE, run.view(7).findViewById(R.id.start_load_web_widget_button).getVisibility());
        assertEquals(View.VISIBLE, run.view(7).findViewById(R.id.dummy_progress_layout).getVisibility());
        assertTrue(run.data(4).isWidgetState(WidgetData.WIDGET_STATE_INIT_LOADING));

        run.awaitLoad();
        List<String> requests = run.server().requests().subList(before, run.server().requests().size());
        // The first three requests must come in this order: country lookup, banner list, then
        // product list. The image fetches are only checked for being present.
        assertEquals(Arrays.asList("countrySearchEx", "promotionBannerListEx2Notc", "featuredProductList2Notc"),
                requests.subList(0, 3));
        assertTrue(requests.contains("/img/app/000000100024.png"));
        assertTrue(requests.contains("/img/banner/6.png"));
        View widget = run.view(7);
        assertIdle(widget);
        assertTrue(run.data(4).isWidgetState(WidgetData.WIDGET_STATE_IDLE));
        // Every header control has a click handler once the idle screen is drawn.
        for (int id : new int[] {R.id.txt_title, R.id.img_serch, R.id.move_page_next, R.id.refresh_button}) {
            assertTrue(widget.findViewById(id).hasOnClickListeners());
        }

        View page1 = run.page(0);
        assertEquals("Premium choice", text(page1, R.id.txt_sub_title));
        assertEquals("Pocket Notes", text(page1, R.id.app1_title));
        assertEquals("Productivity", text(page1, R.id.app1_category));
        assertEquals("Free", text(page1, R.id.app1_price));
        assertEquals("Star Racer", text(page1, R.id.app2_title));
        assertEquals("$1.99", text(page1, R.id.app2_price));
        assertEquals(9, ((ProgressBar) page1.findViewById(R.id.app2_rate)).getProgress());
        assertEquals("Photo Frame", text(page1, R.id.app4_title));
        for (int id : new int[] {R.id.app1_icon, R.id.app4_icon, R.id.banner_01, R.id.banner_04}) {
            assertTrue(showsBitmap(page1, id));
        }

        View page2 = run.page(1);
        assertEquals("Top new", text(page2, R.id.txt_sub_title));
        assertEquals("Chess Master", text(page2, R.id.app1_title));
        assertEquals("$4.99", text(page2, R.id.app1_price));
        assertEquals("Music Box", text(page2, R.id.app4_title));
        assertTrue(showsBitmap(page2, R.id.banner_02));
        // The first two category labels here are those for the default country; the click tests
        // show them change with the country code.
        assertEquals("Game", text(page2, R.id.btn_category_1_txt));
        assertEquals("Top paid", text(page2, R.id.btn_category_2_txt));
        for (int id : new int[] {R.id.btn_category_1, R.id.btn_category_2, R.id.btn_category_3, R.id.btn_category_4}) {
            assertTrue(page2.findViewById(id).hasOnClickListeners());
        }
    }

    @Test
    public void tapToStartLoadsTheOneAndSixRowWidgetsToo() throws Exception {
        WidgetRun run = new WidgetRun();
        // both are placed first: once data is loaded, a new widget starts on the idle screen
        run.place(WidgetProvider6.class, 6);
        run.loaded(WidgetProvider1.class, 1);
        // The tap on the six-row widget starts the load that both widgets are checked after.
        run.tap(6, R.id.start_load_web_widget_button);
        run.awaitLoad();
        assertIdle(run.view(1));
        assertIdle(run.view(6));
    }

    @Test
    public void tapToStartWithoutNetworkOnlySaysSo() throws Exception {
        WidgetRun run = new WidgetRun();
        run.network(null);
        run.account();
        run.place(WidgetProvider4.class, 7);
        int before = run.server().requests().size();
        run.tap(7, R.id.start_load_web_widget_button);
        // The toast is the only effect: the intro stays and the server sees no request.
        assertEquals("Network disconnected", ShadowToast.getTextOfLatestToast());
        assertIntro(run.view(7));
        assertEquals(before, run.server().requests().size());
    }

    @Test
    public void tapToStartWithoutAccountOrDisclaimerSkipOpensTheStoreAndRedrawsTheIntro() throws Exception {
        WidgetRun run = new WidgetRun();
        run.network("WIFI");
        run.installStore();
        run.place(WidgetProvider4.class, 7);
        int before = run.server().requests().size();
        run.tap(7, R.id.start_load_web_widget_button);
        Intent store = run.startedActivity();
        assertEquals(WidgetRun.STORE_PACKAGE, store.getPackage());
        // Without an account, the tap launches the store's launcher activity instead of loading,
        // and the widget returns to INIT with no request sent.
        assertTrue(store.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertIntro(run.view(7));
        assertTrue(run.data(4).isWidgetState(WidgetData.WIDGET_STATE_INIT));
        assertEquals(before, run.server().requests().size());
    }

    @Test
    public void refreshShowsLoadingOnEveryWidgetOfTheSizeThenTheNewDate() throws Exception {
        WidgetRun run = new WidgetRun();
        run.loaded(WidgetProvider4.class, 7);
        run.place(WidgetProvider4.class, 8);
        int before = run.server().requests().size();

        run.tap(7, R.id.refresh_button);
        // Both size-four widgets show the loading row, though only widget 7 was tapped.
        for (int id : new int[] {7, 8}) {
            assertEquals("Loading…", text(run.view(id), R.id.refresh_date_text));
            assertEquals(View.VISIBLE, run.view(id).findViewById(R.id.refresh_progress).getVisibility());
            assertEquals(View.GONE, run.view(id).findViewById(R.id.refresh_button).getVisibility());
        }
        // Until awaitLoad the data stays in IDLE_LOADING; afterwards it returns to IDLE.
        assertTrue(run.data(4).isWidgetState(WidgetData.WIDGET_STATE_IDLE_LOADING));

        run.awaitLoad();
        assertIdle(run.view(7));
        assertIdle(run.view(8));
        assertTrue(run.data(4).isWidgetState(WidgetData.WIDGET_STATE_IDLE));
        // a refresh asks the server again instead of its cached answers
        assertTrue(run.server().requests().subList(before, run.server().requests().size())
                .contains("featuredProductList2Notc"));
    }

    @Test
    public void aFailedRefreshShowsTheServerErrorWithItsCodeOrTheNetworkError() throws Exception {
        WidgetRun run = new WidgetRun();
        run.loaded(WidgetProvider4.class, 7);

        // the stand-in's test network country answers every list with error 4002
        DeviceInfo.gMcc = "001";
        run.tap(7, R.id.refresh_button);
        run.awaitLoad();
        // The server's code is appended in parentheses to the error text, and the idle screen
        // stays up after the failure.
        assertEquals("Server error occurred. Try later.(4002)", ShadowToast.getTextOfLatestToast());
        assertIdle(run.view(7));

        // Binding port 0 picks a free port, and closing the socket at the end of the try leaves
        // nothing listening there, so the next refresh cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            OpenApiHelper.OPEN_API_BASE_URL = "https://127.0.0.1:" + closed.getLocalPort() + "/ods.as";
        }
        // Both the base URL and the request URL point at that port, so neither reaches the test
        // server.
        OpenApiHelper.OPEN_API_URL = OpenApiHelper.OPEN_API_BASE_URL;
        run.tap(7, R.id.refresh_button);
        run.awaitLoad();
        // A failed connection gives the network error text, with no code.
        assertEquals("Network error occurred. Try later.", ShadowToast.getTextOfLatestToast());
        assertIdle(run.view(7));
    }

    @Test
    public void nextMovesTheFlipperToTheOtherPage() throws Exception {
        WidgetRun run = new WidgetRun();
        run.loaded(WidgetProvider4.class, 7);
        AdapterViewFlipper flipper = run.view(7).findViewById(R.id.page_flipper);
        // The page adapter fills after the load, so this waits up to 100 rounds of idling and 20
        // ms sleeps, about two seconds, until the adapter holds at least two pages.
        for (int i = 0; i < 100 && (flipper.getAdapter() == null || flipper.getAdapter().getCount() < 2); i++) {
            run.idle();
            Thread.sleep(20);
        }
        assertEquals(0, flipper.getDisplayedChild());
        run.tap(7, R.id.move_page_next);
        // One next tap moves the flipper from child 0 to child 1.
        assertEquals(1, flipper.getDisplayedChild());
    }

    @Test
    public void beforeAnyDataAnotherActionRedrawsTheIntroAndAPeriodicUpdateLeavesTheErrorState() throws Exception {
        WidgetRun run = new WidgetRun();
        // Binding the id gives the provider a widget without the placing that run.place does, and
        // the size-2 data is in TERM.
        shadowOf(run.widgets).bindAppWidgetId(3, new android.content.ComponentName(run.app, WidgetProvider2.class));
        assertTrue(run.data(2).isWidgetState(WidgetData.WIDGET_STATE_TERM));

        run.hostSends(WidgetProvider2.class, new Intent(WidgetProvider.ACTION_CLICK_NEXT)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 3));
        assertIntro(run.view(3));
        // Before any data, ACTION_CLICK_NEXT redraws the intro and shows the no-data error, and
        // the state stays TERM.
        assertEquals("Other error(No data)", ShadowToast.getTextOfLatestToast());
        assertTrue(run.data(2).isWidgetState(WidgetData.WIDGET_STATE_TERM));

        run.place(WidgetProvider2.class, 3);
        // Placing the widget moves the state out of TERM to INIT without starting any activity.
        assertTrue(run.data(2).isWidgetState(WidgetData.WIDGET_STATE_INIT));
        assertNull(run.startedActivity());
    }
}
