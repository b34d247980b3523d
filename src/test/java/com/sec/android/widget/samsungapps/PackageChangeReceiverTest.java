/*
 * Checks how PackageChangeReceiver marks listed apps as installed or not installed when the host
 * sends package-added and package-removed broadcasts. The helper builds each broadcast with a
 * package: URI and the EXTRA_REPLACING flag. The first test works on data loaded through a placed
 * widget; the second works on data set by hand with no widget drawn.
 */
package com.sec.android.widget.samsungapps;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.sec.android.widget.samsungapps.data.WidgetData;
import com.sec.android.widget.samsungapps.vo.AppVo;
import com.sec.android.widget.samsungapps.vo.PageVo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest {

    private static void broadcast(WidgetRun _run, String _action, String _packageName, boolean _replacing) {
        _run.hostSends(PackageChangeReceiver.class, new Intent(_action, Uri.parse("package:" + _packageName))
                .putExtra(Intent.EXTRA_REPLACING, _replacing));
    }

    @Test
    public void onceDataIsLoadedInstallsAndRemovalsMarkTheListedAppButReplacingDoesNot() throws Exception {
        WidgetRun run = new WidgetRun();
        run.loaded(WidgetProvider2.class, 2);
        // The second app on the first page starts not installed; the broadcasts below for its
        // package change that mark.
        AppVo starRacer = run.data(2).getPageList().get(0).getCurPageAppList().get(1);
        assertFalse(starRacer.isInstalled());

        run.installPackage("org.example.starracer");
        broadcast(run, Intent.ACTION_PACKAGE_ADDED, "org.example.starracer", false);
        assertTrue(starRacer.isInstalled());

        shadowOf(run.app.getPackageManager()).removePackage("org.example.starracer");
        // A removal flagged as replacing is ignored, so the app stays marked installed even though
        // the package is gone.
        broadcast(run, Intent.ACTION_PACKAGE_REMOVED, "org.example.starracer", true);
        assertTrue(starRacer.isInstalled());
        // The same removal without the flag clears the mark.
        broadcast(run, Intent.ACTION_PACKAGE_REMOVED, "org.example.starracer", false);
        assertFalse(starRacer.isInstalled());
    }

    @Test
    public void beforeAnyDataIsDrawnTheReceiverDoesNothing() throws Exception {
        WidgetRun run = new WidgetRun();
        AppVo app = new AppVo();
        app.setGUID("org.example.starracer");
        PageVo page = new PageVo();
        page.addmAppList(app);
        ArrayList<PageVo> pages = new ArrayList<PageVo>();
        pages.add(page);
        // Pages and the idle state are set straight on the size-2 data, but no widget is placed or
        // loaded, so the added broadcast below leaves the app unmarked.
        run.data(2).setPageList(pages);
        run.data(2).setWidgetState(WidgetData.WIDGET_STATE_IDLE);

        run.installPackage("org.example.starracer");
        broadcast(run, Intent.ACTION_PACKAGE_ADDED, "org.example.starracer", false);
        assertFalse(app.isInstalled());
    }
}
