/*
 * Keeps response data in memory, keyed by string, but accepts only keys that contain one of the
 * three list request names from OpenApiHelper. Entries are never removed for age; callers check
 * isTimeOutData on what getData returns and then remove or replace the entry. getData hands back a
 * new CachingData built from the stored one. Methods that read or change the map are synchronized
 * on the shared instance.
 */
package com.sec.android.widget.samsungapps.netbase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class ProtocolCachingManager {
	
	static final String TAG = "ProtocolCachingManager"; 
	
	/**
	 * The constructor also assigns this field, so creating an instance with new replaces the one
	 * getInstance returns.
	 */
	public static ProtocolCachingManager PROTOCOL_CACHING_MGR = null;
	
	static final long CACHING_EFFECTIVE_TIME = 3600000L;  // 60min

	private HashMap<String, CachingData> mCachingData = null;
	
	
	public ProtocolCachingManager() {
		
		mCachingData = new HashMap<String, CachingData>();
		PROTOCOL_CACHING_MGR = this;
	}
	
	public static ProtocolCachingManager getInstance(){
		if(PROTOCOL_CACHING_MGR==null)
			PROTOCOL_CACHING_MGR = new ProtocolCachingManager();
		return PROTOCOL_CACHING_MGR;
	}
	
	public synchronized CachingData getData(String _key) {
		if(mCachingData == null)
			return null;
			
		CachingData cachingData = mCachingData.get(_key);
		if(cachingData != null)
			return new CachingData(cachingData);
		else
			return null;
	}
	
	public synchronized void removeData(String _key) {
		if(mCachingData == null)
			return;
			
		mCachingData.remove(_key);
	}
	
	/**
	 * Removes every entry whose key contains the given text. Keys are gathered first, because
	 * removing from the map while looping over its keySet would throw
	 * ConcurrentModificationException.
	 */
	public synchronized void removeKeyString(String _keyString) {
		if(mCachingData == null)
			return;

		Set<String> keyList = mCachingData.keySet();
		ArrayList<String> temp = new ArrayList<String>();
		for(String key : keyList)
			if(key.contains(_keyString))
				temp.add(key);
		if(temp.size() != 0){
			for(String key : temp)
				mCachingData.remove(key);
		}else
			return;
	}

	public synchronized void putData(String _key, CachingData _data) {
		// Keys that name none of the three list requests are dropped without notice.
		if(isCachingProtocolData(_key) && mCachingData != null){
			mCachingData.remove(_key);
			mCachingData.put(_key, _data);
		}
	}
	
	synchronized void clearData() {
		if(mCachingData != null)
			mCachingData.clear();
	}
	
	/**
	 * The names are put into the regex without quoting, but they hold only letters and digits, so
	 * this acts as a contains check; a null argument throws NullPointerException.
	 */
	public boolean isCachingProtocolData(String _data){

		if(_data.matches(".*"+OpenApiHelper.OPEN_API_APP_LIST +".*")||
				_data.matches(".*"+OpenApiHelper.OPEN_API_BANNER_LIST +".*")||
				_data.matches(".*"+OpenApiHelper.OPEN_API_TOP_ALL_LIST +".*")){
			return true;
		}
		return false;
	}
	
	public boolean isTimeOutData(CachingData _cachingData) {
		
		// Example: updated at time t, checked at t+3600001 gives true; checked at exactly
		// t+3600000 gives false. A null entry also gives false.
		if(_cachingData!=null)
			if( ( System.currentTimeMillis() - _cachingData.mUpdateTime ) > CACHING_EFFECTIVE_TIME )
				return true;
		return false;
	}
}
