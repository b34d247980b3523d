/*
 * Builds the remote views for a two-page collection widget. WidgetService hands the host a
 * ViewFactory, which reads the widget instance id from the intent. For each position, getViewAt
 * inflates the matching layout and takes that page's data from WidgetDataManager for the 4x4 size.
 * It fills up to four app slots and the banner slots from cached images, text, price and rating.
 * Each clickable view gets a broadcast PendingIntent aimed at the widget class. The caller's
 * binder identity is cleared while views are built and restored afterwards.
 */
package com.sec.android.widget.samsungapps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.sec.android.widget.samsungapps.cache.ImageFileCache;
import com.sec.android.widget.samsungapps.data.WidgetData;
import com.sec.android.widget.samsungapps.data.WidgetDataManager;
import com.sec.android.widget.samsungapps.utils.DeviceInfo;
import com.sec.android.widget.samsungapps.utils.PriceFormatter;
import com.sec.android.widget.samsungapps.utils.WidgetUtils;
import com.sec.android.widget.samsungapps.vo.AppVo;
import com.sec.android.widget.samsungapps.vo.BannerVo;
import com.sec.android.widget.samsungapps.vo.PageVo;

import java.util.ArrayList;
import java.util.Random;

public class WidgetService extends RemoteViewsService {

	private static final String TAG = WidgetService.class.getName();
	/**
	 * Slot view ids are indexed by slot number and hold four entries. A page list longer than four
	 * throws ArrayIndexOutOfBoundsException when a title or price is set, and getViewAt catches
	 * it.
	 */
	static final int[] mAppViewIds = {
					R.id.app1,
					R.id.app2,
					R.id.app3,
					R.id.app4 };

	static final int[] mAppIconViewIds = { 
					R.id.app1_icon,
					R.id.app2_icon,
					R.id.app3_icon,
					R.id.app4_icon };
					
	static final int[] mAppTitleViewIds = { 
					R.id.app1_title,
					R.id.app2_title,
					R.id.app3_title,
					R.id.app4_title };
	
	static final int[] mAppCategoryViewIds = { 
					R.id.app1_category,
					R.id.app2_category,
					R.id.app3_category,
					R.id.app4_category };

	static final int[] mAppRateViewIds = { 
					R.id.app1_rate,
					R.id.app2_rate,
					R.id.app3_rate,
					R.id.app4_rate };

	static final int[] mAppPriceViewIds = { 
					R.id.app1_price, 
					R.id.app2_price,
					R.id.app3_price, 
					R.id.app4_price };

