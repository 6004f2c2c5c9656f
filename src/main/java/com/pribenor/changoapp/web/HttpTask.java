/*
 * Runs one web-service call off the main thread. doInBackground sends a GET or a POST through the
 * WebService singleton for the request URL and parses the JSON reply into the response class with
 * Gson. Around that call a ZProgressHUD is shown before the request and closed with a success or
 * failure look afterwards. The result, or null on any error, goes with the request id to the
 * owning activity's or fragment's processResponse. setPost, showProgressBar and setFragment must
 * be called before execute, because onPreExecute and doInBackground read them.
 */
package com.pribenor.changoapp.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.pribenor.changoapp.CommonBaseFragment;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.util.ZProgressHUD;

import java.util.HashMap;
import java.util.Map;

public class HttpTask<T> extends AsyncTask<Map<String, Object>, Void, T> {
	private static final String TAG = HttpTask.class.getSimpleName();
	
	Context _context;
	String _requestUrl;
	Class<T> _responseType;
	String methodName;
	private boolean isPost; 

	protected String message;
	protected ProgressDialog _dialog;
	private ZProgressHUD progressHUD;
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

	private boolean showProgressBar;
	private CommonBaseFragment mFragment;
	private int reqId; 
	
	void setFragment(CommonBaseFragment commonBaseFragment){
		mFragment = commonBaseFragment; 
	}
	public void showProgressBar(boolean show) {
		showProgressBar = show; 
	}

	public HttpTask(Context context, String requestUrl, Class<T> responseType,
			String methodName, int reqId) {
		_context = context;
		_requestUrl = requestUrl;
		_responseType = responseType;
		this.methodName = methodName;
		this.reqId = reqId; 
		message = context.getString(R.string.loading);
	}
	
	public void setMessage(String loadingMessage) {
		message = loadingMessage; 
	}

	@Override
	public void onPreExecute() {
		// If building or showing the HUD fails, the exception is swallowed and the request runs
		// without a HUD. In the fragment case the HUD is attached to the parent of the fragment's
		// activity.
		if (showProgressBar) {
			if (mFragment != null) {
				try {
					progressHUD = new ZProgressHUD(mFragment.getActivity()
							.getParent());
					progressHUD.setMessage(message);
					if (progressHUD != null)
						progressHUD.show();
				} catch (Exception e) {
				}
			} else {
				try {
					
					progressHUD = new ZProgressHUD(_context);
					progressHUD.setMessage(message);
					if (progressHUD != null)
						progressHUD.show();
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected T doInBackground(Map<String, Object>... params) {
		T reslt = null;
		try {
			WebService webService = WebService.getInstance(_requestUrl);
			Log.d(TAG, "URL '" + _requestUrl + "'");
			Map<String, Object> param;
			// With no argument map, a fresh empty one is sent, so a call without parameters still
			// works. When several maps are passed, only the first is used.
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

			// A reply that Gson cannot map to the response type throws and lands in the catch, so
			// the task yields null.
			reslt = new Gson().fromJson(response, _responseType);

		} catch (Exception e) {
			Log.d(TAG, "URL '" + _requestUrl + "'");
			e.printStackTrace();
			try {
				progressHUD.dismiss();

			  } catch (Exception e2) {
		      }

		}
		return reslt;
	}

	@Override
	protected void onPostExecute(T result) {
		
		 if (result == null) {
	    	    try {
	    	        if (progressHUD!= null && progressHUD.isShowing()) {
	    	        
	    	        	 progressHUD.dismissWithFailure();
	    	        	progressHUD = null;
	    	        }
	    	    } catch (Exception e) {
	    	    	try{

	    	    		progressHUD.dismiss();
	    	    		progressHUD = null;
	    	    	}catch(Exception ex){
	    	    	}
	    	    }
		 } else {
	    	    try {
	    	        if (progressHUD != null && progressHUD.isShowing()) {
	    	        	progressHUD.dismissWithSuccess();
	    	        	progressHUD = null;
	    	        }
	    	    } catch (Exception e) {
	    	    	try{
	    	    		progressHUD.dismiss();
	    	    		progressHUD = null;
	    	    	}catch(Exception ex){
	    	    	}

	    	    }
	    	}
		// An activity context wins over a set fragment, so a fragment only gets the result when
		// the task was built with a non-activity context. A null result still reaches
		// processResponse, which has to treat it as a failure.
		if (_context instanceof CommonBaseActivity) {
			try {
				((CommonBaseActivity) _context).processResponse(result, reqId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (mFragment != null) {
			mFragment.processResponse(result, reqId);
		}
	}
}
