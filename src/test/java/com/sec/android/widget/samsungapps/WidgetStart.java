/*
 * Prints a full walk through the widget for a person to read. It places a widget on Wi-Fi with an
 * account, taps to start, waits for the load and prints both flipper pages. It then clicks the
 * first app and waits for the server to receive its click log. Nothing is asserted, so the run
 * fails only when a step throws, for example when a view is missing.
 */
package com.sec.android.widget.samsungapps;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: a launcher run in Robolectric against the stand-in server. It places a 4x4 widget,
 * taps "Tap to start" and prints what the widget then shows, then clicks the first app.
 * Run it with the README's start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetStart {

    /**
     * One row per shown app; the columns are the title, category, price and rating ids, read below
     * as app[0] to app[3].
     */
    private static final int[][] APPS = {
        {R.id.app1_title, R.id.app1_category, R.id.app1_price, R.id.app1_rate},
        {R.id.app2_title, R.id.app2_category, R.id.app2_price, R.id.app2_rate},
        {R.id.app3_title, R.id.app3_category, R.id.app3_price, R.id.app3_rate},
        {R.id.app4_title, R.id.app4_category, R.id.app4_price, R.id.app4_rate}};
    private static final int[] BANNERS = {R.id.banner_01, R.id.banner_02, R.id.banner_03, R.id.banner_04};

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the view
     * is absent.
     */
    private static String text(View _parent, int _id) {
        return ((TextView) _parent.findViewById(_id)).getText().toString();
    }

    @Test
    public void start() throws Exception {
        WidgetRun run = new WidgetRun();
        System.out.println("Stand-in Open API server: " + run.server().baseUrl());
        run.network("WIFI");
        run.account();
        run.place(WidgetProvider4.class, 1);
        System.out.println("Placed a 4x4 widget: intro screen, \"Tap to start\" "
                + (run.view(1).findViewById(R.id.start_load_web_widget_button).getVisibility() == View.VISIBLE
                ? "shown" : "hidden"));

        run.tap(1, R.id.start_load_web_widget_button);
        // Read before awaitLoad, so this shows the state and the progress layout while loading is
        // still under way.
        System.out.println("Tapped \"Tap to start\": " + run.data(4).getWidgetStateString() + ", progress "
                + (run.view(1).findViewById(R.id.dummy_progress_layout).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        run.awaitLoad();
        System.out.println("Loaded: " + run.data(4).getWidgetStateString() + ", updated "
                + text(run.view(1), R.id.refresh_date_text));

        // Positions 0 and 1 are the two pages the flipper factory serves.
        for (int position = 0; position < 2; position++) {
            View page = run.page(position);
            System.out.println("Page " + (position + 1) + ": " + text(page, R.id.txt_sub_title));
            for (int[] app : APPS) {
                System.out.println("  " + text(page, app[0]) + " | " + text(page, app[1]) + " | " + text(page, app[2])
                        + " | rating " + ((ProgressBar) page.findViewById(app[3])).getProgress() + "/10");
            }
            int banners = 0;
            for (int id : BANNERS) {
                ImageView banner = page.findViewById(id);
                // A banner counts only when its drawable is a BitmapDrawable; a missing slot or
                // any other drawable is skipped.
                if (banner != null && banner.getDrawable() instanceof BitmapDrawable) banners++;
            }
            System.out.println("  banners: " + banners);
        }

        // The server's click logs are shared by all runs, so the current size is taken first and
        // the wait below asks for one more.
        int logs = run.server().clickLogs().size();
        // The click goes to a freshly built page, not to the view hosted for widget 1.
        run.page(0).findViewById(R.id.app1).performClick();
        run.idle();
        System.out.println("Clicked the first app: the store opens " + run.startedActivity().getDataString());
        List<String> received = run.awaitClickLogs(logs + 1);
        System.out.println("Click log received by the stand-in: " + received.get(received.size() - 1));
    }
}
