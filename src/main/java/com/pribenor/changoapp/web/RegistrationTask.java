/*
 * Registers a new user by posting a multipart form to WEB_SERVER's register service. The profile
 * fields go as UTF-8 text parts and a profile picture as a binary part. The progress dialog opened
 * in onPreExecute is closed in onPostExecute, which passes the Gson-parsed reply, or null on any
 * failure, to SignUpActivity.processResponse. The task reuses the WebService singleton's HTTP
 * client and local context rather than creating its own.
 */
package com.pribenor.changoapp.web;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.SignUpActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class RegistrationTask<T> extends AsyncTask<Void, Void,  T> {

	private ProgressDialog dialog;
	private Context context; 
	private Bitmap image;
	private String email,
	password,
	firstName,
	lName,
	phoneNo,
	securityAnswer,
	country,
	city,
	language,
	deviceId,gender; 
	private int securityQuestionId; 
	private Calendar dob; 
	private HttpPost httpPost;
	private Class<T> _responseType;

	public RegistrationTask(Context context, Bitmap image, String mail, String pwd, String fName, String lName, String phoneNo,
			String securityAns, String countryId, String city, String language, Calendar dob, String gender,
			int securityQuestionId, Class<T> _responseType) {
		this.context = context;
		this.image = image;
		this.email = mail;
		this.password = pwd;
		this.firstName = fName; 
		this.lName = lName; 
		this.phoneNo = phoneNo;
		this.securityAnswer = securityAns;
		this.country = countryId;
		this.city = city;
		this.language = language;
		this.dob = dob; 
		this.gender = gender;
		this.securityQuestionId = securityQuestionId;
		// The device id is read from ANDROID_ID when the task is constructed and is sent as the
		// uuid part.
		deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		this._responseType = _responseType;
	}

	@Override
	protected void onPreExecute() {
		 dialog = ProgressDialog.show(context, "", context.getString(R.string.registering_user), true);
	}
	@Override
	protected T doInBackground(Void... unsued) {
		T reslt = null;
		try {
	DefaultHttpClient httpClient = 	WebService.getInstance(Constants.WEB_SERVER).getHttpClient();
	
	// Same text as Constants.REGISTER, appended after WEB_SERVER's trailing slash.
	httpPost = new HttpPost(Constants.WEB_SERVER+"register");
	

	 MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			  Charset chars = Charset.forName("UTF-8");
			  entity.addPart("firstName", new StringBody(firstName, chars));
			  entity.addPart("email", new StringBody(email, chars));
			  entity.addPart("lastName", new StringBody(lName, chars));
			  entity.addPart("password", new StringBody(password, chars));
			  entity.addPart("securityAnswer", new StringBody(securityAnswer, chars));
			  entity.addPart("country", new StringBody(country, chars));
			  entity.addPart("city", new StringBody(city, chars));
			  entity.addPart("phone", new StringBody(phoneNo, chars));
			  entity.addPart("language", new StringBody(language, chars));
			  entity.addPart("uuid", new StringBody(deviceId, chars));
			  entity.addPart("gender", new StringBody(gender, chars));
			  entity.addPart("securityQuestionId", new StringBody(String.valueOf(securityQuestionId), chars));
			  // dob must be set, because its year, month and day are sent as separate parts.
			  // Calendar.MONTH counts from zero, so a birth date in March is sent with month "2".
			  entity.addPart("year", new StringBody(String.valueOf(dob.get(Calendar.YEAR)), chars));
			  entity.addPart("month", new StringBody(String.valueOf(dob.get(Calendar.MONTH)), chars));
			  entity.addPart("date", new StringBody(String.valueOf(dob.get(Calendar.DAY_OF_MONTH)), chars));
			  entity.addPart("sequence", new StringBody(new SessionManager(context).getAPP_LOCALE()));
			  // An image part is always sent. It is either the caller's bitmap as PNG, where the
			  // quality value 80 is ignored because PNG is lossless, or the bundled penguin
			  // drawable, which must be a BitmapDrawable for the cast to succeed.
			  if(image != null){
	        ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
	        image.compress(Bitmap.CompressFormat.PNG, 80, bos);
	        byte[] data = bos.toByteArray();
	        entity.addPart("image", new ByteArrayBody(data, ".png"));
			  }else{
				  Drawable d = context.getResources().getDrawable(R.drawable.penguin);
				  Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
				  ByteArrayOutputStream stream = new ByteArrayOutputStream();
				  bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				  byte[] bitmapdata = stream.toByteArray();
				  entity.addPart("image", new ByteArrayBody(bitmapdata, ".png"));
			  }
			 
	        httpPost.setEntity(entity);
	        
	        
    	    Log.i("Register url", new SessionManager(context).getAPP_LOCALE());
    	    Log.i("Register url",entity.toString());
    	    
	        // Passing the singleton's local context means this request shares whatever that
	        // context holds with the other calls made through WebService.
	        HttpResponse response = httpClient.execute(httpPost,  WebService.getInstance(Constants.WEB_SERVER).getLocalContext() );
	        
	        
	        // The body is read as UTF-8 and trimmed before parsing. A reply Gson cannot map throws
	        // into the catch, which gives null.
	        if(response != null){
	         String	responseText = EntityUtils.toString(response.getEntity(),"UTF-8");
        	 reslt = new Gson().fromJson(responseText.trim(), _responseType);
        	 
	        }
	 
	         
	        System.err.println("The response from server is "+reslt);
		} catch (Exception e) {
			 e.printStackTrace();
			 reslt = null;
		}
		return reslt;
	}
	
	/**
	 * A failure to dismiss the dialog is only printed, so the result is still delivered. The
	 * request id is always 0, and the context must be a SignUpActivity or the cast throws.
	 */
	@Override
	protected void onPostExecute(T reslt) {
		try { 
			  if (dialog!=null && dialog.isShowing()) 
			  dialog.dismiss();
			
			}catch (Exception e) {
				e.printStackTrace();
				
			}
		((SignUpActivity)context).processResponse(reslt, 0);
	}
}
