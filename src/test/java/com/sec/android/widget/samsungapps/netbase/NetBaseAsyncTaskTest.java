/*
 * Exercises NetBaseAsyncTask's POST against the local Open API server. It covers the answer cache
 * keyed by request name, the codes and messages for refused, unreadable and unreachable requests,
 * and the reading of bodies in chunks. It also covers ImageFileCache's single download and its
 * pruning. Request counts are taken before each step because the server's log is shared by every
 * run.
 */
package com.sec.android.widget.samsungapps.netbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.sec.android.widget.samsungapps.R;
import com.sec.android.widget.samsungapps.WidgetRun;
import com.sec.android.widget.samsungapps.cache.ImageFileCache;
import com.sec.android.widget.samsungapps.utils.UserException;

import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.util.Collections;

import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetBaseAsyncTaskTest {

    private static final int TIME_OUT = 15000;

    /**
     * How many logged requests equal the given request name or path.
     */
    private static int count(WidgetRun _run, String _request) {
        return Collections.frequency(_run.server().requests(), _request);
    }

    /** The stand-in's address for the country it answers by default, as a country search gives it. */
    private static String countryUrl(WidgetRun _run) {
        // WidgetRun clears OPEN_API_URL, so a country search has to run before any list request
        // has a URL.
        OpenApiHelper.getInstance().doCountrySearchEx(_run.app);
        return OpenApiHelper.OPEN_API_URL;
    }

    @Test
    public void aCachingLoadReusesTheAnswerWithinItsHourAndRefreshesItAfter() throws Exception {
        WidgetRun run = new WidgetRun();
        String url = countryUrl(run);
        String request = OpenApiHelper.getInstance().getRequestXMLForFeaturedAppList();
        NetBaseAsyncTask task = new NetBaseAsyncTask();
        // Counted first because earlier tests in the same JVM have already asked the server.
        int before = count(run, OpenApiHelper.OPEN_API_APP_LIST);

        String fresh = task.getHTTPPOSTData(url, request, TIME_OUT, TIME_OUT, true).mReturnStr;
        assertTrue(fresh.contains("Pocket Notes"));
        // The second identical call is served from the cache, so the server count grows by one for
        // both calls together.
        assertEquals(fresh, task.getHTTPPOSTData(url, request, TIME_OUT, TIME_OUT, true).mReturnStr);
        assertEquals(before + 1, count(run, OpenApiHelper.OPEN_API_APP_LIST));

        // an answer older than the hour is still given once, while a new one is fetched
        ProtocolCachingManager cache = ProtocolCachingManager.getInstance();
        // Back-dated one millisecond past CACHING_EFFECTIVE_TIME, so the entry counts as timed
        // out.
        cache.putData(OpenApiHelper.OPEN_API_APP_LIST,
                new CachingData("aged", System.currentTimeMillis() - ProtocolCachingManager.CACHING_EFFECTIVE_TIME - 1));
        // The aged text comes back at once and the replacement is fetched in the background, so
        // the loop polls the cache up to 500 times at 10 ms, 5 s in all.
        assertEquals("aged", task.getHTTPPOSTData(url, request, TIME_OUT, TIME_OUT, true).mReturnStr);
        for (int i = 0; i < 500 && "aged".equals(cache.getData(OpenApiHelper.OPEN_API_APP_LIST).mData); i++) {
            Thread.sleep(10);
        }
        assertEquals(fresh, cache.getData(OpenApiHelper.OPEN_API_APP_LIST).mData);

        // without caching the server is always asked
        task.getHTTPPOSTData(url, request, TIME_OUT, TIME_OUT, false);
        // Three requests in all: the first fresh fetch, the background refresh and this uncached
        // call.
        assertEquals(before + 3, count(run, OpenApiHelper.OPEN_API_APP_LIST));

        // a body read in 4096-byte chunks keeps a character that spans two of them
        String body = "<a>" + "x".repeat(4092) + "\u00e9</a>";
        // "<a>" and 4092 x's fill 4095 bytes, so the two UTF-8 bytes of é land at bytes 4096 and
        // 4097, across the chunk border. Decoding each chunk on its own would break the character.
        assertEquals(body, NetBaseAsyncTask.convertEntityToString(new StringEntity(body, HTTP.UTF_8)));
    }

    @Test
    public void anAnswerIsFreshForAnHourAndOnlyListsAreCached() throws Exception {
        ProtocolCachingManager cache = new ProtocolCachingManager();
        long now = System.currentTimeMillis();
        // An entry 1 s younger than the effective time is fresh; one 1 ms older is timed out.
        assertEquals(false, cache.isTimeOutData(new CachingData("x", now - ProtocolCachingManager.CACHING_EFFECTIVE_TIME + 1000)));
        assertEquals(true, cache.isTimeOutData(new CachingData("x", now - ProtocolCachingManager.CACHING_EFFECTIVE_TIME - 1)));

        cache.putData(OpenApiHelper.OPEN_API_COUNTRY_SEARCH_EX, new CachingData("country", now));
        cache.putData(OpenApiHelper.OPEN_API_BANNER_LIST, new CachingData("banners", now));
        // A country search answer is not kept even when put, while a banner list is.
        assertNull(cache.getData(OpenApiHelper.OPEN_API_COUNTRY_SEARCH_EX));
        assertEquals("banners", cache.getData(OpenApiHelper.OPEN_API_BANNER_LIST).mData);
    }

    @Test
    public void failuresMapToTheServerErrorWithItsCodeOrToTheNetworkError() throws Exception {
        WidgetRun run = new WidgetRun();
        String url = countryUrl(run);
        NetBaseAsyncTask task = new NetBaseAsyncTask();

        // a request the server does not serve: returnCode 1 with its errorCode
        NetBaseAsyncTask.NetReturn refused = task.getHTTPPOSTData(url,
                OpenApiHelper.getInstance().getRequestXMLForTopAllList(), TIME_OUT, TIME_OUT, true);
        assertNull(refused.mReturnStr);
        // mErrNo takes the errorCode from the server's error answer, here 1001, and the message is
        // the generic server error text.
        assertEquals(1001, refused.mErrNo);
        assertTrue(refused.mException instanceof UserException);
        assertEquals(R.string.IDS_SAPPS_POP_SERVER_ERROR_OCCURRED_TRY_LATER, refused.getErrString());

        // an answer that is no protocol XML: the HTTP status is the code
        NetBaseAsyncTask.NetReturn unparsable = task.getHTTPPOSTData(url.replace("ods.as", "none"),
                OpenApiHelper.getInstance().getRequestXMLForBannerList(), TIME_OUT, TIME_OUT, false);
        assertNull(unparsable.mReturnStr);
        // The changed path is one the server does not serve, so the body is no protocol XML and
        // the 404 status becomes mErrNo.
        assertEquals(404, unparsable.mErrNo);
        assertEquals(R.string.IDS_SAPPS_POP_SERVER_ERROR_OCCURRED_TRY_LATER, unparsable.getErrString());

        String closed;
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = "https://127.0.0.1:" + socket.getLocalPort() + "/ods.as";
        }
        NetBaseAsyncTask.NetReturn unreachable = task.getHTTPPOSTData(closed,
                OpenApiHelper.getInstance().getRequestXMLForBannerList(), TIME_OUT, TIME_OUT, false);
        assertNull(unreachable.mReturnStr);
        // With no HTTP answer the code stays 0 and the network error message is chosen. The
        // ConnectException may arrive wrapped, so either form passes.
        assertEquals(0, unreachable.mErrNo);
        assertTrue(unreachable.mException.getCause() instanceof ConnectException
                || unreachable.mException instanceof ConnectException);
        assertEquals(R.string.IDS_SAPPS_POP_NETWORK_ERROR_OCCURRED_TRY_LATER, unreachable.getErrString());

        // An empty URL gives null instead of a NetReturn.
        assertNull(task.getHTTPPOSTData("", "<request/>", TIME_OUT, TIME_OUT, false));
    }

    @Test
    public void imagesAreDownloadedOnceIntoTheCacheFolder() throws Exception {
        WidgetRun run = new WidgetRun();
        // The image path replaces the protocol endpoint on the same server.
        String url = run.server().baseUrl().replace("ods.as", "img/app/000000100005.png");
        ImageFileCache cache = new ImageFileCache(run.app);
        int before = count(run, "/img/app/000000100005.png");

        Bitmap icon = cache.getBitmap(url);
        assertEquals(48, icon.getWidth());
        assertTrue(new File(run.app.getCacheDir(), cache.getFileName(url)).isFile());
        // A second ImageFileCache finds the file on disk, so the server still saw just one image
        // request.
        assertNotNull(new ImageFileCache(run.app).getBitmap(url));
        assertEquals(before + 1, count(run, "/img/app/000000100005.png"));

        // a cache file that can't be written prunes only images older than a day
        File aged = new File(run.app.getCacheDir(), "aged");
        aged.createNewFile();
        // Set two days back (172,800,000 ms), past the one-day age that pruning removes.
        aged.setLastModified(System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L);
        String blocked = url.replace("000000100005", "000000100006");
        // A directory under the image's file name makes opening the output stream fail. That
        // returns null and prunes the folder, but the icon written above is younger than a day and
        // stays.
        new File(run.app.getCacheDir(), cache.getFileName(blocked)).mkdir();
        assertNull(cache.makeFileOutputStream(blocked));
        assertTrue(new File(run.app.getCacheDir(), cache.getFileName(url)).isFile());
        assertFalse(aged.exists());
    }
}
