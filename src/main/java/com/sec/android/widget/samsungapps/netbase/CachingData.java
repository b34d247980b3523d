/*
 * Holds one cached response text with the time it was stored; the copy constructor duplicates both
 * into a new object.
 */
package com.sec.android.widget.samsungapps.netbase;

public class CachingData
{
    String mData = null;
    long mUpdateTime = 0;
    
    CachingData(String _data, long _updateTime)
    {
    	mData = _data;
    	mUpdateTime = _updateTime;
    }
    
    CachingData(CachingData _cachingData)
    {
    	mData = new String(_cachingData.mData);
    	mUpdateTime = _cachingData.mUpdateTime;
    }
}
