/*
 * Sends the signed-in user's edited profile to the server as a multipart POST on a background
 * thread and returns the parsed reply to the calling screen. The constructor takes the form values
 * and also reads the user id from SessionManager and the device's Android ID, so it needs a live
 * Context. onPreExecute shows a progress dialog. doInBackground builds the form, sends it and maps
 * the JSON reply to the caller's class. onPostExecute passes that result, or null on any failure,
 * to the activity and then closes the dialog.
 */
package com.pribenor.changoapp.web;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.Settings;

import com.google.gson.Gson;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.account.AccountMainActivity;
import com.pribenor.changoapp.account.MyInfoActivity;
import com.pribenor.changoapp.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UpdateUserInfoTask<T> extends AsyncTask<Void, Void, T> {

	private HttpPost httpPost ;
	private String email;
	private String password;
	private String firstName;
	private String lName;
	private String phoneNo;
	private String securityAnswer;
	private String country ;
	private String city;
	private String language;
	private Calendar dob ;
	private String gender;
	private int securityQuestionId;
	private int userId;
	private String deviceId;
	private static String IMAGE_NAME = "userPic.png";
	/**
	 * Fixed location of the profile picture under the app root folder; doInBackground uploads this
	 * file when it exists and otherwise sends a bundled drawable.
	 */
	private File userImageFile = new File(Utils.getAppRootFolder()
			+ File.separator + IMAGE_NAME);
	private Context context ;
	private ProgressDialog dialog ;
	/**
	 * Java erases T at runtime, so Gson needs this class token to know which type to build from
	 * the reply.
	 */
	private Class<T> type ;
	public UpdateUserInfoTask(Context context , String email , String password , 
			String firstName ,
			String lName , String phoneNo , String securityAnswer , String country
			,String city , String language , Calendar selectedDate ,
			String gender , int securityQuestionId , Class<T> type){

		this.context = context ;
		this.email = email ;
		this.password = password;
		this.firstName = firstName;
		this.lName = lName;
		this.phoneNo = phoneNo;
		this.securityAnswer = securityAnswer;
		this.country = country;
		this.city = city;
		this.language = language;
		this.dob = selectedDate;
		this.gender = gender;
		this.securityQuestionId = securityQuestionId;
		SessionManager sessionManager = new SessionManager(context);
		userId = sessionManager.getUserId();
		// The device's Android ID is sent to the server as the "uuid" part next to the user id.
		deviceId = Settings.Secure.getString(context.getContentResolver(),
	            Settings.Secure.ANDROID_ID);
		this.type = type ;
	}

	@Override
	protected void onPreExecute() {
		try {
			dialog = ProgressDialog.show(context, "", context.getString(R.string.updating),
					true);
		} catch (Exception e) {

		}
	}

	@Override
	@SuppressLint("SimpleDateFormat")
	protected T doInBackground(Void... unsued) {

		try
		{
			DefaultHttpClient httpClient = WebService.getInstance("https://service.example/m/osmmobile/").getHttpClient();
			httpPost = new HttpPost("https://service.example/m/osmmobile/" 
					+ "updateUser");
			MultipartEntity entity = new MultipartEntity(
					HttpMultipartMode.BROWSER_COMPATIBLE);

			// Text parts are encoded as UTF-8 so that non-ASCII names and answers keep their
			// characters.
			Charset chars = Charset.forName("UTF-8");
			entity.addPart("firstName", new StringBody(firstName, chars));
			entity.addPart("email", new StringBody(email, chars));
			entity.addPart("lastName", new StringBody(lName, chars));
			entity.addPart("password", new StringBody(password, chars));
			entity.addPart("securityAnswer", new StringBody(securityAnswer, chars));
			entity.addPart("country", new StringBody(country, chars));
			entity.addPart("city", new StringBody(city, chars));
			entity.addPart("language", new StringBody(language, chars));
			entity.addPart("phone", new StringBody(phoneNo, chars));
			// Numeric fields go as decimal strings, so a userId of 42 becomes the part value "42".
			entity.addPart("userId", new StringBody(userId + "", chars));
			entity.addPart("uuid", new StringBody(deviceId + "", chars));
			entity.addPart("gender", new StringBody(gender));
			entity.addPart(
					"securityQuestionId",
					new StringBody(securityQuestionId + "", chars));
			entity.addPart("year",
					new StringBody(dob.get(Calendar.YEAR) + "", chars));
			// Calendar.MONTH is zero-based, so a birth date of 15 March 1990 is sent as year
			// "1990", month "2", date "15".
			entity.addPart("month",
					new StringBody(dob.get(Calendar.MONTH) + "", chars));
			entity.addPart("date",
					new StringBody(dob.get(Calendar.DATE) + "", chars));


			entity.addPart("sequence",
					new StringBody(new SessionManager(context).getLANGUAGE_ABBREVIATION()
							));

			// The image part always has a value: the stored picture if the file is present,
			// otherwise the default image below.
			if (userImageFile.exists()) {
				FileBody fileBody = new FileBody(userImageFile,
						"application/octect-stream");
				entity.addPart("image", fileBody);

			}else{
				// The fallback drawable is cast to BitmapDrawable and compressed to JPEG at
				// quality 80 into memory before it is attached.
				Drawable dr = context.getResources().getDrawable(R.drawable.penguin);
				Bitmap bitmap = ((BitmapDrawable) dr).getBitmap();
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);

				byte[] bitmapdata = stream.toByteArray();
				entity.addPart("image", new ByteArrayBody(bitmapdata, ".png"));
			}
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(
					httpPost, WebService.getInstance("https://service.example/m/osmmobile/").getLocalContext());
			T reslt = null;
			// If there is no response, reslt stays null and null is returned, just as on an
			// exception.
			if (response != null) {
				String responseText = EntityUtils.toString(response.getEntity() , "UTF-8");
				Gson gson = new Gson();
				// Gson maps the reply body onto the caller-supplied class, so its fields must
				// match the server's JSON keys.
				reslt = gson.fromJson(responseText, type);
			} else {
				System.err.println("The response from server is " + reslt);
			}
			return reslt;
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return null;
	}
	@Override
	protected void onPostExecute(T reslt) {
	    ((MyInfoActivity)context).processResponse(reslt,AccountMainActivity.UPDATE_USER_RESPONSE);
		// The dialog is closed only after the activity has handled the result.
		if (dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
