/*
 * Same request path as HttpTask but with no progress display and no request id: a GET or POST
 * through WebService, parsed by Gson, with null standing for any failure.
 */
package com.pribenor.changoapp.web;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.pribenor.changoapp.activity.LoginActivity;

import java.util.HashMap;
import java.util.Map;

public class HttpTaskBackGround<T> extends AsyncTask<Map<String, Object>, Void, T> {
	private static final String TAG = HttpTaskBackGround.class.getSimpleName();
	
	Context _context;
	String _requestUrl;
	Class<T> _responseType;
	String methodName;
	private boolean isPost;

	
	/**
	 * @return the isPost
	 */
	public boolean isPost() {
		return isPost;
	}

	/**
	 * @param isPost the isPost to set
	 */
	public void setPost(boolean isPost) {
		this.isPost = isPost;
	}

	/**
	 * Unlike HttpTask, the constructor reads nothing from the context, so the context is used only
	 * in onPostExecute.
	 */
	public HttpTaskBackGround(Context context, String requestUrl, Class<T> responseType,
			String methodName) {
		_context = context;
		_requestUrl = requestUrl;
		_responseType = responseType;
		this.methodName = methodName;
	}
	@Override
	public void onPreExecute() {
	}
	@Override
	protected T doInBackground(Map<String, Object>... params) {
		T reslt = null;
		try {
			WebService webService = WebService.getInstance(_requestUrl);
			Log.d(TAG, "URL '" + _requestUrl + "'");
			Map<String, Object> param;
			if (params == null || params.length == 0)
				param = new HashMap<String, Object>();
			else
				param = params[0];
			
			String response;
			if(isPost){
				response =  webService.webInvoke(methodName,
						param, null, false);
			}
			else
			{
				response = webService.webGet(methodName,
						param);	
			}
	
			reslt = new Gson().fromJson(response, _responseType);
		
		} catch (Exception e) {
			Log.d(TAG, "URL '" + _requestUrl + "'");
			e.printStackTrace();
			reslt = null;
		}
		return reslt;
	}

	/**
	 * Only a non-null result is passed on, so a failed fetch leaves the login screen unchanged and
	 * unreported. The casts tie this class to one use: the context must be a LoginActivity and T
	 * must be SearchCriteriaResponse, or a ClassCastException is thrown on the main thread.
	 */
	@Override
	protected void onPostExecute(T reslt){
		// on the main thread, like the login screen's own saves, so that neither sees the other's half-filled tables
		if (reslt != null)
			((LoginActivity)_context).saveSearchCriteria((SearchCriteriaResponse)reslt);
	}

}
