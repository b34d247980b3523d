/*
 * Drives the widget program from outside, inside one Robolectric test. Each WidgetRun resets the
 * program's static singletons. Its methods then set up the device (network, account, SIM operator,
 * installed packages), place widgets and deliver their broadcasts, tap their views and wait for
 * loads. The steps that deliver or click end by idling the main looper, so callers read views and
 * data only after posted work has run. One OpenApiServer is kept in a static field and shared by
 * every run, so its request and click-log lists grow across runs, and tests compare counts taken
 * before and after.
 */
package com.sec.android.widget.samsungapps;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.sec.android.widget.samsungapps.data.WidgetData;
import com.sec.android.widget.samsungapps.data.WidgetDataManager;
import com.sec.android.widget.samsungapps.netbase.OpenApiHelper;
import com.sec.android.widget.samsungapps.netbase.ProtocolCachingManager;
import com.sec.android.widget.samsungapps.settings.SettingPreferenceManager;
import com.sec.android.widget.samsungapps.utils.DeviceInfo;
import com.sec.android.widget.samsungapps.utils.PlatformChecker;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import standin.OpenApiServer;

/**
 * Plays the parts around the program: the launcher that hosts its widgets, the device (network,
 * accounts, SIM, the store app) and, through the stand-in server, the store's Open API.
 */
public class WidgetRun {

    public static final String STORE_PACKAGE = "com.sec.android.app.samsungapps";

    private static OpenApiServer sServer;

    public final Application app = RuntimeEnvironment.getApplication();
    public final AppWidgetManager widgets = AppWidgetManager.getInstance(app);
    /**
     * Number of reload-finished broadcasts that awaitLoad has already consumed; each call waits
     * for the total to pass this.
     */
    private int mFinishesSeen = 0;

    /** A fresh process: the program's singletons start empty, pointed at the stand-in server. */
    public WidgetRun() throws Exception {
        if (sServer == null) sServer = new OpenApiServer();
        // Only static fields are reset here. Files and preferences the app wrote stay, so a second
        // WidgetRun in the same test reads back what the first stored.
        ReflectionHelpers.setStaticField(WidgetDataManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WidgetDataManager.class, "mWidgetDataArray", new SparseArray<WidgetData>());
        ReflectionHelpers.setStaticField(DeviceInfo.class, "gInstance", null);
        ReflectionHelpers.setStaticField(PlatformChecker.class, "mSingleton", null);
        // Cleared so the device values are filled again when DeviceInfo is next created, instead
        // of keeping the previous run's SIM codes and flags.
        DeviceInfo.gMcc = DeviceInfo.gMnc = DeviceInfo.gModel = DeviceInfo.gSalesCode = "";
        DeviceInfo.gFreeStoreClsf = DeviceInfo.gWebWidgetClsf = false;
        SettingPreferenceManager.instance = null;
        ProtocolCachingManager.PROTOCOL_CACHING_MGR = null;
        // An empty country URL means a country search has to run before list requests have an
        // address; the base URL sends that search to the local server.
        OpenApiHelper.OPEN_API_URL = "";
        OpenApiHelper.OPEN_API_BASE_URL = sServer.baseUrl();
    }

    public OpenApiServer server() {
        return sServer;
    }

