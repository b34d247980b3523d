/*
 * Sends one widget click log to the Open API server in the background: the device id and log list
 * are wrapped in request XML and POSTed over HTTPS. The outcome is only logged, and a failure also
 * logs a message built from the response's error number and string resource.
 */
package com.sec.android.widget.samsungapps.asyncTask;

import android.content.Context;
import android.util.Log;

import com.sec.android.widget.samsungapps.R;
import com.sec.android.widget.samsungapps.netbase.NetBaseAsyncTask;
import com.sec.android.widget.samsungapps.netbase.OpenApiHelper;

public class AsyncTaskWidgetClickLog extends NetBaseAsyncTask {

	private static final String TAG = AsyncTaskWidgetClickLog.class
			.getSimpleName();

	private static final int DEFAULT_TIME_OUT = 15 * 1000;

	private boolean mUseProtocolCache = false;

	private String imei = "";

	private String logList = "";

	private String mErrorMessage = "";

	private Context mContext = null;

	public AsyncTaskWidgetClickLog(String imei, String logList, Context _context) {
		this.imei = imei;
		this.logList = logList;
		this.mContext = _context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		boolean result = true;
		final OpenApiHelper helper = OpenApiHelper.getInstance();
		String strAddress = OpenApiHelper.OPEN_API_URL;
		strAddress = strAddress.replace("http://", "https://");
		String strReqXml = helper.getRequestXMLForWidgetClickLog(this.imei,
				this.logList);
		
		Log.i(TAG, "S===================================================");
		Log.i(TAG, "widgetClick url : " + strAddress);
		Log.i(TAG, "widgetClick xml : " + strReqXml);
		Log.i(TAG, "===================================================E");
		
		// Passes mUseProtocolCache, which keeps its false default in this class.
		NetBaseAsyncTask.NetReturn lastResult = getHTTPPOSTData(strAddress,
				strReqXml, DEFAULT_TIME_OUT, DEFAULT_TIME_OUT, mUseProtocolCache);
		
		// The message is built on every run, whether or not the request succeeded, but
		// onPostExecute prints it only when the task failed.
		mErrorMessage = getErrorMessage(lastResult);
		// A failed request comes back without a body.
		result = null != lastResult && null != lastResult.mReturnStr;
		
		return result;
	}

	@Override
	protected void onPostExecute(Boolean _result) {
		if (_result) {
			Log.d(TAG, "WidgetClickLog Task successful");
		} else {
			Log.d(TAG, "WidgetClickLog Task failed");
			Log.d(TAG, "ErrorMessage : " + mErrorMessage);
		}
	}

	/**
	 * Null data gives the generic server-error text; otherwise the string for getErrString() is
	 * used, with a nonzero mErrNo such as 3 appended as "(3)".
	 */
	private String getErrorMessage(NetReturn _data) {
		String errStr = "";
		if (_data == null) {
			errStr = mContext
					.getString(R.string.IDS_SAPPS_POP_SERVER_ERROR_OCCURRED_TRY_LATER);
		} else {
			int errStrId = _data.getErrString();
			if (_data.mErrNo != 0) {
				errStr = mContext.getString(errStrId) + "(" + _data.mErrNo
						+ ")";
			} else {
				errStr = mContext.getString(errStrId);
			}
			// 오류를 발생시킨 예외를 로그에 출력함
			if (_data.mException != null)
				_data.mException.printStackTrace();
		}

		return errStr;
	}
}
