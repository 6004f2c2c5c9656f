/*
 * Robolectric tests of the screens for routes the user recorded: the route list and its action
 * dialog, the POI list, a POI's descriptions and the editors for a description's photo, video,
 * voice note and text. Setup starts the local test server, waits for the lookups and the user's
 * limits to load, feeds the microphone shadow a 440 Hz tone counted in `given`, records every
 * media player made and signs a user in. Helpers build routes and descriptions straight through
 * DataAccessLayer and read them back through it. They replay the intents a screen starts and hand
 * results back through a pause, deliver and resume cycle. Recordings are decoded again with an MP3
 * decoder and checked against the samples the microphone gave.
 */
package com.pribenor.changoapp.route;

import static com.pribenor.changoapp.AppTestSupport.alertMessage;
import static com.pribenor.changoapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribenor.changoapp.AppTestSupport;
import com.pribenor.changoapp.ChangoMainTabActivtiy;
import com.pribenor.changoapp.MediaStoreProvider;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.cropimage.CropImage;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.entity.UserRouteDescriptionLimits;
import com.pribenor.changoapp.mobileentity.MobilePoi;
import com.pribenor.changoapp.mobileentity.MobilePoiDescription;
import com.pribenor.changoapp.mobileentity.MobileRoute;
import com.pribenor.changoapp.search.LoadSearchData;
import com.pribenor.changoapp.util.RecMicToMp3;
import com.pribenor.changoapp.util.Utils;

import de.sciss.jump3r.lowlevel.LameDecoder;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Recorded routes: their list, their POIs, the POIs' descriptions and the media of those. */
@RunWith(RobolectricTestRunner.class)
public class RecordedRoutesTest {

