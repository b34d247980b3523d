/*
 * Checks what DeviceInfo takes from the device (model and SIM operator), how those values reach
 * the request XML, and how a country search fills the country codes when there is no SIM. It also
 * checks that a new process reads that search result back.
 */
package com.sec.android.widget.samsungapps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sec.android.widget.samsungapps.WidgetRun;
import com.sec.android.widget.samsungapps.netbase.OpenApiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    @Test
    public void requestsCarryTheModelTheSimCodesTheLanguageAndTheKeyType() throws Exception {
        WidgetRun run = new WidgetRun();
        // In this case the leading part and its dash are left out of the request's deviceModel.
        ShadowBuild.setModel("SAMSUNG-SM-T001");
        // The five digits split as three for the MCC (450) and two for the MNC (05).
        run.simOperator("45005");
        DeviceInfo.getInstance(run.app);
        String request = OpenApiHelper.getInstance().getRequestXMLForFeaturedAppList();
        for (String attribute : new String[] {"deviceModel=\"SM-T001\"", "mcc=\"450\"", "mnc=\"05\"", "lang=\"en\"",
                "version2=\"0\"", "filter=\"1\"", "version=\"4.0\""}) {
            assertTrue(attribute, request.contains(attribute));
        }
    }

    @Test
    public void aThreeDigitSimOperatorIsTheMccWithMnc00() throws Exception {
        WidgetRun run = new WidgetRun();
        // With only three digits, all of them form the MCC and the MNC falls back to "00".
        run.simOperator("262");
        DeviceInfo.getInstance(run.app);
        assertEquals("262", DeviceInfo.gMcc);
        assertEquals("00", DeviceInfo.gMnc);
    }

    @Test
    public void withoutSimTheCountrySearchGivesTheMccAndItsFlags() throws Exception {
        WidgetRun run = new WidgetRun();
        DeviceInfo.getInstance(run.app);
        // With no SIM the MCC stays empty until the country search answers.
        assertEquals("", DeviceInfo.gMcc);
        OpenApiHelper.getInstance().doCountrySearchEx(run.app);
        assertEquals("310", DeviceInfo.gMcc);
        assertEquals("00", DeviceInfo.gMnc);
        assertTrue(DeviceInfo.gFreeStoreClsf && DeviceInfo.currencyUnitPrecedes && DeviceInfo.currencyUnitHasPenny);
        assertTrue(OpenApiHelper.OPEN_API_URL.endsWith("/USA/ods.as"));

        // the answer is kept, and a new process reads it back before any search
        WidgetRun restarted = new WidgetRun();
        // The new WidgetRun emptied OPEN_API_URL, so the URL checked next can only come from what
        // the search saved.
        DeviceInfo.getInstance(restarted.app);
        assertTrue(OpenApiHelper.OPEN_API_URL.endsWith("/USA/ods.as"));
    }
}
