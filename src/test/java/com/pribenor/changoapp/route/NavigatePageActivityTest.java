/*
 * Robolectric tests of the route navigation map and of the POI and description pages that open
 * from it. Setup parses a route, stores it as downloaded, writes its picture and media files into
 * the app root folder, registers media details with the player and metadata shadows, adds an
 * orientation sensor, then starts the map screen with the route id and waits until the road is
 * loaded. Tests tap the map with synthesised touch events and read the started intent. They then
 * build the next screen from that intent. Media players are counted through the create listener,
 * which records them in `players`, and each test closes the database afterwards.
 */
package com.pribenor.changoapp.route;

import static com.pribenor.changoapp.AppTestSupport.alertMessage;
import static com.pribenor.changoapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pribenor.changoapp.AppTestSupport;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.SessionManager;
import com.pribenor.changoapp.entity.Route;
import com.pribenor.changoapp.navigate.DescriptionPageActivity;
import com.pribenor.changoapp.navigate.PoiPageActivity;
import com.pribenor.changoapp.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.DirectedLocationOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.PathOverlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NavigatePageActivityTest {

	/** A route as the server sends it: its first POI has an empty description before two with media. */
	private static final String ROUTE = "{routeId:77,name:'Old town',"
			+ "poi:[{poiId:501,poiName:'Castle',latitude:48.2,longitude:16.37,poiDetails:["
			+ "{description:'Empty',text:'',imageUrl:'',audioUrl:'',videoUrl:''},"
			+ "{description:'Tower',text:'Built in 1200',imageUrl:'castle.png',audioUrl:'castle.mp3',videoUrl:'castle.mp4'},"
			+ "{description:'Gate',text:'The gate',imageUrl:'gate.png',audioUrl:'',videoUrl:''}]},"
			+ "{poiId:502,poiName:'Bridge',latitude:48.21,longitude:16.38,poiDetails:[]},"
			+ "{poiId:503,poiName:'Square',latitude:48.26,longitude:16.38,poiDetails:[]}],"
			+ "routePoints:[{latitude:48.2,longitude:16.37},{latitude:48.205,longitude:16.375},"
			+ "{latitude:48.21,longitude:16.38},{latitude:48.26,longitude:16.38}]}";

	/**
	 * Filled by the ShadowMediaPlayer create listener in creation order, so players.get(0) is the
	 * first player a screen made and players.get(1) the one made when play is pressed again after
	 * a pause.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	/**
	 * Kept so tests can drive the lifecycle (pause and resume) of the same screen instance held in
	 * page.
	 */
	private ActivityController<NavigatePageActivity> controller;
	private NavigatePageActivity page;

	/** Stores the route as the Tours tab's download does, its media unpacked into the app root, and opens it as My routes' Navigate does. */
	@Before
	public void downloadAndNavigate() throws Exception {
		// Gson parses this lenient text, with its unquoted keys and single-quoted strings, into
		// the same Route entity the download path stores.
		Route route = new Gson().fromJson(ROUTE, Route.class);
		// The returned id is the one the navigate intent must carry as the "routeId" extra; the
		// stored route is read back through it.
		int routeId = AppTestSupport.storeDownloaded(route);
		File root = Utils.getAppRootFolder();
		// Both pictures are 40 pixels wide, the width showsFile looks for to tell the file's
		// picture from any other drawable.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(root, "castle.png"));
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", new File(root, "gate.png"));
		for (String name : new String[] { "castle.mp3", "castle.mp4" }) {
			// The audio and video files only need to exist and stay empty; what playing or probing
			// them returns comes from the shadows registered below.
			new FileOutputStream(new File(root, name)).close();
		}
		String audio = new File(root, "castle.mp3").getPath(), video = new File(root, "castle.mp4").getPath();
		// MediaInfo(10000, 0) gives the audio a duration of 10000 ms and no preparation delay; the
		// continuous play test idles 10500 ms, just past this duration, so the completion fires.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(10000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// The video reports 64x48 pixels and a 1000 ms duration, and a 64x48 frame sits at 500000
		// microseconds, half of that duration; the description page's video view is later expected
		// to hold a bitmap.
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
		ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
		ShadowMediaMetadataRetriever.addFrame(video, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));

		// Added before the activity is built, so the page finds an orientation sensor when it
		// registers; the tracking test checks that registration.
		sensors().addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		Intent navigate = new Intent(RuntimeEnvironment.getApplication(), NavigatePageActivity.class);
		navigate.putExtra("routeId", Integer.valueOf(routeId));
		// setup() runs the lifecycle through resume and makes the window visible, so the views are
		// laid out before drawFrames draws them.
		controller = Robolectric.buildActivity(NavigatePageActivity.class, navigate).setup();
		page = controller.get();
		// mRoad is still empty when setup returns, so overlays are read only once it is set.
		waitUntil(() -> page.mRoad != null);
		// The map's overlays and the zoom to the route come out of layout and drawing, so frames
		// are drawn before any test inspects them.
		drawFrames(page);
	}

	/**
	 * Shared by setup, which adds the sensor, and the tracking test, which checks whether the page
	 * is listening.
	 */
	private static ShadowSensorManager sensors() {
		return Shadows.shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	@After
	public void closeDatabase() {
		AppTestSupport.closeDatabase();
	}

	/** Draws the screen every half second for three seconds, as the device does while animations run. */
	private static void drawFrames(Activity activity) {
		// The decor view must already be laid out: a zero width or height would make createBitmap
		// throw.
		View root = activity.getWindow().getDecorView();
		// Six rounds of 500 ms give the three seconds of main looper time; each round draws the
		// whole window into a bitmap so code that runs only while drawing runs too.
		for (int i = 0; i < 6; i++) {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		}
	}

	/**
	 * Filters the map's current overlay list by class, keeping its order, so tests can count
	 * markers, the track and the position arrow after buttons add or remove them.
	 */
	private <T> List<T> overlays(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Overlay overlay : page.map.getOverlays()) {
			if (type.isInstance(overlay))
				found.add(type.cast(overlay));
		}
		return found;
	}

	/** Taps just above the point, on the pin that stands on it. */
	private void tapMap(double latitude, double longitude) {
		// toPixels gives the point in the map's projected pixel space, with the map's scroll
		// position as the reference.
		Point p = page.map.getProjection().toPixels(new GeoPoint(latitude, longitude), null);
		// Subtracting the scroll and adding half the view size turns that into view coordinates;
		// for example a point projected exactly at the scroll position lands at (width/2, height/2
		// - 5), five pixels up onto the pin.
		float x = p.x - page.map.getScrollX() + page.map.getWidth() / 2, y = p.y - page.map.getScrollY() + page.map.getHeight() / 2 - 5;
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same spot 50 ms apart form a tap rather than a drag or a long
		// press.
		page.map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		page.map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Idling 500 ms lets tap handling delayed on the main looper run before the test looks for
		// an alert or a started activity.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
	}

	/**
	 * Only the 40-pixel-wide PNGs written in setup pass; a placeholder or the 64-wide video frame
	 * does not.
	 */
	private static boolean showsFile(ImageView view) {
		Drawable d = view.getDrawable();
		return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40;
	}

	@Test
	public void routeIsDrawnWithItsMarkersTrackAndScaleAndTheButtonsHideThem() throws Exception {
		// One item overlay per POI, in route order, so the first, middle and last POIs get the
		// start, middle and stop markers.
		List<MyItemizedOverlay> markers = overlays(MyItemizedOverlay.class);
		int[] kinds = { R.drawable.poi_start, R.drawable.poi_middle, R.drawable.poi_stop };
		assertEquals(3, markers.size());
		for (int i = 0; i < 3; i++) {
			// getDrawable returns a new Drawable on each call, so the markers are compared by
			// ConstantState, which drawables loaded from the same resource share.
			assertEquals(page.getResources().getDrawable(kinds[i]).getConstantState(),
					markers.get(i).getItem(0).getMarker(0).getConstantState());
		}
		// The track overlay holds all four routePoints, not just the three POIs.
		assertEquals(4, overlays(PathOverlay.class).get(0).getNumberOfPoints());
		// fitted to the route, though no fix has centred the map near it: its middle at the centre, every POI on the screen
		assertEquals(48.23, page.map.getMapCenter().getLatitudeE6() / 1e6, 0.001);
		assertEquals(16.375, page.map.getMapCenter().getLongitudeE6() / 1e6, 0.001);
		for (GeoPoint poi : new GeoPoint[] { new GeoPoint(48.2, 16.37), new GeoPoint(48.21, 16.38), new GeoPoint(48.26, 16.38) })
			assertTrue(poi.toString(), page.map.getBoundingBox().contains(poi));
		String scale = ((TextView) page.findViewById(R.id.scaleDistance)).getText().toString();
		// Accepts a number followed by a metre or kilometre unit, such as "500 m" or "1.2 km".
		assertTrue(scale, scale.matches("[0-9.]+ k?m"));

		// The POI button removes all three marker overlays while the track stays; the track button
		// then removes the track too.
		page.findViewById(R.id.hideshow_poi_button).performClick();
		drawFrames(page);
		assertTrue(overlays(MyItemizedOverlay.class).isEmpty());
		assertEquals(1, overlays(PathOverlay.class).size());
		page.findViewById(R.id.hideshow_track_button).performClick();
		drawFrames(page);
		assertTrue(overlays(PathOverlay.class).isEmpty());
		// Pressing both buttons again must bring back exactly one track and three marker sets, not
		// duplicates, which is checked once the redraws have run.
		page.findViewById(R.id.hideshow_poi_button).performClick();
		drawFrames(page);
		page.findViewById(R.id.hideshow_track_button).performClick();
		waitUntil(() -> overlays(PathOverlay.class).size() == 1 && overlays(MyItemizedOverlay.class).size() == 3);
	}

	@Test
	public void gpsFixMovesThePositionTrackingWantsAFixAndBackStopsGps() throws Exception {
		// Tracking is asked for before any location arrived, so the page answers with the toast
		// and nothing else.
		page.findViewById(R.id.buttonTrackingMode).performClick();
		assertEquals(page.getString(R.string.location_not_accurate), ShadowToast.getTextOfLatestToast());

		// The shadow lets the test push locations and see which listeners are registered.
		ShadowLocationManager gps = Shadows.shadowOf((LocationManager) page.getSystemService(LocationManager.class));
		// The DirectedLocationOverlay is the arrow that marks the user's position on the map.
		DirectedLocationOverlay position = overlays(DirectedLocationOverlay.class).get(0);
		// also after the page was left for a POI page and came back; the compass turns the arrow while it shows
		assertTrue(sensors().hasListener(page));
		// Pausing must drop the compass listener and resuming must register it again, or the arrow
		// would stop turning after a visit to a POI page.
		controller.pause();
		assertFalse(sensors().hasListener(page));
		controller.resume();
		assertTrue(sensors().hasListener(page));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(48.205);
		fix.setLongitude(16.375);
		fix.setTime(System.currentTimeMillis());
		gps.simulateLocation(fix);
		// The location callback is run through the main looper, so it is idled before the arrow is
		// read.
		ShadowLooper.idleMainLooper();
		// E6 values are degrees times a million: 48.205 gives 48205000 and 16.375 gives 16375000.
		assertEquals(48205000, position.getLocation().getLatitudeE6());
		assertEquals(16375000, position.getLocation().getLongitudeE6());

		// Back must finish the page, drop every GPS listener and reset the session's current
		// navigation route to 0.
		page.findViewById(R.id.back_button_on_map).performClick();
		assertTrue(page.isFinishing());
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
		assertEquals(0, new SessionManager(page).getCurrentNavigationRoute());
	}

	@Test
	public void tappedPoiListsItsDescriptionsOrTellsWhatIsMissing() throws Exception {
		// The Bridge has an empty poiDetails list, so tapping it shows the no-description alert
		// and starts nothing.
		tapMap(48.21, 16.38);
		assertEquals(page.getString(R.string.no_description_of_poi), alertMessage());
		assertNull(Shadows.shadowOf(page).getNextStartedActivity());

		PoiPageActivity poiPage = openCastle();
		assertEquals("Castle", ((TextView) poiPage.findViewById(R.id.poi_name)).getText().toString());
		ListView list = (ListView) poiPage.findViewById(R.id.poidescriptionListview);
		// All three descriptions are listed, including the first one that has no text and no
		// media.
		assertEquals(3, list.getAdapter().getCount());
		// A row built with no view to reuse; its picture is loaded after getView returns, so the
		// test waits for it.
		View tower = list.getAdapter().getView(1, null, list);
		assertEquals("Tower", ((TextView) tower.findViewById(R.id.desc_name)).getText().toString());
		waitUntil(() -> showsFile((ImageView) tower.findViewById(R.id.poi_image)));

		// The first row, which has no text and no media, gives the no-media alert instead of
		// opening the description pages.
		list.performItemClick(null, 0, 0);
		assertEquals(poiPage.getString(R.string.no_media_in_description), alertMessage());
		assertNull(Shadows.shadowOf(poiPage).getNextStartedActivity());
	}

	private PoiPageActivity openCastle() {
		tapMap(48.2, 16.37);
		// Robolectric records started activities without launching them, so the captured intent is
		// turned into a real screen here.
		Intent poi = Shadows.shadowOf(page).getNextStartedActivity();
		return Robolectric.buildActivity(PoiPageActivity.class, poi).setup().get();
	}

	/** Opens the castle's Tower description from its POI page row, the one after the empty description. */
	private ActivityController<DescriptionPageActivity> towerScreen() {
		PoiPageActivity poiPage = openCastle();
		ListView list = (ListView) poiPage.findViewById(R.id.poidescriptionListview);
		// Position 1 is the Tower row; the click starts the description pages with an intent the
		// test replays.
		list.performItemClick(null, 1, 0);
		Intent description = Shadows.shadowOf(poiPage).getNextStartedActivity();
		// The controller is returned rather than the activity so tests can recreate or destroy the
		// screen.
		return Robolectric.buildActivity(DescriptionPageActivity.class, description).setup();
	}

	private DescriptionPageActivity openTower() {
		return towerScreen().get();
	}

	/** The page on the screen. */
	private static View shownPage(DescriptionPageActivity pages) {
		// Frames are drawn first so a page turn's scroll has settled.
		drawFrames(pages);
		ViewGroup pager = (ViewGroup) pages.findViewById(R.id.awesomepager);
		// The page on screen is the pager child whose left edge equals the pager's horizontal
		// scroll; null is returned when the scroll stops between children.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX())
				return pager.getChildAt(i);
		}
		return null;
	}

	private static String shownTitle(DescriptionPageActivity pages) {
		return ((TextView) shownPage(pages).findViewById(R.id.route_name)).getText().toString();
	}

	@Test
	public void descriptionPagesShowTheirMediaTurnAndPlayAudio() throws Exception {
		DescriptionPageActivity pages = openTower();
		View tower = shownPage(pages);
		assertEquals("Tower", ((TextView) tower.findViewById(R.id.route_name)).getText().toString());
		assertEquals("Built in 1200", ((TextView) tower.findViewById(R.id.poiTextDescription)).getText().toString());
		waitUntil(() -> showsFile((ImageView) tower.findViewById(R.id.poiDetailImageView)));
		assertTrue(((ImageView) tower.findViewById(R.id.poiVideoView)).getDrawable() instanceof BitmapDrawable);

		// The first press creates player 0 on castle.mp3 and starts it; the second pauses that
		// same player.
		pages.findViewById(R.id.play_button).performClick();
		MediaPlayer player = players.get(0);
		assertEquals(DataSource.toDataSource(new File(Utils.getAppRootFolder(), "castle.mp3").getPath()), Shadows.shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		pages.findViewById(R.id.play_button).performClick();
		assertFalse(player.isPlaying());
		// Pressing play on a paused player makes a new player 1 and releases player 0, which
		// leaves that one in the END state.
		pages.findViewById(R.id.play_button).performClick();
		assertTrue(players.get(1).isPlaying());
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(players.get(0)).getState()); // the paused player is let go
		// Stop releases the current player, so nothing keeps playing after it.
		pages.findViewById(R.id.stop_button).performClick();
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(players.get(1)).getState());

		pages.findViewById(R.id.next_button).performClick();
		assertEquals("Gate", shownTitle(pages));
		// Gate has no audio file, so play is disabled on its page.
		assertFalse(pages.findViewById(R.id.play_button).isEnabled());
		// The empty description is not one of the pages: next from Gate comes round to Tower and
		// previous from Tower comes round to Gate, so turning wraps both ways.
		pages.findViewById(R.id.next_button).performClick();
		assertEquals("Tower", shownTitle(pages));
		pages.findViewById(R.id.previous_button).performClick();
		assertEquals("Gate", shownTitle(pages));
	}

	@Test
	public void audioEndsWithItsPageAndAPausedPageTurnsAfterARotation() throws Exception {
		ActivityController<DescriptionPageActivity> screen = towerScreen();
		// Play then pause leaves a paused player, which the recreation below must release.
		screen.get().findViewById(R.id.play_button).performClick();
		screen.get().findViewById(R.id.play_button).performClick();
		// recreate() swaps in a new activity under the same controller, as a rotation does.
		DescriptionPageActivity rotated = screen.recreate().get();
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(players.get(0)).getState());
		// The rotated screen still turns its pages after the old one was let go while paused.
		rotated.findViewById(R.id.next_button).performClick();
		assertEquals("Gate", shownTitle(rotated));

		rotated.findViewById(R.id.previous_button).performClick();
		// The rotated screen makes a second player, players.get(1), and plays it.
		rotated.findViewById(R.id.play_button).performClick();
		assertTrue(players.get(1).isPlaying());
		// After recreate the controller drives the rotated activity, so this teardown ends that
		// screen and must release its playing player.
		screen.pause().stop().destroy(); // the back key
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(players.get(1)).getState());
	}

	@Test
	public void anUnreadableAudioFilePlaysNothing() throws Exception {
		// The shadow throws this IOException when the player is given castle.mp3, as an unreadable
		// file would.
		ShadowMediaPlayer.addException(DataSource.toDataSource(new File(Utils.getAppRootFolder(), "castle.mp3").getPath()), new IOException("unreadable"));
		DescriptionPageActivity pages = openTower();
		pages.findViewById(R.id.play_button).performClick();
		// The state's name must be STOP: playing failed, the page went back to stopped and the
		// player it made is released.
		assertEquals("STOP", String.valueOf(pages.getAudioRecordingState()));
		assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(players.get(0)).getState());
	}

	@Test
	public void continuousPlayStartsAudioAndTurnsThePageWhenItEnds() throws Exception {
		// Set before the description pages open, so audio starts by itself on the first page.
		new SessionManager(page).setContPlayDesc(true);
		DescriptionPageActivity pages = openTower();
		assertTrue(players.get(0).isPlaying());
		// 10500 ms is 500 ms past the 10000 ms audio duration, so the completion fires and the
		// page turns to Gate.
		ShadowLooper.idleMainLooper(10500, TimeUnit.MILLISECONDS);
		assertEquals("Gate", shownTitle(pages));
	}
}
