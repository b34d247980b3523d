/*
 * Exercises the bitmap, log-throttling, account, date and action-name helpers of Utils,
 * WidgetUtils and WidgetAction under Robolectric. Pixel checks run in Robolectric's NATIVE
 * graphics mode, which draws real pixels. The external-app and account checks share one WidgetRun,
 * whose installStore and account calls change what the helpers find.
 */
package com.sec.android.widget.samsungapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;

import com.sec.android.widget.samsungapps.utils.Utils;
import com.sec.android.widget.samsungapps.utils.WidgetUtils;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HelpersTest {

    /**
     * Gives a single-colour ARGB_8888 bitmap of the given size, used as input to the corner, crop
     * and slice checks.
     */
    private static Bitmap filled(int _width, int _height, int _color) {
        Bitmap bitmap = Bitmap.createBitmap(_width, _height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(_color);
        return bitmap;
    }

    @Test
    public void roundedCornersAndCropKeepTheMiddle() {
        Bitmap rounded = Utils.getRoundedCornerBitmap(filled(40, 40, Color.RED));
        assertEquals(0, Color.alpha(rounded.getPixel(0, 0)));
        assertEquals(Color.RED, rounded.getPixel(20, 20));

        Bitmap source = filled(100, 100, Color.BLUE);
        source.setPixel(14, 14, Color.GREEN);
        // Pixel (14,14) ends up at (0,0) and the width drops from 100 to 72, so the crop cuts 14
        // pixels from each side: 100 - 2 × 14 = 72.
        Bitmap cropped = new Utils().cropBitmap(source);
        assertEquals(72, cropped.getWidth());
        assertEquals(Color.GREEN, cropped.getPixel(0, 0));
        // A null source gives null rather than throwing.
        assertNull(new Utils().cropBitmap(null));
    }

    @Test
    public void bitmapsAreDrawnFromPicturesAndCutIntoAtMostTwoSlices() {
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(30, 20);
        canvas.drawColor(Color.YELLOW);
        picture.endRecording();
        // The bitmap takes the picture's recorded size, 30 by 20, and holds what was drawn into
        // it.
        Bitmap drawn = WidgetUtils.createBitmap(picture);
        assertEquals(30, drawn.getWidth());
        assertEquals(Color.YELLOW, drawn.getPixel(10, 10));
        assertNull(WidgetUtils.createBitmap(null));

        // A 100 by 250 source in 100 by 100 slots gives two 100-high slices; the remaining 50 rows
        // get no third slice.
        Bitmap[] slices = WidgetUtils.separateBitmap(filled(100, 250, Color.RED), 100, 100);
        assertEquals(2, slices.length);
        assertEquals(100, slices[1].getHeight());
        // a source twice as wide as the target makes slices twice as high
        slices = WidgetUtils.separateBitmap(filled(200, 300, Color.RED), 100, 100);
        assertEquals(200, slices[0].getHeight());
        // Scaled by two, the 300 source rows fill a 200-high first slice and leave 100 for the
        // second.
        assertEquals(100, slices[1].getHeight());
        // one scaled slice holds all of a wide source that is 150 high: no empty second slot
        slices = WidgetUtils.separateBitmap(filled(200, 150, Color.RED), 100, 100);
        assertEquals(1, slices.length);
        assertEquals(150, slices[0].getHeight());
        // A source shorter than one slot also gives a single slice.
        assertEquals(1, WidgetUtils.separateBitmap(filled(100, 50, Color.RED), 100, 100).length);
    }

    @Test
    public void logsAreRateLimitedPerKey() throws Exception {
        // The first call for a key allows printing and an immediate repeat does not. Keys are
        // tracked apart, and after 1100 ms the same key may print again.
        assertTrue(WidgetUtils.isLogDelayPrintLog("refresh"));
        assertFalse(WidgetUtils.isLogDelayPrintLog("refresh"));
        assertTrue(WidgetUtils.isLogDelayPrintLog("next"));
        Thread.sleep(1100);
        assertTrue(WidgetUtils.isLogDelayPrintLog("refresh"));
    }

    @Test
    public void externalAppsAccountsAndTheDate() throws Exception {
        WidgetRun run = new WidgetRun();
        // With no store package installed, the launch fails, returns false and shows an error
        // toast naming the package.
        assertFalse(WidgetUtils.goExternalApps(run.app, WidgetRun.STORE_PACKAGE));
        assertEquals("Error with open " + WidgetRun.STORE_PACKAGE, ShadowToast.getTextOfLatestToast());
        run.installStore();
        assertTrue(WidgetUtils.goExternalApps(run.app, WidgetRun.STORE_PACKAGE));
        assertEquals(WidgetRun.STORE_PACKAGE, run.startedActivity().getPackage());

        assertNull(WidgetUtils.getSamsungAccount(run.app));
        // An account of a different type is not counted as the store account.
        shadowOf(AccountManager.get(run.app)).addAccount(new Account("other@example.org", "com.example"));
        assertFalse(WidgetUtils.isHaveSamsungAccount(run.app));
        run.account();
        assertEquals("user@example.org", WidgetUtils.getSamsungAccount(run.app));

        String date = WidgetUtils.getCurDateString(run.app, Calendar.getInstance());
        // Expects digits for month/day, then an h:mm time and AM or PM.
        assertTrue(date, date.matches("\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{2} [AP]M"));
    }

    @Test
    public void actionCodesAreNamedForTheLog() {
        assertEquals("ACTION_REFRESH_BUTTON", WidgetAction.widgetActionDumpString(WidgetAction.ACTION_REFRESH_BUTTON));
        assertEquals("ACTION_DRAW_RENDERER_IDLE_LOADING",
                WidgetAction.widgetActionDumpString(WidgetAction.ACTION_DRAW_RENDERER_IDLE_LOADING));
        // A code with no name of its own in the dump falls back to ACTION_NONE.
        assertEquals("ACTION_NONE", WidgetAction.widgetActionDumpString(WidgetAction.ACTION_MASK_UI));
    }
}
