/*
 * Shows and persists user settings: three checkboxes and a distance field stored through
 * SessionManager, an app-language spinner, and an update button that reloads server data.
 * initalizeView sets each checkbox from its stored value before attaching the listener. Picking a
 * language sets the default Locale, saves it and calls onConfigurationChanged directly, which
 * re-inflates the layout, reruns initalizeView and checkData, and stores the new language's
 * sequence; the parent tab activity then relabels its tabs. The update button is enabled only with
 * network; it clears tables and requests the locale's sequence, whose reply arrives in
 * processResponse as GET_LOCALE.
 */
package com.pribenor.changoapp.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.Preference;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.activity.CommonBaseActivity;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.SupportLanguage;
import com.pribenor.changoapp.search.LoadSearchData;
import com.pribenor.changoapp.ui.AppHeader;
import com.pribenor.changoapp.ui.NothingSelectedSpinnerAdapter;
import com.pribenor.changoapp.ui.UtilForGradientBackground;
import com.pribenor.changoapp.util.Utils;
import com.pribenor.changoapp.web.WebManager;

import java.util.List;
import java.util.Locale;

public class SettingsActivity extends CommonBaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
		AdapterView.OnItemSelectedListener, Preference.OnPreferenceChangeListener {

	private SupportLanguage language;
	/**
	 * Incremented for each non-placeholder spinner selection and reset to 0 after every relayout
	 * in onConfigurationChanged.
	 */
	private int check;
	/**
	 * Request id for the sequence-by-locale call; processResponse expects an Integer reply for it.
	 */
	private static final int GET_LOCALE = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.init(R.layout.setting_page, savedInstanceState, R.id.rootContainer, true);

		initalizeView();

		hideKeyboard();

	}


	private void appHeaderBackButtonClick() {

		// Re-syncs the checkboxes from SessionManager, saves the distance text and returns to the
		// previous tab; the parent activity must be a ChangoMainTabActivtiy.
		getAppHeaderBackButton().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getAppHeaderBackButton().getWindowToken(), 0);

				SessionManager sm = new SessionManager(SettingsActivity.this);
				CheckBox useOnline = (CheckBox) findViewById(R.id.useOnline);
				useOnline.setChecked(sm.getOnlineMapOption());
				useOnline.setOnCheckedChangeListener(SettingsActivity.this);

				CheckBox contplayDesc = (CheckBox) findViewById(R.id.contplayDesc);
				contplayDesc.setChecked(sm.getContPlayDesc());
				contplayDesc.setOnCheckedChangeListener(SettingsActivity.this);

				CheckBox autostartPioDesc = (CheckBox) findViewById(R.id.autostartPioDesc);
				autostartPioDesc.setChecked(sm.getautoPoiDesc());
				autostartPioDesc.setOnCheckedChangeListener(SettingsActivity.this);

				Button updateBtn = (Button) findViewById(R.id.updateBtn);
				// Inside this anonymous listener, this refers to the listener itself, not the
				// activity.
				updateBtn.setOnClickListener(this);

				EditText distanceToPio = (EditText) findViewById(R.id.distanceToPio);
				SessionManager manager = new SessionManager(SettingsActivity.this);
				manager.setdistAutoPoiDesc(distanceToPio.getText().toString());

				((ChangoMainTabActivtiy) getParent()).callBackToPreviousTab();

			}

		});
		// The button is hidden right after wiring, so this listener runs only if something shows
		// it again.
		getAppHeaderBackButton().setVisibility(View.GONE);

	}

	private void initalizeView() {

		appHeaderBackButtonClick();
		getAppHeader().setVisibility(View.VISIBLE);

		UtilForGradientBackground.gradientBgCreatorFromHex(findViewById(R.id.yourBalance), "2E64FE", "819FF7");

		SessionManager sm = new SessionManager(this);
		// setChecked comes before the listener is attached, so on the first call loading the
		// stored value does not fire onCheckedChanged.
		CheckBox useOnline = (CheckBox) findViewById(R.id.useOnline);
		useOnline.setChecked(sm.getOnlineMapOption());
		useOnline.setOnCheckedChangeListener(this);

		CheckBox contplayDesc = (CheckBox) findViewById(R.id.contplayDesc);
		contplayDesc.setChecked(sm.getContPlayDesc());
		contplayDesc.setOnCheckedChangeListener(this);

		CheckBox autostartPioDesc = (CheckBox) findViewById(R.id.autostartPioDesc);
		autostartPioDesc.setChecked(sm.getautoPoiDesc());
		autostartPioDesc.setOnCheckedChangeListener(this);

		Button updateBtn = (Button) findViewById(R.id.updateBtn);
		updateBtn.setOnClickListener(this);

		final EditText distanceToPio = (EditText) findViewById(R.id.distanceToPio);
		distanceToPio.setText(sm.getdistAutoPoiDesc());

		// Saves on both gaining and losing focus, so the stored distance follows whatever text the
		// field holds whenever focus moves.
		distanceToPio.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				SessionManager manager = new SessionManager(SettingsActivity.this);
				manager.setdistAutoPoiDesc(distanceToPio.getText().toString());

			}

		});
	}

	private void disableButton(View v) {

		// setFillAfter keeps the view at half opacity after the animation ends; setEnabled is what
		// actually blocks clicks.
		AlphaAnimation alphaDown = new AlphaAnimation(1, 0.5f);
		alphaDown.setFillAfter(true);
		v.startAnimation(alphaDown);
		v.setEnabled(false);
	}

	private void enableButton(View v) {

		AlphaAnimation alphaUp = new AlphaAnimation(0.5f, 1);
		alphaUp.setFillAfter(true);
		v.startAnimation(alphaUp);
		v.setEnabled(true);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		switch (buttonView.getId()) {

		case R.id.useOnline:

			SessionManager sm = new SessionManager(this);
			sm.setOnlineMapOption(isChecked);

			break;

		case R.id.contplayDesc:

			SessionManager session = new SessionManager(this);
			session.setContPlayDesc(isChecked);

			break;

		case R.id.autostartPioDesc:

			// The setting is stored only while GPS is on; otherwise the GPS prompt is shown and
			// the checkbox is reset to the stored value, and setChecked calls this listener again
			// whenever that changes the state.
			if (Utils.isGpsEnable(this)) {

				SessionManager s = new SessionManager(this);
				s.setautoPoiDesc(isChecked);
			} else {
				Utils.enableGPS(this);
				CheckBox autostartPioDesc = (CheckBox) findViewById(R.id.autostartPioDesc);
				SessionManager s = new SessionManager(this);
				autostartPioDesc.setChecked(s.getautoPoiDesc());

			}
			// Service registration follows the stored value, not isChecked, so a refused tick
			// leaves the service as it was; turning it on also resets the last visited POI id to
			// 0.
			SessionManager s = new SessionManager(this);
			if (s.getautoPoiDesc()) {
				
				s.setLAST_VISITED_POI_ID(0);
				registerService();
			} else {
				unRegisterService();

			}
			break;

		default:
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Views are rebuilt on resume to pick up values changed elsewhere; the update button is
		// dimmed and disabled without network.
		initalizeView();
		if (Utils.isNetworkAvailable(this)) {
			enableButton((Button) findViewById(R.id.updateBtn));

		} else
			disableButton((Button) findViewById(R.id.updateBtn));

		checkData();

	}

	/**
	 * Position 0 of the wrapped adapter is the "nothing selected" row; the language of the current
	 * locale is selected by its place in the list (ids go on counting after an update refills it).
	 */
	private void checkData() {
		final Spinner languageSpinner = (Spinner) findViewById(R.id.languageSpinner);
		List<SupportLanguage> supportLanguages = DataAccessLayer.getInstance().getSupportLanguages();
		if (supportLanguages != null && supportLanguages.size() > 0) {
			ArrayAdapter<SupportLanguage> languageAdapter = new ArrayAdapter<SupportLanguage>(this,
					R.layout.contact_spinner_language_row_nothing_selected, supportLanguages);
			languageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			languageSpinner.setPrompt(getString(R.string.select_language));
			languageSpinner.setAdapter(new NothingSelectedSpinnerAdapter(languageAdapter,
					R.layout.contact_spinner_language_row_nothing_selected, this));

			Locale current = getResources().getConfiguration().locale;
			String languageCode = current.getLanguage();

			// There is no break, so if several languages share the code the last one wins; with
			// languages [en, es] and locale "es", i is 1 and spinner position 2 is selected.
			for (int i = 0; i < supportLanguages.size(); i++) {
				if (supportLanguages.get(i).getAbbreviation().equals(languageCode))
					languageSpinner.setSelection(i + 1);
			}

			// Attach the listener only after the initial selection has been applied
			languageSpinner.post(new Runnable() {
				@Override
				public void run() {
					languageSpinner.setOnItemSelectedListener(SettingsActivity.this);
				}
			});

		}
	}

	private void callWebServiceData() {
		
		Locale current = getResources().getConfiguration().locale;
		String languageCode = current.getLanguage();

		// Requires the current language to exist in the local supported-languages table; its
		// sequence is stored as a string.
		SupportLanguage supportLanguageById = DataAccessLayer.getInstance().getLanguageByabbreviation(languageCode);
		SessionManager sessionManager = new SessionManager(this);
		sessionManager.setLANGUAGE_SEQUENCE("" + supportLanguageById.getSequence());		
	}

	@Override
	public <T> void processResponse(T response, int reqId) {

		if (response == null)
			return;

		if (reqId == GET_LOCALE) {
			// Reply to getTables' request; the Integer sequence is stored as a string under the
			// same session key that callWebServiceData writes.
			String userResponse = ((Integer) response).toString();
			
			SessionManager manger = new SessionManager(this);
			manger.setLANGUAGE_SEQUENCE("" + userResponse);

		} 
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The language last picked in the spinner survives recreation under the key "language".
		outState.putSerializable("language", this.language);
	}
	
	private void getTables() {

		Locale current = getResources().getConfiguration().locale;
		String languageCode = current.getLanguage();

		// The reply comes back through processResponse with GET_LOCALE, while search data is
		// reloaded at the same time.
		WebManager.getInstance().getSequenceByLocale(this, languageCode, GET_LOCALE, false);

		LoadSearchData.getInstance(this).getSearchInfo(true);
		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		this.language = (SupportLanguage) savedInstanceState.getSerializable("language");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.updateBtn:

			// Tables are fetched again only when clearTable, inherited from the base activity,
			// returns true.
			if (clearTable()) {
				getTables();
			}
			break;

		}
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// newConfig, which from the spinner carries only a locale, is applied to the base
		// resources before re-inflating, so the new layout loads strings for the new language.
		getBaseContext().getResources().updateConfiguration(newConfig, getBaseContext().getResources().getDisplayMetrics());

		getWindow().getDecorView().findViewById(android.R.id.content).invalidate();

		// Replacing the content view drops the old views and their listeners, so the header,
		// checkboxes, button and spinner are all rebuilt and rewired below.
		setContentView(R.layout.setting_page);
		setAppHeader(new AppHeader(this, (LinearLayout) findViewById(R.id.rootContainer)));
		initalizeView();
		if (Utils.isNetworkAvailable(this)) {
			enableButton((Button) findViewById(R.id.updateBtn));

		} else
			disableButton((Button) findViewById(R.id.updateBtn));
		checkData();
		callWebServiceData();
		check = 0;
		
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		
		// Returning false tells the preference framework not to store the new value.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		
		// Position 0 is the placeholder row from NothingSelectedSpinnerAdapter and is ignored.
		if (position != 0) {
			check++;
			if (parent.getId() == R.id.languageSpinner) {

				language = (SupportLanguage) parent.getItemAtPosition(position);
				
				// After saving the locale, onConfigurationChanged is called directly with a
				// Configuration holding only this locale; checkData then re-selects the row
				// matching the updated configuration's language.
				Locale.setDefault(new Locale(language.getLocale()));

				SessionManager manager = new SessionManager(this);
				manager.setAPP_LOCALE(language.getLocale());

				Configuration config = new Configuration();
				config.locale = new Locale(language.getLocale());
				onConfigurationChanged(config);

				((ChangoMainTabActivtiy) getParent()).refreshTabViewLabels();

			}
		}

	}

}
