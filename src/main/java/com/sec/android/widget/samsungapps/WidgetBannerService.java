/*
 * Supplies the rows of a widget's banner collection view. Each factory takes the widget id, size
 * and second-page flag from the intent that created it. On every getCount and getViewAt call it
 * reads the shared WidgetData for that size from WidgetDataManager, because the lifecycle
 * callbacks are empty and nothing is stored between calls. A row shows a banner of page 0: its
 * description, its image from ImageFileCache and a fill-in intent carrying page and index for
 * ACTION_CLICK_BANNER. Without a cached image, bundled placeholder pictures appear for the first
 * two positions.
 */
package com.sec.android.widget.samsungapps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.sec.android.widget.samsungapps.cache.ImageFileCache;
import com.sec.android.widget.samsungapps.data.WidgetData;
import com.sec.android.widget.samsungapps.data.WidgetDataManager;
import com.sec.android.widget.samsungapps.settings.SettingPreferenceManager;
import com.sec.android.widget.samsungapps.utils.WidgetUtils;
import com.sec.android.widget.samsungapps.vo.BannerVo;
import com.sec.android.widget.samsungapps.vo.PageVo;

import java.util.Random;

public class WidgetBannerService extends RemoteViewsService {

    private static final String TAG = WidgetBannerService.class.getName();

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent _intent) {

        // A new factory is built for each adapter request, bound to the intent that carries that
        // widget's extras.
        return new ViewFactory(this.getApplicationContext(), _intent);

    }

    private class ViewFactory implements RemoteViewsFactory {

        private final Context mContext;
        private int mInstanceId;
        /**
         * 16 is the fallback when the intent has no "WIDGET_SIZE". getViewTypeCount maps only
         * sizes 1 and 2, so this default yields zero view types.
         */
        private int mCurrentWidgetSize = 16;
        private boolean mIsSecondPage = false;

        private ImageFileCache mCache = null;
        SharedPreferences mPrefs;

        public ViewFactory(Context _context, Intent _intent) {
            // Stays INVALID_APPWIDGET_ID when the extra is missing; the value is later put into
            // the click PendingIntent's extras.
            mInstanceId = _intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            mCurrentWidgetSize = _intent.getIntExtra("WIDGET_SIZE", 16);
            mIsSecondPage = _intent.getBooleanExtra("isSecondPage", false);

            mContext = _context;
            mCache = new ImageFileCache(_context);

            // The field is always null in a new factory, so this fetch runs once per construction.
            if (mPrefs == null){
                mPrefs = _context.getSharedPreferences(WidgetProvider.PNAME, Context.MODE_PRIVATE);
            }
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {

            // Size 1 always reports a single row. Other sizes report the banner count of the first
            // page.
            int itemCount = 1;

            try {
                WidgetDataManager widgetDataManager = WidgetDataManager.getInstance(mContext);
                WidgetData widgetData = widgetDataManager.getWidgetData(mCurrentWidgetSize);
                if (mCurrentWidgetSize != 1) {
                    itemCount = widgetData.getPageList().get(0).getCurPageBannerList().size();
                }
            } catch (Exception e) {
                // Any failure, such as an empty page list, reports 2 rows, matching the two
                // placeholder images getViewAt can draw for positions 0 and 1.
                itemCount = 2;
            }
            return itemCount;
        }

        @Override
        public RemoteViews getViewAt(int _position) {

            Log.d(TAG, "listview.getViewAt() : " + _position);

            WidgetDataManager widgetDataManager = WidgetDataManager.getInstance(mContext);

            WidgetData widgetData = widgetDataManager.getWidgetData(mCurrentWidgetSize);

            Log.d(TAG, "widgetData.isSecondPage() : " + String.valueOf(widgetData.isSecondPage()));

            if(mIsSecondPage){
            }

            RemoteViews rv = null;
            try {

                // The page is fixed at 0, so every index expression _position + (2 * page) equals
                // _position; position 1 reads banner 1.
                int page = 0;
                // rv is created before any banner lookup. If a lookup below throws, the catch
                // blocks return this bare layout rather than null.
                rv = new RemoteViews(mContext.getPackageName(), R.layout.page_banner_item);

                rv.setTextViewText(R.id.promotion_text_description, widgetData.getPageList().get(page).getCurPageBannerList().get(_position + (2 * page)).getmBannerDescription());
                Log.d(TAG, "listview.getViewAt()." + _position + ".bannerTitle : " + widgetData.getPageList().get(page).getCurPageBannerList().get(_position + (2 * page)).getmBannerTitle());

                ImageFileCache cache = new ImageFileCache(mContext);
                try {
                    String strUrl = widgetData.getPageList().get(page).getCurPageBannerList().get(_position + (2 * page)).getmWidgetSymbolImgURL();
                    // A null result means the image was never downloaded or was evicted, which
                    // selects the placeholder branch.
                    Bitmap bitmap = cache.getFromCache(strUrl);

                    if (bitmap != null) {

                        rv.setViewVisibility(R.id.promotion_image_default, View.INVISIBLE);
                        rv.setViewVisibility(R.id.promotion_image, View.VISIBLE);
                        rv.setViewVisibility(R.id.promotion_text_area, View.VISIBLE);
                        rv.setImageViewBitmap(R.id.promotion_image, bitmap);

                        // The fill-in intent is merged into the collection's click template, so a
                        // tap carries page and index to the provider.
                        Intent fillInIntent = new Intent();
                        Bundle extras = new Bundle();
                        extras.putInt("page", page);
                        extras.putInt("index", _position + (2 * page));
                        fillInIntent.setAction(WidgetProvider.ACTION_CLICK_BANNER);
                        fillInIntent.putExtras(extras);
                        rv.setOnClickFillInIntent(R.id.promotion_banner, fillInIntent);

                    } else {
                        rv.setViewVisibility(R.id.promotion_image_default, View.INVISIBLE);
                        rv.setViewVisibility(R.id.promotion_image, View.VISIBLE);
                        rv.setViewVisibility(R.id.promotion_text_area, View.INVISIBLE);

                        // Positions past 1 get no placeholder resource and keep the layout's
                        // default image.
                        if (_position == 0) {
                            rv.setImageViewResource(R.id.promotion_image, R.drawable.isa_widget_initial_banner01);
                        } else if (_position == 1) {
                            rv.setImageViewResource(R.id.promotion_image, R.drawable.isa_widget_initial_banner02);
                        }

                        /*
                      Broadcast receiver will catch the onclick event  , but we must care about the data uri will collide if we have broadcasted before.
                    */
                        Intent fillInIntent = new Intent();
                        Bundle extras = new Bundle();
                        extras.putInt("page", page);
                        extras.putInt("index", _position + (2 * page));
                        fillInIntent.setAction(WidgetProvider.ACTION_CLICK_BANNER);
                        fillInIntent.putExtras(extras);
                        rv.setOnClickFillInIntent(R.id.promotion_banner, fillInIntent);

                        // A direct broadcast PendingIntent to the widget class, with the same page
                        // and index, is also attached to the banner view.
                        setOnclickAction(mContext, mInstanceId, WidgetProvider.ACTION_CLICK_BANNER, rv, R.id.promotion_banner, page, _position + (2 * page));

                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

            } catch (IndexOutOfBoundsException e) {
                Log.w(TAG, "caught array index out of bound exception. data might be changed while sleep mode", e);
            } catch (NumberFormatException e) {
                Log.w(TAG, "catch numberformat exception, media object may gone invalid due to system change", e);
            } catch (NullPointerException e) {
                Log.w(TAG, "caught null pointer exception. check source is deleted", e);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return rv;
        }

        /**
         * Puts the category name from SettingPreferenceManager into the localized format. Only the
         * literal "%s" token is replaced, by plain string substitution.
         */
        private String getSubtitle(Context _context) {

            String categoryString = null;

            SettingPreferenceManager settingPref = SettingPreferenceManager.getInstance(mContext);
            categoryString = settingPref.getWidgetCategoryName();

            String strFormat = _context.getString(R.string.IDS_SAPPS_BODY_NEWLY_UPDATED_IN_PS);
            strFormat = strFormat.replace("%s", categoryString);

            return strFormat;
        }

        @Override
        public RemoteViews getLoadingView() {

            // Shown by the host while getViewAt for a row is still running.
            RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.page_banner_item_loading);

            return rv;
        }

        @Override
        public int getViewTypeCount() {

            // Size 1 gives 1 type, size 2 gives the number of 4x2 layouts (currently 1), and any
            // other size gives 0.
            int typeCount = 0;
            switch (mCurrentWidgetSize) {
                case 1:
                    typeCount = 1;
                    break;
                case 2:
                    typeCount = m4x2LayoutIds.length;
                    break;
                default:
                    break;
            }

            return typeCount;
        }

        @Override
        public long getItemId(int _position) {
            Log.d(TAG, "listview.getItemId : " + _position);
            // Each position is its own id, which matches hasStableIds returning true.
            return _position;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        private void setOnclickAction(Context _context, int _instanceId, String _action, RemoteViews _rViews, int _rId, int _page, int _index) {

            /*
            Broadcast receiver will catch the onclick event  , but we must care about the data uri will collide if we have broadcasted before.
          */
            Intent intent = new Intent(_context, WidgetUtils.getWidgetClass(mCurrentWidgetSize));
            intent.setAction(_action);
            // The data URI is taken before the extras are added, so it encodes only the target
            // class and action. PendingIntent matching ignores extras, so this URI and the request
            // code decide which PendingIntent a call reuses.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, _instanceId);

            if (_page >= 0) {
                intent.putExtra("page", _page);
            }

            PendingIntent pIntent = null;
            // With index -1, request code 0 and no flags reuse any existing matching PendingIntent
            // with its old extras. Otherwise a random request code gives a separate PendingIntent
            // per call, and FLAG_UPDATE_CURRENT refreshes the extras if the codes collide.
            if (_index == -1) {
                pIntent = PendingIntent
                        .getBroadcast(_context, 0, intent, 0);
                _rViews.setOnClickPendingIntent(_rId, pIntent);

            } else {
                intent.putExtra("index", _index);
                pIntent = PendingIntent
                        .getBroadcast(_context, new Random().nextInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                _rViews.setOnClickPendingIntent(_rId, pIntent);
            }
        }

        /**
         * Builds the same page/index fill-in intent that getViewAt creates inline, for any view id
         * and action.
         */
        private void setOnclickActionInAdapterView(String _action, RemoteViews _rViews, int _rId, int _page, int _index) {
            // Broadcast receiver will catch the onclick event
            Intent fillInIntent = new Intent();
            Bundle extras = new Bundle();
            extras.putInt("page", _page);
            extras.putInt("index", _index);
            fillInIntent.setAction(_action);
            fillInIntent.putExtras(extras);
            _rViews.setOnClickFillInIntent(_rId, fillInIntent);
        }
    }

    /** Layouts of the 4x2 widget */
    static final int[] m4x2LayoutIds = {R.layout.page1_4x2};
}
