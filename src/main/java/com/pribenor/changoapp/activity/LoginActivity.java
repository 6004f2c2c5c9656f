/*
 * Runs the login screen. On first start it forces English resources, fetches the supported
 * languages and then the security questions, and caches them with the lookup tables (countries,
 * cities, categories, types, languages, route limits) in the local store through DataAccessLayer.
 * Replies from WebManager come back through processResponse, keyed by request id. Security
 * questions come back through the Volley listener instead. Choosing a language rebuilds the layout
 * through onConfigurationChanged and asks the server for that language's sequence, which is kept
 * in SessionManager. A successful login copies the server user into a stored MobileUser and
 * replaces this screen with the main tab activity.
 */
package com.pribenor.changoapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.entity.City;
import com.pribenor.changoapp.entity.User;
import com.pribenor.changoapp.entity.UserRouteDescriptionLimits;
import com.pribenor.changoapp.mobileentity.Categories;
import com.pribenor.changoapp.mobileentity.Cities;
import com.pribenor.changoapp.mobileentity.Countries;
import com.pribenor.changoapp.mobileentity.Language;
import com.pribenor.changoapp.mobileentity.MobileSecurityQuestion;
import com.pribenor.changoapp.mobileentity.MobileUser;
import com.pribenor.changoapp.mobileentity.SupportLanguage;
import com.pribenor.changoapp.mobileentity.Type;
import com.pribenor.changoapp.ui.NothingSelectedSpinnerAdapter;
import com.pribenor.changoapp.util.Utils;
import com.pribenor.changoapp.web.GsonRequest;
import com.pribenor.changoapp.web.MobileUserResponse;
import com.pribenor.changoapp.web.SearchCriteriaResponse;
import com.pribenor.changoapp.web.WebManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LoginActivity extends CommonBaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Holds stored SupportLanguage rows and drives locale changes. It is looked up again every
	 * time the layout is rebuilt, because the old view is discarded.
	 */
	private Spinner languageSpinner;
	private EditText email, password;

	/**
	 * Set once the lookup tables are known to hold data or a fetch has been requested. It is saved
	 * across recreation so fillValuesToDataBase does not fetch again.
	 */
	private boolean tableFilled;
	/**
	 * Id of the chosen security question, where 0 means none. The forgot-password submit refuses
	 * to send while it is 0, and cancelling the dialog resets it to 0.
	 */
	private int securityQuestionId;
	/**
	 * Belongs to the forgot-password dialog, so it stays null until onCreateDialog builds that
	 * dialog.
	 */
	private Spinner securityQuestionsSpinner;
	/**
	 * The SupportLanguage last picked in the spinner. It is serialized into saved state so
	 * handleScreenRotation can apply the same locale again.
	 */
	private SupportLanguage language;
	private int languageId;

	/**
	 * Id shared by showDialog, onCreateDialog and removeDialog.
	 */
	private static final int FORGOT_PASSWORD_DIALOG = 4;

	/**
	 * Request ids passed to WebManager and returned unchanged to processResponse. LOGIN (0),
	 * GET_SUPPORT_LANGUAGES (1), FORGET_PASSWORD (2) and GET_LOCALE (5) must stay distinct. The
	 * byte values widen to int when compared with reqId.
	 */
	private static byte LOGIN = 0;
	private static byte FORGET_PASSWORD = 2;

	private static byte GET_SUPPORT_LANGUAGES = 1;
	private static final int GET_LOCALE = 5;
	/**
	 * Left at defaults unless the device language was not English when the activity was created.
	 * onResume writes the saved app locale into it.
	 */
	private Configuration config;
	/**
	 * True when the device language was not English at creation. In that case onResume stores "en"
	 * as the app locale instead of applying the stored one.
	 */
	private boolean isInitialStart = false;
	/**
	 * Passwords shorter than this, for example "ab" with length 2, are rejected before any network
	 * call.
	 */
	private static final int MINI_PASSWORD_LENGTH = 3;
	ArrayList<Language> mobileLanguage;
	/**
	 * Language code last sent to getSequenceByLocale. It starts null, and equalsIgnoreCase(null)
	 * is false, so the first onConfigurationChanged always rebuilds the screen.
	 */
	private String sequence;

	
	/**
	 * Fills the local security-question table from the reply only when the stored list is empty or
	 * null, and skips entries whose id is -1. It then always binds the spinner to what is stored,
	 * so rows that were already cached win over the reply.
	 */
	Response.Listener<MobileSecurityQuestion[]> quesRespListener = new Response.Listener<MobileSecurityQuestion[]>() {

		public void onResponse(MobileSecurityQuestion[] response) {

			// This check is false only for a null response, which shows the failure toast instead.
			if (response instanceof MobileSecurityQuestion[]) {

				MobileSecurityQuestion[] securityQuestions = response;
				List<MobileSecurityQuestion> securityQuestionFromDB = DataAccessLayer.getInstance().getSecurityQuestion();
				if (securityQuestionFromDB != null) {
					if (securityQuestionFromDB.size() == 0) {

						for (MobileSecurityQuestion securityQuestion : securityQuestions) {
							if (securityQuestion.getSecurityQuestionId() != -1) {
								DataAccessLayer.getInstance().saveSecurityQuestion(securityQuestion);
							}
						}

					}
				} else {
					for (MobileSecurityQuestion securityQuestion : securityQuestions) {
						if (securityQuestion.getSecurityQuestionId() != -1) {
							DataAccessLayer.getInstance().saveSecurityQuestion(securityQuestion);
						}
					}
				}

				// Read back from the store so the adapter lists exactly the persisted rows,
				// including any saved earlier.
				List<MobileSecurityQuestion> updatedSecurityQuestions = DataAccessLayer.getInstance().getSecurityQuestion();

				final ArrayAdapter<MobileSecurityQuestion> questionAdapter = new ArrayAdapter<MobileSecurityQuestion>(LoginActivity.this,
						R.layout.security_question_spinner, updatedSecurityQuestions);

				questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// When the dialog has not been built yet, the data is still stored, but the method
				// returns before binding the spinner and before setLanguage runs.
				if (securityQuestionsSpinner == null) {
					return;
				}
				securityQuestionsSpinner.setPrompt(getString(R.string.select_securty_question));
				// onItemSelected ignores position 0 of this spinner, so selecting the first row
				// never sets securityQuestionId.
				securityQuestionsSpinner.setAdapter(new NothingSelectedSpinnerAdapter(questionAdapter, R.layout.security_question_spinner,
						LoginActivity.this));
				securityQuestionsSpinner.setOnItemSelectedListener(LoginActivity.this);

				// After recreation securityQuestionId comes from the saved bundle, and the
				// matching stored question is selected again when one exists.
				MobileSecurityQuestion question = DataAccessLayer.getInstance().getSecurityQuestionById(securityQuestionId);

				if (securityQuestionId != 0 && question != null) {
					securityQuestionsSpinner.setSelection(question.getId());
				}

			} else {
				Toast.makeText(LoginActivity.this, getResources().getString(R.string.securityQuestions_canNot_be_fetched), Toast.LENGTH_SHORT).show();
			}

			// The language spinner reads from the same local store, so it is refreshed here as
			// well.
			setLanguage();
		}
	};
	
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// start with English resources until a language is chosen
		Locale current = getResources().getConfiguration().locale;
        // When the device is already English, config keeps its defaults and isInitialStart stays
        // false, so onResume later applies the saved app locale.
        config = new Configuration();
        if (!current.getLanguage().equalsIgnoreCase("en")) {
        	isInitialStart = true;
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			config.locale = locale;
        }
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());
		// The layout is inflated only after the resource configuration is updated, so its strings
		// resolve in the forced language.
		setContentView(R.layout.login_screen);

		initiliazeView();
		// On a fresh start only the language list is requested. Its GET_SUPPORT_LANGUAGES reply
		// then triggers the security-question fetch. On recreation the saved language and question
		// id are applied again instead of fetching.
		if (savedInstanceState == null) {
			WebManager.getInstance().getSupportLanguages(this, GET_SUPPORT_LANGUAGES, false);

		} else {
			handleScreenRotation(savedInstanceState);
			handleSecurityQuestionOnScreenRotation(savedInstanceState);
		}

	}

	/**
	 * Reads the same key that onSaveInstanceState writes. A missing key yields 0, meaning no
	 * question.
	 */
	private void handleSecurityQuestionOnScreenRotation(Bundle savedInstanceState) {
		securityQuestionId = savedInstanceState.getInt("securityQuestionId");
	}

	/**
	 * Maps the saved language's locale code to ru, fr or en and records it in SessionManager. It
	 * then pushes a configuration holding only that locale through onConfigurationChanged. Any
	 * other code, for example "de", still gives an English Locale but leaves the stored app locale
	 * unchanged.
	 */
	private void handleScreenRotation(Bundle savedInstanceState) {

		language = (SupportLanguage) savedInstanceState.getSerializable("language");

		if (language != null) {
			Locale locale = new Locale("en");
			if (language.getLocale().equalsIgnoreCase("ru")) {
				locale = new Locale("ru");
				final SessionManager sm = new SessionManager(this);
				sm.setAPP_LOCALE("ru");
			}
			if (language.getLocale().equalsIgnoreCase("fr")) {
				locale = new Locale("fr");
				final SessionManager sm = new SessionManager(this);
				sm.setAPP_LOCALE("fr");
			}
			if(language.getLocale().equalsIgnoreCase("en")){
				locale = new Locale("en");
				final SessionManager sm = new SessionManager(this);
				sm.setAPP_LOCALE("en");
			}
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			onConfigurationChanged(config);
		}

	}
	
	/**
	 * Every resume either applies the stored app locale or, after a non-English first start,
	 * resets it to "en". Then, when a network is available, it makes sure the lookup tables are
	 * filled.
	 */
	@Override
	protected void onResume() {
	    super.onResume();
	    final SessionManager sm = new SessionManager(this);
	    String app_LOCALE = sm.getAPP_LOCALE();
	    // A null stored locale also takes the else branch, so "en" is written.
	    if(!isInitialStart && app_LOCALE != null){
	    	Locale locale = new Locale(app_LOCALE);
			Locale.setDefault(locale);
			config.locale = locale;
	    } else {
	    	sm.setAPP_LOCALE("en");
	    }
	    if (Utils.isNetworkAvailable(this)) {
			fillValuesToDataBase();
		}
		
	}

	/**
	 * Treats a non-empty countries table as proof that every lookup table is present. Otherwise it
	 * clears the tables and requests the search criteria only if clearTable returns true.
	 * tableFilled is set either way, so a failed clear is not retried while that flag survives.
	 */
	private void fillValuesToDataBase() {

		if (DataAccessLayer.getInstance().getCountries() != null && DataAccessLayer.getInstance().getCountries().size() != 0) {
			tableFilled = true;
		}
		if (!tableFilled) {

			if (clearTable()) {
				WebManager.getInstance().getSearchCriteria(this);
			}
			tableFilled = true;

		}
		// The language spinner is rebound whether or not a fetch was started.
		setLanguage();
	}

	/**
	 * Builds a new request queue for each call. The array reply goes to quesRespListener and
	 * errors go to errorListener. It runs after the languages arrive and again every time the
	 * forgot-password dialog is created.
	 */
	public void getSecurityQuestionsForDifferentLanguages() {
		RequestQueue queue = Volley.newRequestQueue( this );
		String url = Utils.getUrl("http://app.example/m/osmmobile/", "getSecurityQuestionsForDifferentLanguages", getSecurityQuestionParams());
		GsonRequest<MobileSecurityQuestion[]> questionsRequest = new GsonRequest<MobileSecurityQuestion[]>(url, MobileSecurityQuestion[].class, null, quesRespListener, errorListener);
		queue.add(questionsRequest);
	}
	
	/**
	 * The server chooses the question language from the "sequence" parameter, which is taken from
	 * the language abbreviation in SessionManager.
	 */
	protected Map<String, String> getSecurityQuestionParams(){
		Map<String, String> params = new HashMap<String, String>();
		SessionManager sm = new SessionManager(this);
		params.put("sequence", sm.getLANGUAGE_ABBREVIATION());

		return params;
    }
	

	@Override
	public <T> void processResponse(T response, int reqId) {

		// A null response is ignored for every request id.
		if (response != null) {

			if (reqId == LOGIN) {

				// On success the user id and email go into SessionManager, and the server User is
				// flattened into a MobileUser for local storage. Detail fields are copied only
				// when getUserDetail is non-null.
				MobileUserResponse userResponse = (MobileUserResponse) response;

				if (userResponse.isSuccess()) {

					final User user = userResponse.getEntity();

					SessionManager sm = new SessionManager(this);
					sm.setUserId(user.getUserId());
					sm.setUserEmail(user.getEmail());
					final MobileUser dbUser = new MobileUser();
					dbUser.setUserId(user.getUserId());
					dbUser.setUserName(user.getUserName());
					dbUser.setPassword(user.getPassword());
					dbUser.setMobile(user.getMobile());
					if (user.getUserDetail() != null) {

						dbUser.setFirstName(user.getUserDetail().getFirstName());
						dbUser.setLastName(user.getUserDetail().getLastName());
						dbUser.setPhotoUrl(user.getUserDetail().getPhotoUrl());
						dbUser.setCityId(user.getUserDetail().getCityId());
						dbUser.setLanguageId(user.getUserDetail().getLanguageId());
						dbUser.setSecurityAnswer(user.getUserDetail().getSecurityAnswer());
						dbUser.setSecurityQustionId(user.getUserDetail().getSecurityQuestionId());
						dbUser.setUserAccountId(user.getUserDetail().getUserAccountId());
						dbUser.setGender(user.getUserDetail().getGender());
						dbUser.setDob(user.getUserDetail().getDob());
						dbUser.setSecurityQuestion(user.getUserDetail().getSecurityQuestion().getQuestion());
						dbUser.setCityName(user.getUserDetail().getCity());
						dbUser.setCountryName(user.getUserDetail().getCountry());
						dbUser.setLanguageName(user.getUserDetail().getLanguage());
					}

					dbUser.setBalance(user.getBalance());
					dbUser.setActivated(user.getIsActivated());
					dbUser.setPendingAmount(user.getPendingAmount());
					dbUser.setUserType(user.getUserType());
					// The boolean is stored as 1 or 0.
					dbUser.setIsAdminDeactivated(user.isAdminDeactivated() ? 1 : 0);
					dbUser.setDeviceId(user.getDeviceId());
					dbUser.setEmail(user.getEmail());

					// The image download and database write run off the UI thread. The task holds
					// user and dbUser, so it still completes after finish() below.
					new AsyncTask<Void, Void, Void>() {

						@Override
						protected Void doInBackground(Void... params) {

							// No download is tried without a user detail, and a null result leaves
							// the image field unset.
							byte[] downloadImage = user.getUserDetail() == null ? null : Utils.DownloadImage("http://app.example/userimages/" + user.getUserDetail().getPhotoUrl());
							if (downloadImage != null) {
								dbUser.setImage(downloadImage);
							}
							MobileUser mobileUser = null;
							// A lookup that throws is treated as "not stored", so the row is
							// inserted instead of updated. Together with the branch below this
							// makes the save an upsert keyed by user id.
							try {
								mobileUser = DataAccessLayer.getInstance().getUser(dbUser.getUserId());
							} catch (Throwable e) {

							}
							if (mobileUser != null) {
								DataAccessLayer.getInstance().updateUser(dbUser);

							} else {
								DataAccessLayer.getInstance().saveUser(dbUser);

							}
							return null;
						}
					}.execute();

					// finish() runs before startActivity, so the login screen does not stay on the
					// back stack. The user id travels as the "userId" extra.
					Intent intent = new Intent(this, ChangoMainTabActivtiy.class);
					intent.putExtra("userId", user.getUserId());
					finish();
					startActivity(intent);

				} else {

					// Known server codes map to localized messages. Any other message text is
					// shown exactly as received.
					if (userResponse.getMessage().equalsIgnoreCase("device_not_registered")) {
						Utils.showAlertDialog(this, getResources().getString(R.string.device_not_registered));
					} else if (userResponse.getMessage().equalsIgnoreCase("invalid_user")) {
						Utils.showAlertDialog(this, getResources().getString(R.string.invalid_user));
					} else if (userResponse.getMessage().equalsIgnoreCase("user_deactivated")) {
						Utils.showAlertDialog(this, getResources().getString(R.string.user_deactivated));
					} else {
						Utils.showAlertDialog(this, userResponse.getMessage());
					}
				}

			} else if (reqId == GET_SUPPORT_LANGUAGES) {

				// Languages are saved only into an empty, non-null local table, and only those
				// whose status is "Activated". A null list skips saving altogether.
				if (response instanceof SupportLanguage[]) {
					SupportLanguage[] userResponse = (SupportLanguage[]) response;
					List<SupportLanguage> supportLanguages = DataAccessLayer.getInstance().getSupportLanguages();
					if (supportLanguages != null && supportLanguages.size() == 0) {
						for (SupportLanguage cont : userResponse) {
							if(cont.getStatus().equals("Activated")){
								DataAccessLayer.getInstance().saveSupportLanguages(cont);
							}
						}
					}
					// The spinner is bound before the questions are requested, and this chain is
					// how a fresh start reaches the question list.
					setLanguage();
					getSecurityQuestionsForDifferentLanguages();
				}
			} else if (reqId == GET_LOCALE) {

				// The server answers a locale with an integer sequence, which is stored as text,
				// for example 2 becomes "2".
				Integer userResponse = (Integer) response;
				final SessionManager sm = new SessionManager(this);
				sm.setLANGUAGE_SEQUENCE("" + userResponse);

			} else if (reqId == FORGET_PASSWORD) {

				// Every unsuccessful reply is reported as a mismatch, whatever its message says.
				MobileUserResponse userResponse = (MobileUserResponse) response;
				if (userResponse.isSuccess()) {
					Utils.showAlertDialog(this, getResources().getString(R.string.email_sent_to_you));
				} else {
					Utils.showAlertDialog(this, getResources().getString(R.string.username_security_nt_match));
				}

			}
		}

	}

	/**
	 * Fills each lookup table from the search-criteria reply, but only when the store reports that
	 * table empty. A null list skips that table. Null country and type names become empty strings
	 * before saving, and each City is wrapped as a Cities row. Route description limits are
	 * written on every call, with no emptiness check.
	 */
	public void saveSearchCriteria(SearchCriteriaResponse response) {

		SearchCriteriaResponse searchCriteriaResponse = response;
		SupportLanguage[] supportLanguage = searchCriteriaResponse.getSupportLanguage();
		Countries[] countries = searchCriteriaResponse.getCountries();
		City[] cities = searchCriteriaResponse.getCity();
		Categories[] categories = searchCriteriaResponse.getCategory();
		Type[] type = searchCriteriaResponse.getType();
		Language[] languages = searchCriteriaResponse.getLanguage();
		UserRouteDescriptionLimits[] memory = searchCriteriaResponse.getMemory();

		List<SupportLanguage> supportLanguages = DataAccessLayer.getInstance().getSupportLanguages();
		if (supportLanguages != null && supportLanguages.size() == 0) {
			for (SupportLanguage cont : supportLanguage) {
				if (cont.getStatus().equals("Activated")) {
					DataAccessLayer.getInstance().saveSupportLanguages(cont);
				}
			}
		}

		List<Countries> savedCountries = DataAccessLayer.getInstance().getCountries();
		if (savedCountries != null && savedCountries.size() == 0) {

			for (Countries cont : countries) {
				if (cont.getCountryName() == null) {
					cont.setCountryName("");
				}
				DataAccessLayer.getInstance().saveCountry(cont);
			}

		}

		List<Cities> savedCities = DataAccessLayer.getInstance().getCities();
		if (savedCities != null && savedCities.size() == 0) {
			for (City city : cities) {
				Cities mobileCities = new Cities(city);
				DataAccessLayer.getInstance().saveCities(mobileCities);
			}

		}

		List<Categories> savedCategories = DataAccessLayer.getInstance().getCategories();
		if (savedCategories != null && savedCategories.size() == 0) {

			for (Categories category : categories) {
				DataAccessLayer.getInstance().saveCategories(category);
			}

		}

		List<Type> savedTypes = DataAccessLayer.getInstance().getTypes();
		if (savedTypes != null && savedTypes.size() == 0) {

			for (Type types : type) {
				if (types.getTypeName() == null) {
					types.setTypeName("");
				}
				DataAccessLayer.getInstance().saveType(types);
			}

		}

		List<Language> savedLanguages = DataAccessLayer.getInstance().getLanguages();
		if (savedLanguages != null && savedLanguages.size() == 0) {
			for (Language language : languages) {
				DataAccessLayer.getInstance().saveLanguages(language);
			}
		}

		for (UserRouteDescriptionLimits limits : memory) {

			DataAccessLayer.getInstance().createRouteDescriptionLimits(limits);

		}

	}

	/**
	 * The email is lowercased and the password sent as typed, together with the device's
	 * ANDROID_ID. The "device_not_registered" reply relates to that id. The reply returns as
	 * LOGIN.
	 */
	@SuppressLint("DefaultLocale")
	private void logIn() {

		WebManager.getInstance().login(this, email.getText().toString().toLowerCase(), password.getText().toString(), Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID), LOGIN, true);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}

	/**
	 * The keyboard is hidden for every click. Sign-up and forgot-password both need a network
	 * first, otherwise an alert is shown.
	 */
	@Override
	public void onClick(View v) {
		hideKeyboard();
		if (v.getId() == R.id.login_button) {
			attemptLogin();
		} else if (v.getId() == R.id.sign_up) {

			if (Utils.isNetworkAvailable(this)) {

				Intent signUp = new Intent(this, SignUpActivity.class);
				startActivity(signUp);
				overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

			} else {
				Utils.showBasicOkDialog(this.getResources().getString(R.string.alert), this.getResources()
						.getString(R.string.no_internet_connection),
						this.getResources().getString(R.string.ok_label), null, this);
			}

		} else if (v.getId() == R.id.forget_password) {
			if (Utils.isNetworkAvailable(this)) {
				showDialog(FORGOT_PASSWORD_DIALOG);
			} else {
				Utils.showBasicOkDialog(this.getResources().getString(R.string.alert), this.getResources()
						.getString(R.string.no_internet_connection),
						this.getResources().getString(R.string.ok_label), null, this);
			}
		}

	}

	/**
	 * The checks run in order: email pattern, empty password, length below MINI_PASSWORD_LENGTH,
	 * then network. Only the first failure is reported, for example "ab" gives password_invalid.
	 * Both the login button and the keyboard action land here.
	 */
	private void attemptLogin() {

		if (!isValidEmail(email.getText().toString())) {

			Utils.showAlertDialog(this, getResources().getString(R.string.email_invalid));

		} else if ((password.getText().toString().length()) == 0) {

			Utils.showAlertDialog(this, getResources().getString(R.string.enter_password));

		} else if (password.getText().toString().length() < MINI_PASSWORD_LENGTH) {

			Utils.showAlertDialog(this, getResources().getString(R.string.password_invalid));

		} else if (Utils.isNetworkAvailable(this)) {

			logIn();

		} else {

			Utils.showBasicOkDialog(this.getResources().getString(R.string.alert), this.getResources()
					.getString(R.string.no_internet_connection),
					this.getResources().getString(R.string.ok_label), null, this);

		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

	}

	/**
	 * Builds the forgot-password dialog and shows it before returning. It stores its spinner in
	 * the field so quesRespListener can bind questions to it, and fetches those questions on every
	 * build.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {

		case FORGOT_PASSWORD_DIALOG: {

			final Dialog dialog = new Dialog(this);
			dialog.getWindow();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.forgot_password_dialog);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			dialog.show();

			securityQuestionsSpinner = (Spinner) dialog.findViewById(R.id.securityQuestions);

			View submitPwdButt = dialog.findViewById(R.id.submitPwdButt);
			submitPwdButt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					// A null selection makes the click do nothing. Otherwise the field is
					// overwritten from the current selection before validation.
					MobileSecurityQuestion selectedItem = (MobileSecurityQuestion) ((Spinner) dialog.findViewById(R.id.securityQuestions)).getSelectedItem();
					if (selectedItem != null) {
						securityQuestionId = selectedItem.getSecurityQuestionId();
						String email = ((EditText) dialog.findViewById(R.id.email)).getText().toString();
						String securityAnswer = ((EditText) dialog.findViewById(R.id.security_answerBox)).getText().toString();

						// Validation order is email pattern, non-empty answer, then a non-zero
						// question id. Each failure shows a long toast and keeps the dialog open.
						if (!isValidEmail(email)) {
							Toast toast = Toast.makeText(LoginActivity.this,
									getResources().getString(R.string.email_invalid),
									Toast.LENGTH_LONG);
							toast.show();
						} else if (securityAnswer.length() == 0) {
							Toast toast = Toast.makeText(
									LoginActivity.this,
									getResources()
											.getString(R.string.please_enter_security_answer),
									Toast.LENGTH_LONG);
							toast.show();
						} else if (securityQuestionId == 0) {
							Toast toast = Toast
									.makeText(
											LoginActivity.this,
											getResources()
													.getString(R.string.please_enter_security_question),
											Toast.LENGTH_LONG);
							toast.show();
						} else {
							// dismiss keeps the managed dialog for the next showDialog. Cancel
							// removes it, so the next showDialog builds it again and fetches the
							// questions again.
							dialog.dismiss();
							if (Utils.isNetworkAvailable(LoginActivity.this)) {
								WebManager.getInstance().forgetpassword(LoginActivity.this, email, securityQuestionId,
										securityAnswer, FORGET_PASSWORD, true);

							} else {
								Utils.showBasicOkDialog(LoginActivity.this.getResources().getString(R.string.alert), LoginActivity.this
										.getResources().getString(R.string.no_internet_connection),
										LoginActivity.this.getResources().getString(R.string.ok_label), null,
										LoginActivity.this);
							}

						}

					}

				}
			});

			View cancelPwdButt = dialog.findViewById(R.id.cancelPwdButt);
			cancelPwdButt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Removing the dialog and clearing the id keep an abandoned choice from being
					// sent later.
					removeDialog(FORGOT_PASSWORD_DIALOG);
					securityQuestionId = 0;
				}
			});
			getSecurityQuestionsForDifferentLanguages();
			return dialog;
		}

		}
		return null;

	}

	/**
	 * Null returns false. Otherwise the whole text must match Android's EMAIL_ADDRESS pattern, so
	 * an empty string fails.
	 */
	public static final boolean isValidEmail(CharSequence target) {
		if (target == null) {
			return false;
		} else {
			return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
		}
	}

	/**
	 * Applies the configuration to the base resources, then compares the resulting language code
	 * with sequence. Only a change rebuilds the layout, rebinds views and the language spinner,
	 * and requests the new sequence. For example, with sequence "en", picking ru gives "ru", so
	 * the screen rebuilds; picking ru again does nothing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
		getBaseContext().getResources().updateConfiguration(newConfig,
				getBaseContext().getResources().getDisplayMetrics());
		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();
		Locale current = getResources().getConfiguration().locale;
		String sequenc = current.getLanguage();

		if (!sequenc.equalsIgnoreCase(sequence)) {
			setContentView(R.layout.login_screen);
			initiliazeView();
			setLanguage();
			callWebServiceData();
		}

	}

	/**
	 * sequence is updated before the request, so a repeated call for the same language does not
	 * rebuild again. The reply arrives as GET_LOCALE.
	 */
	private void callWebServiceData() {
		Locale current = getResources().getConfiguration().locale;
		sequence = current.getLanguage();
		WebManager.getInstance().getSequenceByLocale(this, sequence, GET_LOCALE, false);

	}

	/**
	 * The keys must match those written in onSaveInstanceState. This runs after onCreate, so these
	 * values replace anything onCreate set.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		languageId = savedInstanceState.getInt("language_id");
		securityQuestionId = savedInstanceState.getInt("securityQuestionId");
		tableFilled = savedInstanceState.getBoolean("tablefilled");
	}
	
	/**
	 * Does nothing until stored languages exist. The saved app locale picks position 0 for en and
	 * 1 for ru. A language picked explicitly then overrides that using id - 1, treating ids as
	 * 1-based positions, so id 3 gives position 2.
	 */
	private void setLanguage() {
		List<SupportLanguage> supportLanguages = DataAccessLayer.getInstance().getSupportLanguages();
		if (supportLanguages != null && supportLanguages.size() > 0) {
			LanguageAdapter languageAdapter = new LanguageAdapter(this, R.layout.nested_language_spinner_view, supportLanguages);
			languageSpinner.setPrompt(getString(R.string.select_language));
			languageSpinner.setAdapter(languageAdapter);

			final SessionManager sm = new SessionManager(this);
			String app_LOCALE = sm.getAPP_LOCALE();
			if(app_LOCALE.equalsIgnoreCase("en")){
				languageSpinner.setSelection(0, false);
			} else if(app_LOCALE.equalsIgnoreCase("ru")){
				languageSpinner.setSelection(1, false);
			}
			
			
			if (language != null) {
				languageSpinner.setSelection(language.getId() - 1);
			}

			// attach the listener after layout so the initial selection does not fire it
			languageSpinner.post(new Runnable() {
				public void run() {
					languageSpinner.setOnItemSelectedListener(LoginActivity.this);
				}
			});

		}
	}

	/**
	 * Must run after every setContentView, since a rebuilt layout has new views. The password
	 * field submits on the R.id.login action or IME_NULL, which comes from a hardware Enter key.
	 */
	private void initiliazeView() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		email = (EditText) findViewById(R.id.user_email_box);
		password = (EditText) findViewById(R.id.passwrd_box);
		languageSpinner = (Spinner) findViewById(R.id.spinner1);
		((Button) findViewById(R.id.login_button)).setOnClickListener(this);
		((TextView) findViewById(R.id.sign_up)).setOnClickListener(this);
		((TextView) findViewById(R.id.forget_password)).setOnClickListener(this);

		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == R.id.login || actionId == EditorInfo.IME_NULL) {
					attemptLogin();
					handled = true;
				}
				return handled;
			}
		});

	}

	/**
	 * "language" and "securityQuestionId" are read back in onCreate on recreation, and all four
	 * keys in onRestoreInstanceState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("language", language);
		outState.putInt("language_id", languageId);
		outState.putInt("securityQuestionId", securityQuestionId);
		outState.putBoolean("tablefilled", tableFilled);
	}

	/**
	 * Serves both spinners, told apart by view id. A language choice follows the same locale
	 * mapping as handleScreenRotation and ends in onConfigurationChanged.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View arg1, int position, long arg3) {

		if (parent.getId() == R.id.spinner1) {

			language = (SupportLanguage) parent.getItemAtPosition(position);

			Locale locale = new Locale("en");
			if (language.getLocale().equalsIgnoreCase("ru")) {
				locale = new Locale("ru");
				final SessionManager sm = new SessionManager(this);
				sm.setAPP_LOCALE("ru");
			}
			if (language.getLocale().equalsIgnoreCase("fr")) {
				locale = new Locale("fr");
				final SessionManager sm = new SessionManager(this);
				sm.setAPP_LOCALE("fr");
			}
			if(language.getLocale().equalsIgnoreCase("en")){
				locale = new Locale("en");
				final SessionManager sm = new SessionManager(this);
				sm.setAPP_LOCALE("en");
			}

			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			onConfigurationChanged(config);

		} else if (position != 0 && parent.getId() == R.id.securityQuestions) {

			MobileSecurityQuestion mobileSecurityQuestion = (MobileSecurityQuestion) parent.getItemAtPosition(position);
			securityQuestionId = mobileSecurityQuestion.getSecurityQuestionId();

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

}
