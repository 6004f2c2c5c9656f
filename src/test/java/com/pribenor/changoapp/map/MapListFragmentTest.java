/*
 * Runs the maps tab's two upper list tabs under Robolectric against the test server started before
 * each test, covering the paged server list and its search, a download, and the removal of a
 * downloaded map. Each test first sets up MainMapTabActivity, then builds a nested list activity
 * with the maps tab as its parent. Rows are read back as MobileMap names from the list adapter,
 * and tapping a row returns the choice dialog it opens. Downloaded maps are seeded directly
 * through DataAccessLayer, and the database is closed after every test.
 */
package com.pribenor.changoapp.map;

import static com.pribenor.changoapp.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pribenor.changoapp.AppTestSupport;
import com.pribenor.changoapp.R;
import com.pribenor.changoapp.data.DataAccessLayer;
import com.pribenor.changoapp.mobileentity.MobileMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MapListFragmentTest {

	private MainMapTabActivity maps;

	@Before
	public void openMapsTab() throws Exception {
		AppTestSupport.startServer();
		maps = Robolectric.buildActivity(MainMapTabActivity.class).setup().get();
	}

	@After
	public void closeDatabase() {
		AppTestSupport.closeDatabase();
	}

	/** An upper tab of the maps tab, as its TabHost starts it. */
	private ListView upperTab(Class<? extends Activity> tab) {
		// The parent is set before setup, as a TabHost does for its children, so the nested
		// activity has the maps tab as its parent while it is created.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(tab);
		Shadows.shadowOf(controller.get()).setParent(maps);
		return (ListView) controller.setup().get().findViewById(R.id.listOfRoutes);
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The null check gives an empty list while no adapter is set yet, so waitUntil conditions
		// can poll before the first page arrives.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			names.add(((MobileMap) adapter.getItem(i)).getMapName());
		return names;
	}

	/** Taps a row and returns the dialog it opens. */
	private static Dialog tap(ListView list, int row) {
		// A null view and id 0 are enough to fire the item click listener; idling the main looper
		// lets the dialog show before the latest dialog is read.
		list.performItemClick(null, row, 0);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private static File mapFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), "osmdroid/" + name);
	}

	private static void storeDownloaded(int id, String name, String file) {
		MobileMap map = new MobileMap();
		map.setMapId(id);
		map.setMapName(name);
		map.setFileUrl(file);
		// A downloaded flag of 1 keeps the map off the server tab (Greenwich in the first test)
		// and lists it on the downloaded tab (York in the last).
		map.setDownloaded(1);
		DataAccessLayer.getInstance().saveMap(map);
	}

	@Test
	public void serverMapsComeByPagesWithoutDownloadedOnesAndFilterByName() throws Exception {
		storeDownloaded(2, "Greenwich", "greenwich.zip");
		ListView list = upperTab(MapNestedTabActivity.class);
		// The first page comes to 19 rows rather than the 20 seen in the next test, because the
		// stored Greenwich is left out of it.
		waitUntil(() -> names(list).size() == 19);
		assertEquals("Lyon", names(list).get(1));

		// Selecting row 18, the last one, loads the next page: 21 rows means two more arrived.
		list.setSelection(18);
		waitUntil(() -> names(list).size() == 21);
		assertEquals("Yaroslavl", names(list).get(20));
		assertFalse(names(list).contains("Greenwich"));

		// Upper-case "BURG" matches "Saint Petersburg" and "Edinburgh", so the filter ignores case
		// and matches anywhere in the name.
		maps.getAppHeader().getMapSearch().setText("BURG");
		waitUntil(() -> names(list).size() == 2);
		// Waiting a further 500 ms means the final check only passes if nothing replaced the two
		// matches in that time.
		long settled = System.currentTimeMillis() + 500;
		waitUntil(() -> System.currentTimeMillis() > settled);
		assertEquals(List.of("Saint Petersburg", "Edinburgh"), names(list));
	}

	@Test
	public void downloadedMapLandsInOsmdroidsFolderAndLeavesTheList() throws Exception {
		ListView list = upperTab(MapNestedTabActivity.class);
		waitUntil(() -> names(list).size() == 20);
		Dialog choice = tap(list, 0);
		// A map from the server offers only a download, not a delete.
		assertEquals(View.GONE, choice.findViewById(R.id.delete_route_button).getVisibility());
		choice.findViewById(R.id.download_map_button).performClick();

		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
		assertEquals(100, progress.getProgress());
		// More than 1000 bytes shows the body was written, not just an empty file created.
		assertTrue(mapFile("london.zip").length() > 1000);
		// Row 0 is London with map id 1, and its stored row is now marked downloaded.
		assertEquals(1, DataAccessLayer.getInstance().getMap(1).getDownloaded());
		assertFalse(names(list).contains("London"));
	}

	@Test
	public void mapWithoutFileFailsToDownload() throws Exception {
		ListView list = upperTab(MapNestedTabActivity.class);
		waitUntil(() -> names(list).size() == 20);
		// Row 2 has no file to fetch; the failure leaves its map id 3 unstored.
		tap(list, 2).findViewById(R.id.download_map_button).performClick();
		assertEquals(maps.getString(R.string.downloading_failed), ShadowToast.getTextOfLatestToast());
		assertNull(DataAccessLayer.getInstance().getMap(3));
	}

	@Test
	public void downloadedMapsAreListedAndDeletedWithTheirFile() throws Exception {
		File file = mapFile("york.zip");
		file.getParentFile().mkdirs();
		// A one-byte file is enough to prove that the delete removes the map's file as well as its
		// row.
		Files.write(file.toPath(), new byte[] { 1 });
		storeDownloaded(16, "York", "york.zip");
		ListView list = upperTab(DownloadMapNestedTabActivity.class);
		assertEquals(List.of("York"), names(list));

		Dialog choice = tap(list, 0);
		// A downloaded map offers only a delete.
		assertEquals(View.GONE, choice.findViewById(R.id.download_map_button).getVisibility());
		choice.findViewById(R.id.delete_route_button).performClick();
		assertFalse(file.exists());
		assertNull(DataAccessLayer.getInstance().getMap(16));
		assertEquals(List.of(), names(list));
	}
}
