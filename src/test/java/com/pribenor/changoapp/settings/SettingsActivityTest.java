package com.pribenor.changoapp.settings;

import static com.pribenor.changoapp.AppTestSupport.alertMessage;
import static com.pribenor.changoapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribenor.changoapp.AppTestSupport;
import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.LocationService;
import com.pribenor.changoapp.MyBroadCastReceiver;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.Categories;
import com.pribenor.changoapp.search.LoadSearchData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private ChangoMainTabActivtiy tabs;
	private ActivityController<SettingsActivity> controller;
	private SettingsActivity settings;

	/** The lookups as the login left them, then the Settings tab of the main tab screen. */
	@Before
	public void openSettingsTab() throws Exception {
		AppTestSupport.startServer();
		LoadSearchData.getInstance(app).getSearchInfo(false);
		waitUntil(() -> DataAccessLayer.getInstance().getUserRouteDescriptionLimits() != null);
		tabs = Robolectric.buildActivity(ChangoMainTabActivtiy.class, new Intent(app, ChangoMainTabActivtiy.class).putExtra("userId", 1))
				.setup().get();
		controller = Robolectric.buildActivity(SettingsActivity.class);
		Shadows.shadowOf(controller.get()).setParent(tabs);
		settings = controller.setup().get();
	}

	@After
	public void closeDatabase() {
		AppTestSupport.closeDatabase();
	}

	private void click(int id) {
		settings.findViewById(id).performClick();
	}

	private boolean receiverEnabled() {
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, MyBroadCastReceiver.class))
				== PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	}

	private static List<String> texts(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), into);
		}
		return into;
	}

	@Test
	public void optionsAreStoredAndAutoStartRunsTheLocationService() {
		SessionManager session = new SessionManager(settings);
		click(R.id.useOnline);
		click(R.id.contplayDesc);
		EditText distance = (EditText) settings.findViewById(R.id.distanceToPio);
		distance.requestFocus();
		distance.setText("25");
		settings.findViewById(R.id.useOnline).requestFocus();
		assertFalse(session.getOnlineMapOption());
		assertTrue(session.getContPlayDesc());
		assertEquals("25", session.getdistAutoPoiDesc());

		LocationManager locations = (LocationManager) settings.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(R.id.autostartPioDesc);
		assertEquals(settings.getString(R.string.enable_gps), alertMessage());
		assertFalse(((CheckBox) settings.findViewById(R.id.autostartPioDesc)).isChecked());
		assertFalse(session.getautoPoiDesc());

		Shadows.shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		click(R.id.autostartPioDesc);
		assertTrue(session.getautoPoiDesc());
		assertEquals(LocationService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(receiverEnabled());

		click(R.id.autostartPioDesc);
		assertFalse(session.getautoPoiDesc());
		assertEquals(LocationService.class.getName(), Shadows.shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(receiverEnabled());
	}

	@Test
	public void languageChangesScreenHeaderTabsAndSequence() throws Exception {
		Spinner languages = (Spinner) settings.findViewById(R.id.languageSpinner);
		waitUntil(() -> languages.getOnItemSelectedListener() != null);
		languages.setSelection(2);
		waitUntil(() -> "ru".equals(new SessionManager(settings).getAPP_LOCALE()));

		String update = settings.getString(R.string.update_data);
		assertTrue(update, update.matches(".*[А-я].*"));
		assertEquals(update, ((Button) settings.findViewById(R.id.updateBtn)).getText().toString());
		assertEquals(settings.getString(R.string.search_map_hint), ((TextView) settings.findViewById(R.id.mapSearch)).getHint().toString());
		assertEquals("2", new SessionManager(settings).getLANGUAGE_SEQUENCE());
		assertEquals("ru", new SessionManager(settings).getLANGUAGE_ABBREVIATION());
		assertTrue(texts(tabs.getTabHost(), new ArrayList<String>()).contains(settings.getString(R.string.settings_label)));
	}

	@Test
	public void updateRefillsTheLookupsOnlineOnly() throws Exception {
		DataAccessLayer data = DataAccessLayer.getInstance();
		Categories stale = new Categories();
		stale.setDesciption("Stale");
		data.saveCategories(stale);
		assertEquals(5, data.getCategories().size());

		click(R.id.updateBtn);
		waitUntil(() -> data.getCategories().size() == 4);
		assertEquals(3, data.getSupportLanguages().size());
		assertEquals(4, data.getCountries().size());
		assertEquals(5, data.getLanguages().size());

		ConnectivityManager connectivity = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		controller.pause().resume();
		assertFalse(settings.findViewById(R.id.updateBtn).isEnabled());
	}
}