	/**
	 * The same application and DataAccessLayer singleton the screens use, so what a test stores is
	 * what the screens read.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final DataAccessLayer data = DataAccessLayer.getInstance();
	/** Samples the microphone gave since it was last asked: a 440 Hz tone. */
	private final AtomicInteger given = new AtomicInteger();
	/** The media players the screens made, in order. */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	/** The lookups and the session as the login leaves them. */
	@Before
	public void login() throws Exception {
		// The search lookups and the user's description limits load asynchronously, so setup waits
		// until the limits are stored.
		AppTestSupport.startServer();
		LoadSearchData.getInstance(app).getSearchInfo(false);
		waitUntil(() -> data.getUserRouteDescriptionLimits() != null);
		// Every sample requested is 8000 * sin(2π * 440 * k / 8000) for the running count k, a
		// tone of 440 periods per 8000 samples; for example k = 1 gives about 2710. The source
		// always fills the whole request and returns its size.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++)
					samples[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * given.getAndIncrement() / 8000));
				return size;
			}
		});
		// Players are appended in creation order, which tests use to find the latest one and to
		// check that the older ones were released.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		SessionManager session = new SessionManager(app);
		// User id 1 matches the userId that recorded() gives every route.
		session.setUserId(1);
		session.setUserEmail("anna@example.com");
	}

	@After
	public void closeDatabase() {
		AppTestSupport.closeDatabase();
	}

	/** A route as the Record tab stores it, named on its details page, with named POIs. */
	private MobileRoute recorded(String name, String... pois) {
		// recRoute is the type the recorded routes list shows; the description and image values
		// are the placeholders a newly recorded route holds.
		MobileRoute route = new MobileRoute();
		route.setType("recRoute");
		route.setRouteName(name);
		route.setDescription("no_description");
		route.setImageUrl("routeno_image.png");
		route.setUserId(1);
		// createNewRoute returns the new id, which each POI is tied to; the POIs are saved in
		// argument order.
		int routeId = data.createNewRoute(route);
		for (String poiName : pois) {
			MobilePoi poi = new MobilePoi();
			poi.setRouteId(routeId);
			poi.setPoiName(poiName);
			data.savePoi(poi);
		}
		// Read back from the database so the caller gets the stored id and fields.
		return data.getRoute(routeId);
	}

	/** A description of that POI as the description page leaves it. */
	private MobilePoiDescription description(MobilePoi poi, String name, String image) {
		// Text, audio and video start empty, so each editor test begins with nothing but a name
		// and an optional picture.
		MobilePoiDescription description = new MobilePoiDescription();
		description.setPoiId(poi.getPoiId());
		description.setDescription(name);
		description.setText("");
		description.setImageUrl(image);
		description.setAudioUrl("");
		description.setVideoUrl("");
		// savePoiDetails returns the new id, and the description is read back through it.
		return data.getPoiDescriptionById(data.savePoiDetails(description));
	}

	private static Intent nextStarted() {
		// The application's shadow sees the activities started from any context here, including
		// those started by the tab through its dialog.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static void tap(AbsListView list, int row) {
		// The row view, position and id are all taken from the row, and the looper is idled so the
		// dialog the click opens is showing.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		ShadowLooper.idleMainLooper();
	}

	private static void press(int button) {
		// Presses a button inside the custom dialog shown last, such as a route or POI action
		// dialog.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void yes() {
		// Confirms the last AlertDialog, such as a delete warning or a record-again question.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static String rowText(AbsListView list, int row, int id) {
		// Builds a fresh row through the adapter, so it reflects what the adapter reads now, not a
		// row already on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	private static File root(String name) {
		return new File(Utils.getAppRootFolder(), name);
	}

	/** A square picture of that width. */
	private static File picture(File file, int width) throws Exception {
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at quality 90 of a width by width bitmap; tests later identify each picture by
			// its width (20, 30 or 40).
			Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** The file as the gallery or the camera hands it on: a MediaStore row. */
	private Uri mediaStore(File file) {
		ContentValues values = new ContentValues();
		// The DATA column holds the file's path, which is what the screens read back from a picked
		// content URI; the tests that call this register MediaStoreProvider first.
		values.put(MediaStore.MediaColumns.DATA, file.getPath());
		return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	/** The width of the picture the view shows, 0 for none. */
	private static int shown(ImageView view) {
		// Any drawable that is not a bitmap, or no drawable, counts as 0.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
	}

	private static String names(MobilePoi poi) {
		List<String> names = new ArrayList<String>();
		// The names come out in the order getAllPoiDescription returns them, which the drag and
		// delete tests check.
		for (MobilePoiDescription description : DataAccessLayer.getInstance().getAllPoiDescription(poi.getPoiId()))
			names.add(description.getDescription());
		return names.toString();
	}

	private static void touch(View view, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Every event of a gesture is stamped with the current time, so no gesture threshold based
		// on time comes into play.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
	}

	/** Crops the picture as it is, on the crop screen that screen started, and hands the result back. */
	private static void crop(ActivityController<?> screen) {
		// Takes the crop request the screen started for a result and runs the crop screen on that
		// intent.
		ShadowActivity.IntentForResult crop = shadowOf(screen.get()).getNextStartedActivityForResult();
		CropImage cropImage = start(CropImage.class, crop.intent);
		cropImage.findViewById(R.id.crop_save).performClick();
		// The crop screen's own result code and intent are handed back to the screen that asked
		// for them.
		result(screen, crop, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
	}

	/** The result of a screen that screen started, handed back as the screen comes to the front again. */
	private static void result(ActivityController<?> screen, ShadowActivity.IntentForResult started, int code, Intent data) {
		// Pausing before the result and resuming after it matches the order in which Android
		// delivers onActivityResult before onResume.
		screen.pause();
		shadowOf(screen.get()).receiveResult(started.intent, code, data);
		screen.resume();
	}

	/** Waits until the microphone gave a second, stops and waits until the recorder closed its file; the samples given. */
	private int stopAfterASecond(Activity screen) throws Exception {
		// More than 8000 samples is more than one second of the tone.
		waitUntil(() -> given.get() > 8000);
		screen.findViewById(R.id.stop_button).performClick();
		// Waiting for the recorder threads to end means the file is complete before it is decoded.
		recorderEnds();
		// Reset to 0 so the next take counts from zero; the value returned is the number of
		// samples this take was given.
		return given.getAndSet(0);
	}

	/**
	 * Once the microphone gave a second, recreates the screen (a rotation) while it records; checks
	 * that the recording ended with the old screen and its file holds the take. Returns the new screen.
	 */
	private <T extends Activity> T recreatedWhileRecording(ActivityController<T> screen, File take) throws Exception {
		// Recreation happens only after a full second has been recorded, so the take is long
		// enough to check.
		waitUntil(() -> given.get() > 8000);
		T recreated = screen.recreate().get();
		// The count is read only after the old screen's recorder has ended, so it includes every
		// sample that recorder took.
		recorderEnds();
		assertMp3(take, given.getAndSet(0));
		return recreated;
	}

	private static void recorderEnds() throws InterruptedException {
		// Recorder threads are recognised by class names that start with RecMicToMp3's name; the
		// wait ends when none is alive.
		waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(RecMicToMp3.class.getName())));
	}

	/** Checks that the file is an MP3 of that many samples of the microphone's tone. */
	private static void assertMp3(File mp3, int samples) {
		LameDecoder decoder = new LameDecoder(mp3.getPath());
		// One frame holds 576 16-bit little-endian samples.
		ByteBuffer frame = ByteBuffer.allocate(2 * 576).order(ByteOrder.LITTLE_ENDIAN);
		int decoded = 0, crossings = 0, n;
		boolean negative = false;
		do {
			// Every byte is 0x80, so an unwritten slot reads as 0x8080 (-32640), which the tone of
			// amplitude 8000 never reaches and so marks the end of the decoded data.
			Arrays.fill(frame.array(), (byte) 0x80); // a sample the tone never reaches
			decoder.decode(frame, true);
			// Samples are counted until the first unwritten slot, and the loop goes on only while
			// a whole frame was filled.
			for (n = 0; n < 576 && frame.getShort(2 * n) != (short) 0x8080; n++, decoded++) {
				short sample = frame.getShort(2 * n);
				// Only samples past the first 2304 and within the take are counted; a crossing is
				// a sign change of a sample stronger than 2000, which keeps noise near zero from
				// counting.
				if (decoded > 2304 && decoded < samples && Math.abs(sample) > 2000 && (sample < 0) != negative) {
					crossings++;
					negative = !negative;
				}
			}
		} while (n == 576);
		decoder.close();
		// all it was given, and the codec's delay and last frame
		assertTrue(decoded >= samples && decoded < samples + 5 * 576);
		// two a period, past the codec's delay
		assertEquals((samples - 2304) * 2 * 440 / 8000.0, crossings, 2);
	}

	private static <T extends Activity> ActivityController<T> setup(Class<T> screen, Intent intent) {
		// Returns the controller, for tests that need to recreate the screen or hand it a result.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Returns the activity itself, for screens the test never needs to recreate.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	@Test
	public void recordedRoutesAreListedAndTheirDialogEditsNavigatesShowsDetailsAddsToNavigationAndDeletes() throws Exception {
		// Two recorded routes, and a third one turned into a downloaded route, which the recorded
		// list must leave out.
		MobileRoute walk = recorded("Westminster walk", "Big Ben"), ride = recorded("River ride", "Tower");
		MobileRoute downloaded = recorded("Downloaded");
		downloaded.setType("myRoute");
		data.updateRoute(downloaded);
		// Only the walk gets a picture, 40 pixels wide, so its row icon can be told apart.
		walk.setImageUrl(picture(root("walk.jpg"), 40).getName());
		data.updateRoute(walk);
		ChangoMainTabActivtiy tabs = Robolectric.buildActivity(ChangoMainTabActivtiy.class).setup().get();
		ActivityController<RecordedRoutesUpperTabActivity> controller = Robolectric.buildActivity(RecordedRoutesUpperTabActivity.class);
		// The tab activity is set as parent before setup, as the tab host does.
		shadowOf(controller.get()).setParent(tabs);
		// the tab recreated (a rotation): its restored list still hears the dialog's events
		ListView list = AppTestSupport.recreated(controller.setup()).get().findViewById(R.id.listOfRoutes);
		assertEquals(2, list.getCount());
		assertEquals("Westminster walk", rowText(list, 0, R.id.loc_name));
		// the walk's row shown again for the ride, which has no picture, keeps none of the walk's
		View row = list.getAdapter().getView(0, null, list);
		ImageView icon = row.findViewById(R.id.imageView1);
		waitUntil(() -> shown(icon) == 40);
		// The walk's row is reused for the ride; once the looper has run its picture must be gone
		// and no picture left in its place.
		list.getAdapter().getView(1, row, list);
		ShadowLooper.idleMainLooper();
		assertNull(icon.getDrawable());

		String[] screens = { ListOfPOIActivity.class.getName(), NavigatePageActivity.class.getName(), OfflineRouteDetailsActivity.class.getName() };
		int[] buttons = { R.id.edit_route_button, R.id.navigate_route_button, R.id.routeDetails_button };
		for (int i = 0; i < 3; i++) {
			// Each round reopens the ride's dialog; a route not yet in navigation hides the
			// remove-from-navigation button.
			tap(list, 1);
			assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.remove_route_FromNavigation_button).getVisibility());
			press(buttons[i]);
			Intent started = nextStarted();
			// Edit, navigate and details each start their screen with the ride's id as "routeId".
			assertEquals(screens[i], started.getComponent().getClassName());
			assertEquals(ride.getRouteId(), started.getIntExtra("routeId", 0));
		}

		tap(list, 1);
		press(R.id.add_route_ToNavigation_button);
		// Adding to navigation changes the type to navigationRoute and keeps recRoute in the
		// route's from field, so the ride leaves this list: only the walk remains.
		assertEquals("navigationRoute", data.getRoute(ride.getRouteId()).getType());
		assertEquals("recRoute", data.getRoute(ride.getRouteId()).getFrom());
		assertEquals(1, list.getCount());

		tap(list, 0);
		// Delete asks first; after confirming, the walk and all of its POIs are gone from the
		// database and the list is empty.
		press(R.id.delete_route_button);
		assertEquals(app.getString(R.string.route_delete_warning), alertMessage());
		yes();
		assertEquals(0, list.getCount());
		assertNull(data.getRoute(walk.getRouteId()));
		assertTrue(data.getPois(walk.getRouteId()).isEmpty());
	}

	@Test
	public void poisAreListedWithTheirFirstDescriptionsImageRenamedDeletedAndTheRouteIsEdited() throws Exception {
		MobileRoute route = recorded("Westminster walk", "Big Ben", "Abbey", "Eye");
		List<MobilePoi> pois = data.getPois(route.getRouteId());
		// Clock comes first with a 20-pixel picture and Tower second with a 40-pixel one.
		description(pois.get(0), "Clock", picture(root("clock.jpg"), 20).getName());
		// the second description dragged to the top on the POI's page
		MobilePoiDescription tower = description(pois.get(0), "Tower", picture(root("tower.jpg"), 40).getName());
		// Tower's local index 0 puts it first, so the POI row must show its 40-pixel picture, not
		// Clock's.
		tower.setLocalIndex(0);
		data.updatePoiDetails(tower);
		ListOfPOIActivity screen = start(ListOfPOIActivity.class, new Intent(app, ListOfPOIActivity.class).putExtra("routeId", route.getRouteId()));
		ListView list = screen.findViewById(R.id.listOfPOI);
		assertEquals("Westminster walk", ((TextView) screen.findViewById(R.id.route_name)).getText().toString());
		assertEquals("Big Ben", rowText(list, 0, R.id.desciption_name));
		assertEquals("Eye", rowText(list, 2, R.id.desciption_name));
		ImageView image = list.getAdapter().getView(0, null, list).findViewById(R.id.poi_image_view);
		waitUntil(() -> shown(image) == 40);

		tap(list, 1);
		// The edit action starts the POI page for the second POI; saving its new name finishes
		// that page and stores the name.
		press(R.id.edit_route_button);
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(pois.get(1).getPoiId(), edit.getIntExtra("poiId", 0));
		EditPOIPageActivity poiPage = start(EditPOIPageActivity.class, edit);
		((EditText) poiPage.findViewById(R.id.poi_name)).setText("Westminster Abbey");
		poiPage.getAppHeader().getSaveBtnView().performClick();
		assertTrue(poiPage.isFinishing());
		assertEquals("Westminster Abbey", data.getPoi(pois.get(1).getPoiId()).getPoiName());

		tap(list, 2);
		// Deleting the third POI asks first, then removes it from the database and from the list.
		press(R.id.delete_route_button);
		assertEquals(screen.getString(R.string.delete_allpoi_info), alertMessage());
		yes();
		assertNull(data.getPoi(pois.get(2).getPoiId()));
		assertEquals(2, list.getCount());

		// saved with United Kingdom, London, Bus, Nature and German, it reopens with them and keeps them
		MobileRoute saved = data.getRoute(route.getRouteId());
		// Country, city, type, category and language are set by their ids, along with a 40-pixel
		// route picture.
		saved.setCountryId(4);
		saved.setCityId(1);
		saved.setTypeId(5);
		saved.setCategoryId(4);
		saved.setLanguageId(5);
		saved.setImageUrl(picture(root("abbey.jpg"), 40).getName());
		data.updateRoute(saved);
		// The details page is started for a result with the route's id.
		screen.findViewById(R.id.edit_routeDetails_button).performClick();
		ShadowActivity.IntentForResult details = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(EditRouteDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
		assertEquals(route.getRouteId(), details.intent.getIntExtra("routeId", 0));
		// recreated (a rotation): the route's stored picture is shown again
		EditRouteDetailsActivity detailsPage = setup(EditRouteDetailsActivity.class, details.intent).recreate().get();
		waitUntil(() -> shown(detailsPage.findViewById(R.id.add_photo_button)) == 40);
		ShadowLooper.idleMainLooper();
		List<String> shown = new ArrayList<String>();
		for (int spinner : new int[] { R.id.mapCountry, R.id.mapCity, R.id.mapType, R.id.mapCategory, R.id.mapLanguage })
			shown.add(String.valueOf(((Spinner) detailsPage.findViewById(spinner)).getSelectedItem()));
		assertEquals("[United Kingdom, London, Bus, Nature, German]", shown.toString());
		((EditText) detailsPage.findViewById(R.id.route_name)).setText("Abbey walk");
		((EditText) detailsPage.findViewById(R.id.price_box)).setText("."); // no number: the price stays
		// Saving stores the new name and keeps the ids; the price stays 0 because "." is not a
		// number.
		detailsPage.getAppHeader().getSaveBtnView().performClick();
		waitUntil(() -> detailsPage.isFinishing());
		saved = data.getRoute(route.getRouteId());
		assertEquals("Abbey walk", saved.getRouteName());
		assertEquals(0, saved.getPriceToBuy(), 0);
		assertEquals("[4, 1, 5, 4, 5]", Arrays.toString(new int[] { saved.getCountryId(), saved.getCityId(), saved.getTypeId(), saved.getCategoryId(), saved.getLanguageId() }));
		// Handing the details page's result back makes the POI list finish.
		shadowOf(screen).receiveResult(details.intent, shadowOf(detailsPage).getResultCode(), null);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void descriptionsAreListedInOrderDraggedByTheirHandleDeletedAndASixthIsRefused() throws Exception {
		MobilePoi poi = data.getPois(recorded("Westminster walk", "Big Ben").getRouteId()).get(0);
		// Five descriptions fill the POI, so adding a sixth is refused with an alert and no screen
		// starts.
		for (String name : new String[] { "Clock", "Tower", "Bell", "Hall", "Bridge" })
			description(poi, name, "");
		EditPOIPageActivity page = start(EditPOIPageActivity.class,
				new Intent(app, EditPOIPageActivity.class).putExtra("poiName", "Big Ben").putExtra("poiId", poi.getPoiId()));
		page.findViewById(R.id.add_description_button).performClick();
		assertEquals(page.getString(R.string.only_five_descriptions_can_be_added), alertMessage());
		assertNull(shadowOf(page).getNextStartedActivity());

		// the third row's handle dragged onto the first row
		ListView list = page.findViewById(R.id.list_of_descriptions);
		// The touch starts at the centre of the third row's drag handle, in list coordinates.
		View third = list.getChildAt(2), handle = third.findViewById(R.id.drag);
		float x = handle.getLeft() + handle.getWidth() / 2, y = third.getTop() + handle.getTop() + handle.getHeight() / 2;
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		// Moving to y = 5 drops the row at the top of the first row, so Bell becomes first and the
		// others move down, and the new order is stored.
		touch(list, MotionEvent.ACTION_MOVE, x, 5);
		touch(list, MotionEvent.ACTION_UP, x, 5);
		assertEquals("[Bell, Clock, Tower, Hall, Bridge]", names(poi));

		tap(list, 1);
		// Editing row 1, Clock after the drag, passes its name and the id of the description now
		// at index 1.
		press(R.id.edit_route_button);
		Intent edit = shadowOf(page).getNextStartedActivity();
		assertEquals(AddEditDescriptionPageActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("Clock", edit.getStringExtra("descriptionName"));
		assertEquals(data.getAllPoiDescription(poi.getPoiId()).get(1).getPoiDetailsId(), edit.getIntExtra("poiDescriptionId", 0));

		tap(list, 0);
		// Deleting the first row asks first; after confirming Bell is gone and four remain.
		press(R.id.delete_route_button);
		assertEquals(page.getString(R.string.delete_alldesc_info), alertMessage());
		yes();
		assertEquals("[Clock, Tower, Hall, Bridge]", names(poi));
		assertEquals(4, list.getCount());
		// With four left, add is allowed again and starts the editor with the POI's id and no
		// description name, as for a new description.
		page.findViewById(R.id.add_description_button).performClick();
		Intent add = shadowOf(page).getNextStartedActivity();
		assertEquals(poi.getPoiId(), add.getIntExtra("poiId", 0));
		assertNull(add.getStringExtra("descriptionName"));
	}

	@Test
	public void descriptionNeedsANameAndTakesAPhotoFromTheLibraryOrTheCameraCroppedPreviewedChangedAndDeleted() throws Exception {
		// Registered so the MediaStore rows the test inserts can be resolved.
		MediaStoreProvider.register();
		MobilePoi poi = data.getPois(recorded("Westminster walk", "Big Ben").getRouteId()).get(0);
		ActivityController<AddEditDescriptionPageActivity> page = setup(AddEditDescriptionPageActivity.class,
				new Intent(app, AddEditDescriptionPageActivity.class).putExtra("poiId", poi.getPoiId()));
		// Opening the editor with no description id creates a description for the POI; its id is
		// read back here.
		int id = data.getPoiDescription(poi.getPoiId()).getPoiDetailsId();
		// Saving with an empty name is refused with an alert.
		page.get().getAppHeader().getSaveBtnView().performClick();
		assertEquals(app.getString(R.string.description_name_field_can_not_be_empty), alertMessage());

		GridView grid = page.get().findViewById(R.id.dashboard_grid);
		// Grid cell 0 is the photo cell.
		tap(grid, 0);
		press(R.id.use_library_button);
		ShadowActivity.IntentForResult library = shadowOf(page.get()).getNextStartedActivityForResult();
		assertEquals("image/*", library.intent.getType());
		// The gallery hands back a content URI for a 40-pixel JPEG in the cache folder, which then
		// goes through the crop screen.
		result(page, library, Activity.RESULT_OK, new Intent().setData(mediaStore(picture(new File(app.getCacheDir(), "picked.jpg"), 40))));
		crop(page);
		// The cropped picture is saved into the app root folder under the name stored in the
		// description, and the cell now offers to change or delete it.
		String picked = data.getPoiDescriptionById(id).getImageUrl();
		assertTrue(root(picked).length() > 0);
		assertEquals(app.getString(R.string.change_delete_photo), rowText(grid, 0, R.id.dashboard_icon_text));

		tap(grid, 0);
		press(R.id.preview_image_button);
		Activity preview = start(PreviewPhotoActivity.class, shadowOf(page.get()).getNextStartedActivity());
		waitUntil(() -> shown(preview.findViewById(R.id.previewPhoto)) == 40);

		tap(grid, 0);
		press(R.id.change_image_button);
		press(R.id.use_camera_button);
		ShadowActivity.IntentForResult camera = shadowOf(page.get()).getNextStartedActivityForResult();
		// The camera writes its picture to the file named in the EXTRA_OUTPUT URI, and its result
		// carries no data.
		picture(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 30);
		result(page, camera, Activity.RESULT_OK, null);
		// the screen is recreated (a rotation) while the crop screen is open
		ShadowActivity.IntentForResult cropping = shadowOf(page.get()).getNextStartedActivityForResult();
		CropImage cropImage = start(CropImage.class, cropping.intent);
		cropImage.findViewById(R.id.crop_save).performClick();
		// The screen is recreated while the crop screen is open, and the crop result is delivered
		// to the new instance by the original request code.
		page.recreate();
		shadowOf(page.get()).callOnActivityResult(cropping.requestCode, shadowOf(cropImage).getResultCode(), shadowOf(cropImage).getResultIntent());
		grid = page.get().findViewById(R.id.dashboard_grid);
		String taken = data.getPoiDescriptionById(id).getImageUrl();
		// The camera picture gets a new non-empty file with a name other than the gallery
		// picture's.
		assertTrue(!taken.equals(picked) && root(taken).length() > 0);

		tap(grid, 0);
		// Deleting empties the stored image name, and the cell goes back to offering a photo.
		press(R.id.delete_image_button);
		assertEquals("", data.getPoiDescriptionById(id).getImageUrl());
		assertEquals(app.getString(R.string.add_photo), rowText(grid, 0, R.id.dashboard_icon_text));
		((EditText) page.get().findViewById(R.id.route_name_field)).setText("Clock");
		page.get().getAppHeader().getSaveBtnView().performClick();
		assertTrue(page.get().isFinishing());
		assertEquals("Clock", data.getPoiDescriptionById(id).getDescription());
	}

	/** The description page as the POI page opens it for a description. */
	private ActivityController<AddEditDescriptionPageActivity> edit(MobilePoiDescription description) {
		// Carries the description's id, its POI's id and its name, the extras the POI page passes.
		return setup(AddEditDescriptionPageActivity.class, new Intent(app, AddEditDescriptionPageActivity.class)
				.putExtra("poiDescriptionId", description.getPoiDetailsId()).putExtra("poiId", description.getPoiId())
				.putExtra("descriptionName", description.getDescription()));
	}

	@Test
	public void videoFromTheLibraryOrTheCameraIsCopiedIntoTheAppsFolderPlayedAndDeleted() throws Exception {
		MediaStoreProvider.register();
		MobilePoi poi = data.getPois(recorded("Westminster walk", "Big Ben").getRouteId()).get(0);
		int id = description(poi, "Clock", "").getPoiDetailsId();
		ActivityController<AddEditDescriptionPageActivity> page = edit(data.getPoiDescriptionById(id));
		GridView grid = page.get().findViewById(R.id.dashboard_grid);
		File[] clips = { new File(app.getCacheDir(), "clip.mp4"), new File(app.getCacheDir(), "taken.mp4") };
		// a pick that the media store knows no file of changes nothing
		tap(grid, 1);
		press(R.id.use_library_button);
		result(page, shadowOf(page.get()).getNextStartedActivityForResult(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/video/media/99")));
		assertEquals("", data.getPoiDescriptionById(id).getVideoUrl());
		for (int i = 0; i < 2; i++) {
			File clip = clips[i];
			// The library clip is 5000 bytes and the camera clip 8000 bytes, so each copy can be
			// told apart by size.
			FileUtils.writeByteArrayToFile(clip, new byte[5000 + i * 3000]);
			tap(grid, 1);
			if (i == 1)
				press(R.id.change_video_button);
			press(i == 0 ? R.id.use_library_button : R.id.use_camera_button);
			ShadowActivity.IntentForResult pick = shadowOf(page.get()).getNextStartedActivityForResult();
			// The library path asks for ACTION_GET_CONTENT, and the camera path, reached through
			// change, asks for ACTION_VIDEO_CAPTURE.
			assertEquals(i == 0 ? Intent.ACTION_GET_CONTENT : MediaStore.ACTION_VIDEO_CAPTURE, pick.intent.getAction());
			result(page, pick, Activity.RESULT_OK, new Intent().setData(mediaStore(clip)));
			File copy = root(data.getPoiDescriptionById(id).getVideoUrl());
			// The copy is named VID_, eight digits, an underscore, six digits and .mp4.
			assertTrue(copy.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
			// The copy fills up after the result is handled, so the test waits until it matches
			// the clip's length.
			waitUntil(() -> copy.length() == clip.length());
			// Size is in whole KB: 5000 / 1024 gives 4 and 8000 / 1024 gives 7.
			assertEquals(clip.length() / 1024, data.getPoiDescriptionById(id).getVideoSize(), 0); // in whole KB
		}
		assertEquals(app.getString(R.string.change_delete_video), rowText(grid, 1, R.id.dashboard_icon_text));

		tap(grid, 1);
		press(R.id.preview_video_button);
		Intent play = shadowOf(page.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(Uri.fromFile(root(data.getPoiDescriptionById(id).getVideoUrl())), play.getData());
		assertEquals("video/*", play.getType());

		tap(grid, 1);
		// Deleting empties the stored video name, and the cell goes back to offering a video.
		press(R.id.delete_video_button);
		assertEquals("", data.getPoiDescriptionById(id).getVideoUrl());
		assertEquals(app.getString(R.string.add_video), rowText(grid, 1, R.id.dashboard_icon_text));
	}

	@Test
	public void voiceNoteIsAnMp3OfWhatTheMicrophoneGaveItPlaysAndIsRecordedAgainAfterAQuestion() throws Exception {
		MobilePoi poi = data.getPois(recorded("Westminster walk", "Big Ben").getRouteId()).get(0);
		ActivityController<AddEditDescriptionPageActivity> page = setup(AddEditDescriptionPageActivity.class,
				new Intent(app, AddEditDescriptionPageActivity.class).putExtra("poiId", poi.getPoiId()));
		GridView grid = page.get().findViewById(R.id.dashboard_grid);
		// Grid cell 2 is the voice cell; tapping it when no voice note exists opens the recorder
		// for a result.
		tap(grid, 2);
		ShadowActivity.IntentForResult add = shadowOf(page.get()).getNextStartedActivityForResult();
		ActivityController<AddVoiceToDescription> screen = setup(AddVoiceToDescription.class, add.intent);
		AddVoiceToDescription voice = screen.get();
		voice.findViewById(R.id.record_button).performClick();
		int samples = stopAfterASecond(voice);
		// The recorder writes its MP3 into the app root folder under a name that starts with
		// "audio".
		File mp3 = Utils.getAppRootFolder().listFiles((folder, name) -> name.startsWith("audio"))[0];
		assertMp3(mp3, samples);

		// The take is given a 1000 ms duration, so idling 2 seconds plays it to the end and the
		// state returns to STOP.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		voice.findViewById(R.id.play_button).performClick();
		assertEquals(AddVoiceToDescription.AudioRecordingState.PLAYING, voice.getAudioRecordingState());
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(AddVoiceToDescription.AudioRecordingState.STOP, voice.getAudioRecordingState());
		// played again, paused, then stopped
		voice.findViewById(R.id.play_button).performClick();
		voice.findViewById(R.id.play_button).performClick();
		assertEquals(AddVoiceToDescription.AudioRecordingState.PAUSE, voice.getAudioRecordingState());
		voice.findViewById(R.id.stop_button).performClick();
		assertEquals(AddVoiceToDescription.AudioRecordingState.STOP, voice.getAudioRecordingState());

		// Recording again over an existing take asks first; after the yes the new take goes into
		// the same file.
		voice.findViewById(R.id.record_button).performClick();
		assertEquals(voice.getString(R.string.record_new_media), alertMessage());
		yes();
		voice = recreatedWhileRecording(screen, mp3);
		// saved while a playback is paused
		voice.findViewById(R.id.play_button).performClick();
		voice.findViewById(R.id.play_button).performClick();
		// Saving while a playback is paused must release that player and store the take's file
		// name on the description.
		voice.getAppHeader().getSaveBtnView().performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
		assertEquals(mp3.getName(), data.getPoiDescription(poi.getPoiId()).getAudioUrl());
		// The recorder's result makes the voice cell offer to change or delete the note.
		result(page, add, shadowOf(voice).getResultCode(), null);
		assertEquals(app.getString(R.string.change_delete_voice), rowText(grid, 2, R.id.dashboard_icon_text));
	}

	@Test
	public void aStopTappedAtOnceEndsTheRecording() throws Exception {
		MobilePoiDescription description = description(data.getPois(recorded("Westminster walk", "Big Ben").getRouteId()).get(0), "Clock", "");
		AddVoiceToDescription voice = start(AddVoiceToDescription.class,
				new Intent(app, AddVoiceToDescription.class).putExtra("existingPoiDescriptionId", description.getPoiDetailsId()));
		voice.findViewById(R.id.record_button).performClick();
		// Stop pressed right after record still ends the recorder threads and leaves a take file.
		voice.findViewById(R.id.stop_button).performClick();
		recorderEnds();
		// a take that can't be read plays nothing
		File take = Utils.getAppRootFolder().listFiles((folder, name) -> name.startsWith("audio"))[0];
		// The shadow throws for that file, so play fails and the state stays STOP.
		ShadowMediaPlayer.addException(DataSource.toDataSource(take.getPath()), new IOException("unreadable"));
		voice.findViewById(R.id.play_button).performClick();
		assertEquals(AddVoiceToDescription.AudioRecordingState.STOP, voice.getAudioRecordingState());
	}

	@Test
	public void recordingStopsAtTheUsersSizeLimit() throws Exception {
		UserRouteDescriptionLimits limits = data.getUserRouteDescriptionLimits();
		// A size limit of "0" is stored, so the recorder stops at the user's limit.
		limits.setMaxUserDscAudioSize("0");
		data.createRouteDescriptionLimits(limits);
		MobilePoiDescription description = description(data.getPois(recorded("Westminster walk", "Big Ben").getRouteId()).get(0), "Clock", "");
		AddVoiceToDescription voice = start(AddVoiceToDescription.class,
				new Intent(app, AddVoiceToDescription.class).putExtra("existingPoiDescriptionId", description.getPoiDetailsId()));
		voice.findViewById(R.id.record_button).performClick();
		// a MB of MP3 is more than four minutes of sound
		for (long end = System.currentTimeMillis() + 120000; alertMessage() == null && System.currentTimeMillis() < end; Thread.sleep(50))
			ShadowLooper.idleMainLooper();
		assertEquals(voice.getString(R.string.max_file_size_audio), alertMessage());
		// Reaching the limit stops the recording and shows the size alert.
		assertEquals(AddVoiceToDescription.AudioRecordingState.STOP, voice.getAudioRecordingState());
	}

	@Test
	public void textIsWrittenPreviewedAndDeleted() throws Exception {
		MobilePoi poi = data.getPois(recorded("Westminster walk", "Big Ben").getRouteId()).get(0);
		int id = description(poi, "Clock", "").getPoiDetailsId();
		ActivityController<AddEditDescriptionPageActivity> page = edit(data.getPoiDescriptionById(id));
		GridView grid = page.get().findViewById(R.id.dashboard_grid);
		// Grid cell 3 is the text cell.
		tap(grid, 3);
		ShadowActivity.IntentForResult add = shadowOf(page.get()).getNextStartedActivityForResult();
		AddTextToDescriptionPage text = start(AddTextToDescriptionPage.class, add.intent);
		((EditText) text.findViewById(R.id.addTextHere_editbox)).setText("Built in 1859.");
		// Saving stores the text on the description straight away, before the result is handed
		// back.
		text.getAppHeader().getSaveBtnView().performClick();
		assertEquals("Built in 1859.", data.getPoiDescriptionById(id).getText());
		result(page, add, shadowOf(text).getResultCode(), null);
		// A text page for id 999, which no description has, still finishes when saved.
		AddTextToDescriptionPage removed = start(AddTextToDescriptionPage.class, new Intent(app, AddTextToDescriptionPage.class).putExtra("poiDescriptionId", 999));
		((EditText) removed.findViewById(R.id.addTextHere_editbox)).setText("Lost");
		removed.getAppHeader().getSaveBtnView().performClick();
		assertTrue(removed.isFinishing());

		tap(grid, 3);
		// Preview shows the stored text, and delete empties it and makes the cell offer text
		// again.
		press(R.id.preview_text_button);
		Activity preview = start(PreviewTextActivity.class, shadowOf(page.get()).getNextStartedActivity());
		assertEquals("Built in 1859.", ((TextView) preview.findViewById(R.id.previewText)).getText().toString());
		tap(grid, 3);
		press(R.id.delete_text_button);
		assertEquals("", data.getPoiDescriptionById(id).getText());
		assertEquals(app.getString(R.string.add_txt), rowText(grid, 3, R.id.dashboard_icon_text));
	}

	@Test
	public void voiceNotePreviewPlaysPausesStopsAndRecordsAgain() throws Exception {
		MobilePoiDescription description = description(data.getPois(recorded("Westminster walk", "Big Ben").getRouteId()).get(0), "Clock", "");
		// A 1000-byte note is stored as the description's audio, and the player shadow gives it a
		// 10000 ms duration.
		FileUtils.writeByteArrayToFile(root("note.mp3"), new byte[1000]);
		description.setAudioUrl("note.mp3");
		data.updatePoiDetails(description);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(root("note.mp3").getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
		ActivityController<AddEditDescriptionPageActivity> page = edit(description);
		tap(page.get().findViewById(R.id.dashboard_grid), 2);
		press(R.id.preview_audio_button);
		ActivityController<PreviewAudioActivity> screen = setup(PreviewAudioActivity.class, shadowOf(page.get()).getNextStartedActivity());
		PreviewAudioActivity preview = screen.get();
		View play = preview.findViewById(R.id.play_button);
		// Play, then after one second pause, then stop, each with its own state.
		play.performClick();
		assertEquals(PreviewAudioActivity.AudioRecordingState.PLAYING, preview.getAudioRecordingState());
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		play.performClick();
		assertEquals(PreviewAudioActivity.AudioRecordingState.PAUSE, preview.getAudioRecordingState());
		preview.findViewById(R.id.stop_button).performClick();
		assertEquals(PreviewAudioActivity.AudioRecordingState.STOP, preview.getAudioRecordingState());
		// paused, played on to the end, played again: from the start, each old player let go
		play.performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		play.performClick();
		play.performClick();
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
		assertEquals(PreviewAudioActivity.AudioRecordingState.STOP, preview.getAudioRecordingState());
		// Playing after the end starts a new player at position 0, and every older player has been
		// released.
		play.performClick();
		assertEquals(0, players.get(players.size() - 1).getCurrentPosition());
		for (MediaPlayer old : players.subList(0, players.size() - 1))
			assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
		preview.findViewById(R.id.stop_button).performClick();

		// Recording again asks first; the new take is recorded into note.mp3 while the screen is
		// recreated.
		preview.findViewById(R.id.record_button).performClick();
		assertEquals(preview.getString(R.string.record_new_media), alertMessage());
		yes();
		preview = recreatedWhileRecording(screen, root("note.mp3"));
		preview.findViewById(R.id.stop_button).performClick();
		assertEquals(PreviewAudioActivity.AudioRecordingState.STOP, preview.getAudioRecordingState());
		// a clip that can't be read plays nothing
		ShadowMediaPlayer.addException(DataSource.toDataSource(root("note.mp3").getPath()), new IOException("unreadable"));
		preview.findViewById(R.id.play_button).performClick();
		assertEquals(PreviewAudioActivity.AudioRecordingState.STOP, preview.getAudioRecordingState());
	}
}