    /** Connects the device to "WIFI" or "MOBILE", or to nothing with null. */
    public void network(String _typeName) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The array index is the network type, matching ConnectivityManager.TYPE_MOBILE (0) and
        // TYPE_WIFI (1). With "WIFI", type 0 gets DISCONNECTED and type 1 CONNECTED; with null
        // neither name matches and both are disconnected.
        String[] names = {"MOBILE", "WIFI"};
        for (int type = 0; type < names.length; type++) {
            boolean connected = names[type].equals(_typeName);
            NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                    : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
            // The type name is written into the NetworkInfo directly, so getTypeName returns
            // "MOBILE" or "WIFI" for each entry.
            ReflectionHelpers.setField(info, "mTypeName", names[type]);
            shadowOf(manager).setNetworkInfo(type, info);
        }
    }

    public void account() {
        // Adds one account of DeviceInfo's account type to the shadow AccountManager; the account
        // name is a fixed example.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.org", DeviceInfo.SAMSUNG_ACCOUNT_TYPE));
    }

    public void simOperator(String _mccMnc) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(_mccMnc);
    }

    /** Installs the store app with a launcher entry. */
    public void installStore() {
        installPackage(STORE_PACKAGE);
        // The launcher entry is registered for exactly this intent (action MAIN, category
        // LAUNCHER, limited to the store package), so resolving it gives the activity
        // STORE_PACKAGE + ".Main".
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(STORE_PACKAGE);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = STORE_PACKAGE;
        resolveInfo.activityInfo.name = STORE_PACKAGE + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, resolveInfo);
    }

    public void installPackage(String _packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = _packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = _packageName;
        info.applicationInfo.targetSdkVersion = 19;
        // The data directory sits beside the app's own and is named after the package; mkdirs
        // makes sure the path exists on disk.
        info.applicationInfo.dataDir = new File(app.getDataDir().getParentFile(), _packageName).getPath();
        new File(info.applicationInfo.dataDir).mkdirs();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The launcher places a widget: it binds the id and sends the provider its first update. */
    public void place(Class<? extends WidgetProvider> _provider, int... _ids) {
        for (int id : _ids) {
            // Each id is bound to the provider class before the update is sent, so the shadow
            // AppWidgetManager already links these ids to this provider when onUpdate runs.
            shadowOf(widgets).bindAppWidgetId(id, new ComponentName(app, _provider));
        }
        // One update intent carries all the given ids at once.
        hostSends(_provider, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, _ids));
    }

    /** A broadcast from the system to one receiver, delivered to that class alone. */
    public void hostSends(Class<? extends BroadcastReceiver> _provider, Intent _intent) {
        // Setting the component makes the intent explicit for this one class.
        _intent.setComponent(new ComponentName(app, _provider));
        // Only receivers whose runtime class is exactly _provider are called, so a subclass or
        // another provider gets nothing. If none is registered, the intent is dropped without
        // error.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver.getClass() == _provider) {
                wrapper.broadcastReceiver.onReceive(wrapper.context, _intent);
            }
        }
        // Runs what onReceive posted to the main looper before the caller looks at the widget.
        idle();
    }

    public View view(int _widgetId) {
        // The view the shadow AppWidgetManager built for this id from the RemoteViews the provider
        // gave it.
        return shadowOf(widgets).getViewFor(_widgetId);
    }

    /** Taps a view of a placed widget; its PendingIntent reaches the provider. */
    public void tap(int _widgetId, int _viewId) {
        // findViewById gives null when the current layout lacks the view, and performClick then
        // throws. Idling afterwards delivers the click's PendingIntent.
        view(_widgetId).findViewById(_viewId).performClick();
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits, idling the main looper, until the provider has handled the next load's finish. */
    public void awaitLoad() throws InterruptedException {
        // The deadline is 30 s. Polling every 20 ms lets background loading threads progress while
        // the main looper is drained. If the deadline passes, it returns without error and the
        // caller's checks fail instead.
        long end = System.currentTimeMillis() + 30000;
        while (finishes() <= mFinishesSeen && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // Taking the current total, rather than adding one, also absorbs several finishes that
        // arrived together, so the next call waits for a newer one.
        mFinishesSeen = finishes();
        idle();
    }

    private int finishes() {
        int count = 0;
        // Counts every recorded broadcast with the reload-finished action since the application
        // started, so the count only grows.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (WidgetProvider.ACTION_CLICK_RELOAD_FINISHED.equals(intent.getAction())) count++;
        }
        return count;
    }

    /** Waits until the stand-in has received _count click logs, and gives them. */
    public java.util.List<String> awaitClickLogs(int _count) throws InterruptedException {
        // Waits up to 10 s. The list returned holds all click logs the server has, including those
        // of earlier runs, so callers pass the earlier size plus the number they expect.
        long end = System.currentTimeMillis() + 10000;
        while (sServer.clickLogs().size() < _count && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        return sServer.clickLogs();
    }

    public WidgetData data(int _size) {
        // Goes through the singleton, so after the constructor's reset the first call builds
        // WidgetDataManager anew.
        return WidgetDataManager.getInstance(app).getWidgetData(_size);
    }

    /** Page 0 or 1 of the flipper, as the host gets it from WidgetService and shows it. */
    public View page(int _position) {
        Intent intent = new Intent(app, WidgetService.class);
        // A fresh service is built on each call, and its factory is asked directly for one row.
        RemoteViewsService service = Robolectric.buildService(WidgetService.class, intent).create().get();
        RemoteViews page = service.onGetViewFactory(intent).getViewAt(_position);
        ViewGroup parent = new FrameLayout(app);
        // The parent only supplies layout parameters to apply; the inflated page is returned
        // without being attached to it.
        return page.apply(app, parent);
    }

    public Intent startedActivity() {
        // Each call removes the intent it returns from the shadow's queue, so a second call gives
        // the next started activity, or null.
        return shadowOf(app).getNextStartedActivity();
    }

    public Intent lastBroadcast() {
        java.util.List<Intent> intents = shadowOf(app).getBroadcastIntents();
        // Null when nothing has been broadcast yet; otherwise the most recent broadcast.
        return intents.isEmpty() ? null : intents.get(intents.size() - 1);
    }

    /** Places a widget on Wi-Fi with an account, taps "Tap to start" and waits for its load. */
    public void loaded(Class<? extends WidgetProvider> _provider, int _widgetId) throws InterruptedException {
        // Because awaitLoad records the finish it saw, a later awaitLoad on this run waits for a
        // newer finish.
        network("WIFI");
        account();
        place(_provider, _widgetId);
        tap(_widgetId, R.id.start_load_web_widget_button);
        awaitLoad();
    }
}
