/*
 * Keeps one WidgetData per widget size in a process-wide SparseArray, each created on first
 * request, behind a lazily made singleton.
 */
package com.sec.android.widget.samsungapps.data;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

public class WidgetDataManager {
    
	private static final String TAG = WidgetDataManager.class.getSimpleName();

	private static WidgetDataManager instance = null;
	
	private static SparseArray<WidgetData> mWidgetDataArray = new SparseArray<WidgetData>(); 
	
    private Context mContext;
	
	private WidgetDataManager(Context context){
		Log.d(TAG, "WidgetDataManager");
		mContext = context;
	}
	
	/**
	 * The first caller's context is kept; contexts passed on later calls are ignored.
	 */
	public static WidgetDataManager getInstance(Context context){
		if(instance == null){
			instance = new WidgetDataManager(context);
		}
		return instance;
	}

	/**
	 * Keyed by size, so asking twice for the same size returns the same object with its state and
	 * pages.
	 */
	public WidgetData getWidgetData(int widgetSize){
		WidgetData widgetData = mWidgetDataArray.get(widgetSize);
		if(widgetData == null){
			addWidgetData(widgetSize);
			widgetData = mWidgetDataArray.get(widgetSize);
		}
		return widgetData;
	}

	private void addWidgetData(int widgetSize){
		Log.d(TAG, "addWidgetData() " + widgetSize);
		WidgetData widgetData = new WidgetData(mContext, widgetSize);
		mWidgetDataArray.put(widgetSize, widgetData);
	}
}
