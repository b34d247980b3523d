package com.sec.android.widget.samsungapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.sec.android.widget.samsungapps.data.WidgetData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapToStartTest {

    @Test
    public void probe() throws Exception {
        WidgetRun run = new WidgetRun();
        run.network("WIFI");
        run.account();
        run.place(WidgetProvider4.class, 7);
        run.view(7).findViewById(R.id.start_load_web_widget_button).performClick();
        run.idle();
        System.out.println("PROBE start vis " + run.view(7).findViewById(R.id.start_load_web_widget_button).getVisibility()
            + " progress " + run.view(7).findViewById(R.id.dummy_progress_layout).getVisibility() + " state " + run.data(4).getWidgetStateString());
        run.awaitLoad();
        View v = run.view(7);
        System.out.println("PROBE date " + ((TextView) v.findViewById(R.id.refresh_date_text)).getText());
        v.findViewById(R.id.refresh_button).performClick();
        run.idle();
        System.out.println("PROBE after refresh tap: " + ((TextView) run.view(7).findViewById(R.id.refresh_date_text)).getText() + " prog " + run.view(7).findViewById(R.id.refresh_progress).getVisibility());
        run.awaitLoad();
        System.out.println("PROBE after reload: " + ((TextView) run.view(7).findViewById(R.id.refresh_date_text)).getText() + " prog " + run.view(7).findViewById(R.id.refresh_progress).getVisibility());
        android.widget.AdapterViewFlipper f = run.view(7).findViewById(R.id.page_flipper);
        for (int k = 0; k < 20; k++) { run.idle(); Thread.sleep(50); }
        System.out.println("PROBE flipper child " + f.getDisplayedChild() + " count " + f.getChildCount() + " adapter " + f.getAdapter() + " " + (f.getAdapter() == null ? -1 : f.getAdapter().getCount()));
        run.tap(7, R.id.move_page_next);
        System.out.println("PROBE flipper child after next " + f.getDisplayedChild() + " " + ((android.widget.AdapterViewFlipper) run.view(7).findViewById(R.id.page_flipper)).getDisplayedChild());
        View p = run.page(0);
        System.out.println("PROBE page0 " + ((TextView) p.findViewById(R.id.app1_title)).getText() + " " + ((TextView) p.findViewById(R.id.app2_price)).getText());
        p.findViewById(R.id.app2).performClick();
        run.idle();
        System.out.println("PROBE started " + run.startedActivity());
        System.out.println("PROBE logs " + run.awaitClickLogs(1));
    }
}