	static final int[] mBannerViewIds = { 
					R.id.banner_01, 
					R.id.banner_02,
					R.id.banner_03, 
					R.id.banner_04 };

	
	/**
	 * Position 0 maps to page1_layout and position 1 to page2_layout; this length also sets
	 * getCount and getViewTypeCount.
	 */
	static final int[] mLayoutIds = { 
					R.layout.page1_layout,
					R.layout.page2_layout };

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent _intent) {
		Log.d(TAG, "onGetViewFactory()");

		return (new ViewFactory(getApplicationContext(), _intent));
	}

	private class ViewFactory implements RemoteViewsFactory {
		/**
		 * Fixed at the 4x4 size, so every instance reads the same WidgetData.
		 */
		private final int mCurrentWidgetSize = WidgetData.WIDGET_SIZE_4X4;
		private ImageFileCache mCache = null;
		private int mInstanceId;
		private final Context mContext;
		SharedPreferences mPrefs;
	
		public ViewFactory(Context _context, Intent _intent) {
			// Falls back to INVALID_APPWIDGET_ID when the extra is absent; this id is copied into
			// every click intent the factory builds.
			mInstanceId = _intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			Log.d(TAG, "ViewFactory() " + mInstanceId);

			mContext = _context;
			mCache = new ImageFileCache(mContext);
			// mPrefs has no initializer, so this check is always true in the constructor.
			if (mPrefs == null)
				mPrefs = mContext.getSharedPreferences(WidgetProvider.PNAME, Context.MODE_PRIVATE);
		}

		@Override
		public void onCreate() {
			Log.d(TAG, "onCreate()");
		}

		@Override
		public void onDataSetChanged() {
			Log.d(TAG, "onDataSetChanged()");
		}

		@Override
		public void onDestroy() {
			Log.d(TAG, "onDestroy()");
		}

		@Override
		public int getCount() {
			return mLayoutIds.length;
		}

		@Override
		public RemoteViews getViewAt(int _position) {
			
			Log.e("dbgtag","getViewAt() : "+_position);
			// clear calling identity
			long token = Binder.clearCallingIdentity();

			WidgetDataManager manager = WidgetDataManager.getInstance(mContext);
			WidgetData widgetData = manager.getWidgetData(mCurrentWidgetSize);

			RemoteViews rv = null;

			// get and set current layout by system.
			try {

				// A position other than 0 or 1 throws here and is caught, so rv stays null.
				rv = new RemoteViews(mContext.getPackageName(), mLayoutIds[_position]);

				switch (_position) {

				case 0: { // set layout 1
					// get page data from a position
					PageVo pageVo = widgetData.getPageList().get(_position);
					setOneContentPage(pageVo, rv, _position);

					// set sub title
					rv.setTextViewText(R.id.txt_sub_title, getResources().getString(R.string.IDS_SAPPS_BODY_PREMIUM_CHOICE));

					break;
				}
				case 1: { // set layout2
					PageVo pageVo = widgetData.getPageList().get(_position);
					setOneContentPage(pageVo, rv, _position);

					// The flag decides whether button 1 gets the widget icon, text and index 5, or
					// keeps the layout's own look with index 1.
					if (DeviceInfo.gWebWidgetClsf)
					{
						rv.setImageViewResource(R.id.btn_category_1_img, R.drawable.isa_widget_widget);
						rv.setTextViewText(R.id.btn_category_1_txt, getString(R.string.IDS_SAPPS_BODY_WIDGET));

						setOnclickAction(mContext, mInstanceId, WidgetProvider.ACTION_CLICK_CATEGORY, rv, R.id.btn_category_1, _position, 5); // WIDGET
					}
					else
					{
						setOnclickAction(mContext, mInstanceId, WidgetProvider.ACTION_CLICK_CATEGORY, rv, R.id.btn_category_1, _position, 1);
					}

					// The same switch for button 2: the top-paid look with index 2, or the layout
					// default with index 6.
					if (DeviceInfo.gFreeStoreClsf)
					{
						rv.setImageViewResource(R.id.btn_category_2_img, R.drawable.isa_widget_toppaid);
						rv.setTextViewText(R.id.btn_category_2_txt, getString(R.string.IDS_SAPPS_BODY_TOP_PAID));

						// SET EVENT
						setOnclickAction(mContext, mInstanceId, WidgetProvider.ACTION_CLICK_CATEGORY, rv, R.id.btn_category_2, _position, 2); // TOP PAID
					}
					else
					{
						// SET EVENT
						setOnclickAction(mContext, mInstanceId, WidgetProvider.ACTION_CLICK_CATEGORY, rv, R.id.btn_category_2, _position, 6);
					}

					// SET EVENT
					setOnclickAction(mContext, mInstanceId, WidgetProvider.ACTION_CLICK_CATEGORY, rv, R.id.btn_category_3, _position, 3);
					setOnclickAction(mContext, mInstanceId, WidgetProvider.ACTION_CLICK_CATEGORY, rv, R.id.btn_category_4, _position, 4);

					// set sub title
					rv.setTextViewText(R.id.txt_sub_title, getResources().getString(R.string.IDS_SAPPS_BODY_TOP_NEW));

					break;
				}
				default:
					break;
				}
			} 
			catch (IndexOutOfBoundsException e) {
				Log.w(TAG, "caught array index out of bound exception. data might be changed while sleep mode", e);
			} 
			catch (NumberFormatException e) {
				Log.w(TAG, "catch numberformat exception, media object may gone invalid due to system change", e);
			} 
			catch (NullPointerException e) {
				Log.w(TAG, "caught null pointer exception. check source is deleted", e);
			} 
			catch (Exception e) {
				e.printStackTrace();
			} 
			finally {
				        // finally, restore identity
				        Binder.restoreCallingIdentity(token);
			}

			return rv;
		}

		@Override
		public RemoteViews getLoadingView() {
			Log.e(TAG, "getLoadingView()");
			// Returning null makes the host show its default loading view.
			return null;
		}

		@Override
		public int getViewTypeCount() {
			Log.e(TAG, "getViewTypeCount()");
			// # of layout ids.

			return mLayoutIds.length;
		}

		@Override
		public long getItemId(int _position) {
			Log.e(TAG, "getItemId() " + _position);
			// Ids equal positions and the page count is fixed, which is what makes hasStableIds
			// true.
			return _position;
		}

		@Override
		public boolean hasStableIds() {
			Log.e(TAG, "hasStableIds() true");

			return true;
		}

		private void setOnclickAction(Context context, int widgetId, String action, RemoteViews rv, int rid, int page, int index) {
			Intent clickIntent = new Intent(context, WidgetUtils.getWidgetClass(WidgetData.WIDGET_SIZE_4X4));
			clickIntent.setAction(action);
			// The data URI is taken before any extras are added, so it encodes only component and
			// action; only the request code tells buttons sharing an action apart.
			clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
			clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

			if (page >= 0)
				clickIntent.putExtra("page", page);

			PendingIntent pIntent;
			// With index -1, request code 0 and no flags mean a matching existing PendingIntent is
			// reused with its old extras.
			if (index == -1)
			{
				pIntent = PendingIntent.getBroadcast(context, 0, clickIntent, 0);
			}
			else
			{
				clickIntent.putExtra("index", index);
				// A random request code keeps buttons apart. Category buttons 3 and 4 share action
				// and data, so without it one PendingIntent would carry both indices.
				pIntent = PendingIntent.getBroadcast(context,new Random().nextInt(), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			rv.setOnClickPendingIntent(rid, pIntent);
		}


		private void setOneContentPage(PageVo _vo, RemoteViews _rv, int _page) {
			int i = 0;
			// Null lists are skipped; list position i becomes the slot number into the id arrays.
			ArrayList<AppVo> appList = _vo.getCurPageAppList();
			if (appList != null) {
				for (i = 0; i < appList.size(); i++) {
					AppVo vo = appList.get(i);
					setOneAppItem(_rv, vo, _page, i);
				}
			}

			ArrayList<BannerVo> bannerList = _vo.getCurPageBannerList();
			if (bannerList != null) {
				for (i = 0; i < bannerList.size(); i++) {
					BannerVo vo = bannerList.get(i);
					setOneBannerItem(_rv, vo, _page, i);
				}
			}
		}

		private RemoteViews setOneAppItem(RemoteViews _rv, AppVo _appVo, int _page, int _slotNum) {
			Log.d(TAG, ">>> setOneAppItem() page : " + _page + ", index : " + _slotNum);

			try {
				// Cache lookup by image URL. A miss shows the default icon, and any exception is
				// only logged, so the text fields below are still set.
				String strUrl = _appVo.getProductImgUrl();
				Bitmap bitmap = mCache.getFromCache(strUrl);
				if (bitmap != null)
					_rv.setImageViewBitmap(mAppIconViewIds[_slotNum], bitmap);
				else
					_rv.setImageViewResource(mAppIconViewIds[_slotNum], R.drawable.isa_widget_default);

			} catch (Exception e) {
				e.printStackTrace();
			}

			_rv.setTextViewText(mAppTitleViewIds[_slotNum], _appVo.getProductName());
			_rv.setTextViewText(mAppCategoryViewIds[_slotNum], _appVo.getCategoryName());

			float price = 0;
			// Missing or unparsable prices stay 0 and show the free label. For example, "0.99" is
			// formatted with the device currency settings and the app's currency unit, while "abc"
			// shows free.
			try { price = Float.parseFloat(_appVo.getPrice()); } catch (Exception e) { e.printStackTrace(); }
			if (price <= 0)
				_rv.setTextViewText(mAppPriceViewIds[_slotNum], getString(R.string.IDS_SAPPS_BUTTON_FREE_M_NO_PAY));
			else
				_rv.setTextViewText(mAppPriceViewIds[_slotNum], (new PriceFormatter(DeviceInfo.currencyUnitHasPenny, 
					DeviceInfo.currencyUnitDivision, DeviceInfo.currencyUnitPrecedes, _appVo.getCurrencyUnit())
				).getFormattedPrice(_appVo.getPrice()));

			int rate = 0;
			// The rating fills a bar with maximum 10: "7" gives 7 of 10. "3.5" fails integer
			// parsing and shows 0.
			try { rate = Integer.parseInt(_appVo.getAverageRating()); } catch (Exception e) {}
			_rv.setProgressBar(mAppRateViewIds[_slotNum], 10, rate, false);

			// The fill-in intent carries page and slot; a direct PendingIntent is also set on the
			// same view just below.
			Intent fillInIntent = new Intent();
			Bundle extras = new Bundle();
			    extras.putInt("page", _page);
			    extras.putInt("index", _slotNum);
			    fillInIntent.putExtras(extras);
			_rv.setOnClickFillInIntent(mAppViewIds[_slotNum], fillInIntent);

			// setClickEvent
			setOnclickAction(mContext, mInstanceId, WidgetProvider.ACTION_CLICK_APP, _rv, mAppViewIds[_slotNum], _page, _slotNum);

			return _rv;
		}

		private void setOneBannerItem(RemoteViews _rv, BannerVo _bannerVo, int _page, int _slotNum) {
			// Null arguments leave the slot with its layout defaults.
			if (_rv == null || _bannerVo == null)
				return;

			try {
				String strUrl = _bannerVo.getmBannerImgURL();
				Bitmap bitmap = mCache.getFromCache(strUrl);
				// A banner gets a click action only when its image was in the cache; the default
				// banner image has none set here.
				if (bitmap != null) {
					_rv.setImageViewBitmap(mBannerViewIds[_slotNum], bitmap);
					setOnclickAction(mContext, mInstanceId, WidgetProvider.ACTION_CLICK_BANNER, _rv, mBannerViewIds[_slotNum], _page, _slotNum); // setClickEvent for banner
				}
				else
				{
					_rv.setImageViewResource(mBannerViewIds[_slotNum], R.drawable.isa_banner_default);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
