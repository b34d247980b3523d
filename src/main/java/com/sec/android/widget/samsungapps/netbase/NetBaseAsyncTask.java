/*
 * Sends XML requests by HTTP POST and returns the reply text wrapped in a NetReturn, with a
 * response cache kept by ProtocolCachingManager and keyed by the protocol id found in the request.
 * getHTTPPOSTData serves cached text when allowed and refreshes stale entries on a background
 * thread. Otherwise it calls _getHTTPPOSTData, which posts, reads the body with
 * convertEntityToString and checks its return code with getResponseServerError. This class stores
 * only replies with return code 0; other outcomes come back with null text and an error number
 * that NetReturn.getErrString turns into a message resource.
 */
package com.sec.android.widget.samsungapps.netbase;

import android.os.AsyncTask;
import android.util.Log;

import com.sec.android.widget.samsungapps.R;
import com.sec.android.widget.samsungapps.utils.NoDataException;
import com.sec.android.widget.samsungapps.utils.UserException;
import com.sec.android.widget.samsungapps.vo.ResponseVo;
import com.sec.android.widget.samsungapps.xml.ResponseSAXHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NetBaseAsyncTask extends AsyncTask<String, Void, Boolean>{

	private static final String TAG = NetBaseAsyncTask.class.getSimpleName();
	
	/**
	 * Does no work and returns null, so running the task itself fetches nothing.
	 */
	@Override
	protected Boolean doInBackground(String... params) {
		return null;
	}
	
	/**
	 * Result of one request; in _getHTTPPOSTData mReturnStr stays set only when the reply's return
	 * code is 0, otherwise mException and mErrNo describe the failure.
	 */
	public class NetReturn
	{
		public String mReturnStr = null;
		public Exception mException = null;
		public int mErrNo = 0;
		
		/**
		 * Maps the failure to a string resource id: no exception (a server error code) gives the
		 * other-error text; timeout, unknown host, socket and connect failures give the network
		 * text; any other exception, UserException and NoDataException included, keeps the
		 * server-error default.
		 */
		public int getErrString()
		{
			int ret = R.string.IDS_SAPPS_POP_SERVER_ERROR_OCCURRED_TRY_LATER;
			
			if(mException == null)
			{
				ret = R.string.IDS_SAPPS_BODY_OTHER_ERROR;
			}
			else if(mException instanceof SocketTimeoutException
				|| mException instanceof UnknownHostException
				|| mException instanceof SocketException
				|| mException instanceof ConnectException)
			{
				mException.printStackTrace();
				ret = R.string.IDS_SAPPS_POP_NETWORK_ERROR_OCCURRED_TRY_LATER;
			}
			else if(mException instanceof UserException)
			{
				mException.printStackTrace();
			}
			else if(mException instanceof NoDataException)
			{
				mException.printStackTrace();
			}
			else
			{
				mException.printStackTrace();
			}
			
			return ret;
		}
	}
	
	public NetReturn getHTTPPOSTData(final String _url, final String _requestXML, final int _connTimeout, final int _sockTimeout, boolean _isCaching)
	{
		NetReturn result = new NetReturn();
		CachingData cachingData = null;
		
		// A missing or empty URL or request returns null rather than a NetReturn, so callers must
		// check for null.
		if(_url == null || "".equals(_url) || _requestXML == null || "".equals(_requestXML))
		{
			result = null;
		}
		else{
			ProtocolCachingManager protocolCachingMgr = ProtocolCachingManager.getInstance();
			
			if(protocolCachingMgr != null)
			{
				// Without caching, the stored entry for this protocol is dropped, so cachingData
				// stays null and a network request follows.
				if(!_isCaching)
				{
					try
					{
						protocolCachingMgr.removeKeyString(getCacheKey(_requestXML));
					}
					catch(Exception _e)
					{
						
					}
				}
				else // Caching
				{	
					cachingData = protocolCachingMgr.getData(getCacheKey(_requestXML));
				}
				
				if(cachingData != null)
				{
					Log.i(TAG, "CachingData : " + _url);
					Log.i(TAG, "REQUEST : " + _requestXML);
					
					// Stale data is still returned at once; the background thread refetches, and
					// its result matters only through the cache update made in _getHTTPPOSTData.
					if(protocolCachingMgr.isTimeOutData(cachingData))
					{
						Log.i(TAG, "Caching Timeout Reloading Start...");
						new Thread(new Runnable() {
							@Override
							public void run()
							{
								try
								{
									_getHTTPPOSTData(_url,  _requestXML, _connTimeout, _sockTimeout);
								}
								catch(Exception e)
								{
								}
							}
						}).start();
					}
					
					Log.e(TAG, "Cached Data is returned!!!");
					Log.i(TAG, "RESPONSE : " + cachingData.mData);
					
					result.mReturnStr = cachingData.mData;
					return result;
				}
			}
			
			// Reached when no manager exists, caching is off, or nothing is cached for this key.
			result = _getHTTPPOSTData(_url, _requestXML, _connTimeout, _sockTimeout);
		}
		
		return result;
		
	}
	
	private NetReturn _getHTTPPOSTData(String _url, String _requestXML, int _connTimeout, int _sockTimeout)
	{
		int responseCode = 0;
		
		ProtocolCachingManager protocolCachingMgr = ProtocolCachingManager.getInstance();
		NetReturn result = new NetReturn();
		try
		{
			
			Log.i(TAG, "S=================================================");
			Log.i(TAG, _url);

			// Create client and set our specific user-agent string
			HttpClient client = new DefaultHttpClient();
			
			// Disables Expect: 100-continue so the body goes out with the headers; both timeouts
			// are in milliseconds.
			client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, Boolean.FALSE);
			client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, _connTimeout);
			client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, _sockTimeout);
			
			HttpPost post = new HttpPost(_url);
			post.setHeader("User-Agent", "SAMSUNG-Android");
			post.setHeader("Content-Type", "text/xml");
			post.setHeader("Infinity-Version", "3.0");
			
			StringEntity content = new StringEntity(_requestXML, HTTP.UTF_8);
            post.setEntity(content);

			HttpResponse responsePOST = client.execute(post);
			// The status code is only logged or reported on failure; success is decided by the
			// return code inside the XML body.
			responseCode = responsePOST.getStatusLine().getStatusCode();
			Log.e(TAG, "responseCode : "+responseCode);
			
			result.mReturnStr = convertEntityToString(responsePOST.getEntity());
			
			// Throws UserException when the body's return code is 1, which the catch below turns
			// into an error number.
			ResponseVo rVo = getResponseServerError(result.mReturnStr);
            
			Log.i(TAG, "RESPONSE : " + result.mReturnStr);
			Log.i(TAG, "E=================================================");
			
			// Only a reply with return code 0 is cached, under the protocol id found in the
			// request; when no manager exists the reply takes the error branch instead.
			if(protocolCachingMgr != null && "0".equals(rVo.getReturnCode()))
			{
				CachingData cachingData = new CachingData(result.mReturnStr, System.currentTimeMillis());
				protocolCachingMgr.putData(getCacheKey(_requestXML), cachingData);
			}
			else // protocolCachingMgr==null || rVo.getReturnCode()!="0"
			{
				result.mException = null;
				try{
					// Error code from the body; 999 if it is missing or not numeric.
					result.mErrNo = Integer.parseInt(rVo.getErrorCode());
				}catch(Exception e){
					e.printStackTrace();
					result.mErrNo = 999;
					Log.w(TAG, "getHTTPGETData Fail : " + e + "("+responseCode+")");
				}
				
				result.mReturnStr = null;
			}
		}
		catch(Exception e)
		{
			result.mException = e;
			result.mErrNo = 999;
			result.mReturnStr = null;

			// For UserException the message is the server error code; for any other failure the
			// HTTP status is used, which stays 0 if no response arrived.
			if(e instanceof UserException){
				try
				{
					result.mErrNo = Integer.parseInt(e.getMessage());
				}catch(Exception e2){
				}
			}else{
				result.mErrNo = responseCode;
			}
			Log.w(TAG, "getHTTPGETData Fail : " + e + "("+responseCode+")");
		}
		
		Log.e(TAG, "unCached Data is returned!!!!");
		return result;
	}
	
	/**
	 * Checks protocol ids in a fixed order and returns the first one the request text contains, or
	 * null if it contains none.
	 */
	private String getCacheKey(String _data)
	{
		/**
		 * cache storage key is set as the xml protocol id
		 * contained in the request.
		 */
		String key = null;
		
		if(_data.contains(OpenApiHelper.OPEN_API_APP_LIST)){
			key = OpenApiHelper.OPEN_API_APP_LIST;
		}else if(_data.contains(OpenApiHelper.OPEN_API_BANNER_LIST)){
			key = OpenApiHelper.OPEN_API_BANNER_LIST;
		}else if(_data.contains(OpenApiHelper.OPEN_API_TOP_ALL_LIST)){
			key = OpenApiHelper.OPEN_API_TOP_ALL_LIST;
		}else if(_data.contains(OpenApiHelper.OPEN_API_COUNTRY_SEARCH_EX)){
			key = OpenApiHelper.OPEN_API_COUNTRY_SEARCH_EX;
		}else if(_data.contains(OpenApiHelper.OPEN_API_WIDGET_CLICK_LOG)){
			key = OpenApiHelper.OPEN_API_WIDGET_CLICK_LOG;
		}

		Log.i(TAG, "cacheKey : " + key);
		return key;
	}
	
	/**
	 * Same request setup as _getHTTPPOSTData but returns the raw response entity with no caching
	 * or return-code check; failures propagate to the caller.
	 */
	public static HttpEntity requestPostEntity(String _targetURL, String _requestXML, int _connectTimeout, int _sockTimeout) throws Exception
	{
	    // Create client and set our specific user-agent string
	    HttpClient client = new DefaultHttpClient();
	   
	    client.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, Boolean.FALSE);
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, _connectTimeout);
		client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, _sockTimeout);
	    
	    HttpPost post = new HttpPost(_targetURL);
		
	    post.setHeader("User-Agent", "SAMSUNG-Android");
		post.setHeader("Content-Type", "text/xml");
		post.setHeader("Infinity-Version", "3.0");
		
		StringEntity content = new StringEntity(_requestXML, HTTP.UTF_8);
        post.setEntity(content);

		HttpResponse responsePOST = client.execute(post);
	    
		return responsePOST.getEntity();
	}
	
	/**
	 * Returns null for a null entity or when reading fails; otherwise the whole body decoded as
	 * UTF-8, appended 4096 chars at a time.
	 */
	public static String convertEntityToString(HttpEntity _httpEntity)
	{
		String str = null;
		InputStream is = null;
		
		if(_httpEntity == null)
			str = null;
		else{
			try
			{
				is = _httpEntity.getContent();
				InputStreamReader reader = new InputStreamReader(is, HTTP.UTF_8);
				
				StringBuffer out = new StringBuffer();
				char[] b = new char[4096];
				// The reader decodes the stream as a whole in UTF-8, the device's charset, so a
				// multibyte character that spans a 4096-byte boundary stays whole.
				for (int n; (n = reader.read(b)) != -1;) 
				{
				    out.append(b, 0, n);
				}
				
				str = out.toString();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally{
				try{
					is.close();
				}
				catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		
		return str;
	}
	
	/**
	 * Returns null if the text cannot be parsed; otherwise the parsed response, unless its return
	 * code is 1, in which case it throws UserException carrying the error code.
	 */
	public static ResponseVo getResponseServerError(String _strResponse) throws Exception
	{
		ResponseVo result = null;
		
		try{
 
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			ResponseSAXHandler xmlHandler = new ResponseSAXHandler();
			xr.setContentHandler(xmlHandler);
 
			// parsing
			xr.parse(new InputSource(new StringReader(_strResponse)));
			
			// get parsed result
			result = xmlHandler.getResponseVo();
		}
		catch(Exception e)
		{
			return result;
		}
		
		//check userError
		if("1".equals(result.getReturnCode()))
		{	
			throw new UserException(result.getErrorCode());
		}
		
		return result;
	}

}
