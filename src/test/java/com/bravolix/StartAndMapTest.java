/*
 * Robolectric tests that run the app's start-up and home map screens against the back end from
 * Device.backend(): splash and guide, centring and zoom, lot markers and their bar, pushed
 * free-space counts, clusters, the back key, place search and its history, lot details and
 * navigation. Most tests start with home(), which sets a GPS fix, launches MainActivity into main
 * and waits until the lots are marked; the other helpers then act on main. App state is read by
 * field name through Device.field, so renaming those fields in the app breaks these tests.
 */
package com.bravolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.bravolix.activity.BNavigatorActivity;
import com.bravolix.activity.GuideViewActivity;
import com.bravolix.activity.MainActivity;
import com.bravolix.activity.ParkingDetailActivity;
import com.bravolix.activity.PoiSearchActivity;
import com.bravolix.activity.SplashActivity;
import com.bravolix.data.JHParkingData;
import com.bravolix.data.ParkingData;
import com.velriro.bravolix.R;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartAndMapTest {

	/** A fix whose screen at zoom 15 holds lots 201 (35 free), 203 (0) and 210 (unknown). */
	private static final double LAT = 39.912, LNG = 116.405;
	/**
	 * Read by tap(), which takes a lot's coordinates from its lots records, so every id a test
	 * taps must exist there.
	 */
	private backend.Backend backend;
	private MainActivity main;

	@Before
	public void setUp() {
		backend = Device.backend();
	}

	@Test
	public void firstStartShowsGuideAfterSplashDelayThenHome_laterStartGoesHome() {
		// The splash waits between 900 and 1000 ms: nothing is started at 900, the guide is
		// started 100 ms later, and by then the splash is finishing.
		Activity splash = Device.launcher("SplashActivity");
		Device.idleFor(900);
		// Peeking leaves any started intent queued, unlike nextScreen(), which takes it off the
		// queue.
		assertNull(shadowOf(Device.app()).peekNextStartedActivity());
		Device.idleFor(100);
		Activity guide = Device.next();
		assertTrue(guide instanceof GuideViewActivity);
		assertTrue(splash.isFinishing());
		ViewFlipper pages = guide.findViewById(R.id.splash_pager);
		for (int i = 0; i < 3; i++) {
			assertNull(shadowOf(Device.app()).peekNextStartedActivity());
			assertEquals(i, pages.getDisplayedChild());
			pages.getCurrentView().performClick();
		}
		assertEquals(MainActivity.class.getName(), nextScreen());
		assertTrue(guide.isFinishing());

		// A second launch in the same test skips the guide and starts MainActivity after 1000 ms,
		// so whatever records that the guide was seen must outlast the first launch.
		Device.launch(SplashActivity.class);
		Device.idleFor(1000);
		assertEquals(MainActivity.class.getName(), nextScreen());
	}

	@Test
	public void fixCentresMapWithNearbyLotsMarked_buttonsZoomByOneAndRecentre() {
		assertEquals(Set.of("201", "203", "210"), home());
		assertCentre(LAT, LNG, 15);
		// Each zoom button moves the zoom by exactly one and keeps the centre: 15 up to 16, then
		// down twice to 14.
		click(R.id.btn_zoom_up);
		assertCentre(LAT, LNG, 16);
		click(R.id.btn_zoom_down);
		click(R.id.btn_zoom_down);
		assertCentre(LAT, LNG, 14);
		centre(39.93, 116.42);
		click(R.id.btn_myloaction_main);
		assertCentre(LAT, LNG, 14);
	}

	@Test
	public void tapOnLotShowsItsBarAndBigIcon_iconsFollowFreeSpaces() {
		home();
		// Small icons follow free spaces: unknown and zero each use a drawable, and a positive
		// count uses a drawn bitmap 40 wide; selection swaps in the big drawable or a bitmap 56
		// wide.
		assertEquals("weizhi_ic", icon("210"));
		assertEquals("nulll_ic", icon("203"));
		assertEquals("bitmap40", icon("201"));
		String[][] taps = { { "210", "天安门东停车场", "未知", "big_weizhi_ic", "weizhi_ic" },
				{ "203", "南池子停车场", "0个", "big_nulll_ic", "nulll_ic" }, { "201", "王府井大街停车场", "35个", "bitmap56", "bitmap40" } };
		for (int i = 0; i < taps.length; i++) {
			tap(taps[i][0]);
			assertEquals(taps[i][1] + "\n空余车位：\n" + taps[i][2] + "\n详情\n", Device.texts(main.findViewById(R.id.layout_goto)));
			assertEquals(taps[i][3], icon(taps[i][0]));
			if (i > 0) {
				assertEquals(taps[i - 1][4], icon(taps[i - 1][0]));
			}
		}
	}

	@Test
	public void pushedFreeSpacesShowOnTheLotsNextTap() {
		home();
		// Sent the way the push library's receiver gets messages: the received action, the app
		// package as category, and a receiver permission, so only receivers holding it get it; the
		// payload sets use 12 for lot 203.
		Device.app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory("com.velriro.bravolix")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"0\",\"use\":\"12\",\"user_id\":\"203\"}"),
				"com.velriro.bravolix.permission.JPUSH_MESSAGE");
		// The update arrives asynchronously, so the test waits until some loaded lot has use 12;
		// the next tap on 203 then shows 12 instead of 0.
		Device.waitUntil(() -> Device.<List<ParkingData>>field(main, "parkingDatas").stream().anyMatch(p -> p.use.equals("12")));
		tap("203");
		assertEquals("南池子停车场\n空余车位：\n12个\n详情\n", Device.texts(main.findViewById(R.id.layout_goto)));
	}

	@Test
	public void zoomingOutPast13_1DrawsClusters_zoomingBackInRedrawsLots() {
		home();
		click(R.id.btn_zoom_down);
		Set<String> lots = Set.of("201", "203", "204", "210");
		assertEquals(lots, marked());
		// At zoom 13 the screen draws the three clusters of JHParkingDatas instead of single lots.
		click(R.id.btn_zoom_down);
		List<String> clusters = new ArrayList<>();
		for (JHParkingData c : Device.<List<JHParkingData>>field(main, "JHParkingDatas")) {
			clusters.add("cluster " + c.use + "@" + c.lat + "," + c.lng);
		}
		assertEquals(3, clusters.size());
		// Waits until the map holds exactly those clusters, in list order, and the service flags
		// its cluster thread as ended, before zooming back in.
		Device.waitUntil(() -> shown().equals(clusters) && Device.<Boolean>field(Device.field(main, "mLocService"), "isJHThreadExit"));
		click(R.id.btn_zoom_up);
		assertEquals(lots, marked());
		// The TreeSet sorts and drops duplicates, so this checks that only the four lots are
		// drawn, with no cluster left, but not that each lot appears once.
		Set<String> drawn = new TreeSet<>(shown());
		assertEquals("[lot 201, lot 203, lot 204, lot 210]", drawn.toString());
	}

	@Test
	public void firstBackToastsSecondExits() {
		home();
		back();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// The second back exits with status 0; a security manager that throws in checkExit turns
		// the exit into an exception the test catches instead of stopping the JVM. Its empty
		// checkPermission lets every other check pass, including the setSecurityManager(null) in
		// finally.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back();
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(null);
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void placeSearchListsPlacesKeepsHistoryAndCentresMapOnChoice() {
		// Before the first fix: the choice also loads the lots around it.
		main = Device.launch(MainActivity.class);
		click(R.id.layout_search);
		Activity search = Device.next();
		assertTrue(search instanceof PoiSearchActivity);
		ListView results = search(search, "王府井");
		assertEquals("王府井百货大楼\n东城区王府井大街255号\n", rows(results));
		assertEquals("王府井\n清除历史记录\n", rows(search.findViewById(R.id.activearea_history_list)));
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		assertTrue(search.isFinishing());
		// Robolectric does not pass a finished activity's result back to its caller, so the test
		// delivers it to main with the request intent, result code and result data.
		shadowOf(main).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertCentre(39.9141, 116.4109, 17);
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_center).getVisibility());
		assertEquals(Set.of("201"), marked());
	}

	@Test
	public void searchHistoryFiltersByTermOrWordPrefix_footerClearsIt() {
		Activity search = Device.launch(PoiSearchActivity.class);
		for (String term : new String[] { "Central Park", "Park Hyatt", "北京站" }) {
			search(search, term);
		}
		ListView history = search.findViewById(R.id.activearea_history_list);
		EditText key = search.findViewById(R.id.searchkey);
		// Each pair is the typed text and the expected rows. Matching ignores case and hits a
		// term, or any of its words, by prefix ('PA' also finds Central Park). The newest terms
		// come first, and no match lists nothing. Of these cases, only the empty text adds the
		// clear-history footer.
		String[][] filters = { { "cen", "central park\n" }, { "PA", "park hyatt\nCentral Park\n" }, { "北京", "北京站\n" }, { "xyz", "" },
				{ "", "北京站\nPark Hyatt\nCentral Park\n清除历史记录\n" } };
		for (String[] f : filters) {
			key.setText(f[0]);
			assertEquals(f[0], f[1], rows(history));
		}
		history.getAdapter().getView(3, null, history).performClick();
		assertEquals(0, history.getAdapter().getCount());
		// Typing on the same screen lists no cleared term.
		key.setText("cen");
		assertEquals("", rows(history));
		// A fresh launch has no history either, so clearing reaches the stored terms, not only
		// this screen's list.
		ListView again = Device.launch(PoiSearchActivity.class).findViewById(R.id.activearea_history_list);
		assertEquals(0, again.getAdapter().getCount());
	}

	@Test
	public void barDetailsOpenLotDetails() {
		home();
		tap("201");
		click(R.id.detailsText);
		Activity details = Device.next();
		assertTrue(details instanceof ParkingDetailActivity);
		String texts = Device.texts(details.getWindow().getDecorView());
		for (String shown : new String[] { "车位详情", "王府井大街停车场", "总车位：\n120", "剩余车位：\n35", "地址：\n东城区王府井大街88号" }) {
			assertTrue(texts, texts.contains(shown));
		}
	}

	@Test
	public void navigationFromBarAndFromDetailsShowsDestination() {
		home();
		tap("201");
		click(R.id.comehearImgView);
		assertNavigatesToWangfujing(Device.next());
		click(R.id.detailsText);
		Activity details = Device.next();
		details.findViewById(R.id.btn_goto).performClick();
		assertNavigatesToWangfujing(Device.next());
	}

	private void assertNavigatesToWangfujing(Activity navigator) {
		assertTrue(navigator instanceof BNavigatorActivity);
		String texts = Device.texts(navigator.getWindow().getDecorView());
		assertTrue(texts, texts.contains("终点：王府井大街停车场\n"));
	}

	/** The home map with a GPS fix at LAT, LNG, once its lots are marked; returns their ids. */
	private Set<String> home() {
		Device.geoFix(LAT, LNG);
		main = Device.launch(MainActivity.class);
		return marked();
	}

	private BaiduMap map() {
		return ((MapView) main.findViewById(R.id.bmapView)).getMap();
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	private void back() {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private String nextScreen() {
		Intent next = shadowOf(Device.app()).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private void assertCentre(double lat, double lng, float zoom) {
		MapStatus status = map().getMapStatus();
		assertEquals(lat, status.target.latitude, 1e-9);
		assertEquals(lng, status.target.longitude, 1e-9);
		assertEquals(zoom, status.zoom, 1e-6);
	}

	/** Moves the map's centre, as a drag of the map would. */
	private void centre(double lat, double lng) {
		map().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(lat, lng)).build()));
	}

	/** Waits until the lots have loaded and every loaded lot in the map's area is marked; returns the marked lots' ids. */
	private Set<String> marked() {
		Object service = Device.field(main, "mLocService");
		Device.waitUntil(() -> {
			// Keeps waiting while the progress view shows or the lot thread runs. After that it
			// waits until every loaded lot strictly inside the map's bounds has a marker. Lots on
			// or past the edge may be marked or not, so the result is read from the markers.
			if (main.findViewById(R.id.tv_pb).getVisibility() == View.VISIBLE || !Device.<Boolean>field(service, "isParkingThreadExit")) {
				return false;
			}
			LatLngBounds b = map().getMapStatus().bound;
			for (ParkingData p : Device.<List<ParkingData>>field(main, "parkingDatas")) {
				double lat = Double.parseDouble(p.lat), lng = Double.parseDouble(p.lng);
				if (lat > b.southwest.latitude && lat < b.northeast.latitude && lng > b.southwest.longitude && lng < b.northeast.longitude
						&& marker(p.user_id) == null) {
					return false;
				}
			}
			return true;
		});
		Set<String> ids = new TreeSet<>();
		for (Marker m : markers()) {
			ids.add(m.getExtraInfo().getString("user_id"));
		}
		return ids;
	}

	private List<Marker> markers() {
		List<Marker> list = new ArrayList<>();
		// toArray gives an array the list keeps no reference to, so later changes to the list
		// don't affect the loop; null entries are skipped.
		for (Object m : Device.<List<?>>field(Device.field(main, "mLocService"), "parkingMarker").toArray()) {
			if (m != null) {
				list.add((Marker) m);
			}
		}
		return list;
	}

	private Marker marker(String lotId) {
		for (Marker m : markers()) {
			if (lotId.equals(m.getExtraInfo().getString("user_id"))) {
				return m;
			}
		}
		return null;
	}

	/** The markers the map holds, bottom to top as added: lots by id, clusters by free spaces and point. */
	private List<String> shown() {
		List<String> list = new ArrayList<>();
		for (Marker m : Device.<List<Marker>>field(map(), "markers")) {
			Bundle e = m.getExtraInfo();
			// Type "0" marks a lot. Any other type is written as a cluster in the same form the
			// cluster test builds from JHParkingDatas, so the two lists compare directly.
			list.add("0".equals(e.getString("type")) ? "lot " + e.getString("user_id") : "cluster " + e.getString("use") + "@" + e.getString("lat") + "," + e.getString("lng"));
		}
		return list;
	}

	/** The lot's marker icon: its drawable's name, or "bitmap" and the width of a drawn one. */
	private String icon(String lotId) {
		Object icon = Device.field(marker(lotId), "icon");
		int res = Device.<Integer>field(icon, "resId");
		// A resource icon has a non-zero resId; a drawn one has 0, and its bitmap width tells
		// normal (40) from selected (56).
		return res != 0 ? main.getResources().getResourceEntryName(res) : "bitmap" + Device.<Bitmap>field(icon, "bitmap").getWidth();
	}

	/** Centres the map on the lot through the map, then taps the map view's centre. */
	private void tap(String lotId) {
		// Every back-end record with the id centres the map, so the last one wins; an id not found
		// there leaves the map where it is.
		for (Map<String, String> lot : backend.lots) {
			if (lot.get("user_id").equals(lotId)) {
				centre(Double.parseDouble(lot.get("lat")), Double.parseDouble(lot.get("lng")));
			}
		}
		assertTrue(marked().contains(lotId));
		MapView view = main.findViewById(R.id.bmapView);
		// DOWN and UP share one time and the view's centre, making a tap without movement on the
		// point where the lot was centred.
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
		}
	}

	/** Types the keyword on the search screen, searches and waits for the answer; returns the result list. */
	private static ListView search(Activity search, String keyword) {
		ListView results = search.findViewById(R.id.activearea_list);
		// The old adapter is kept so the wait ends when the list holds a different one; an answer
		// that reused the same adapter would not end it.
		Object before = results.getAdapter();
		((EditText) search.findViewById(R.id.searchkey)).setText(keyword);
		search.findViewById(R.id.search).performClick();
		Device.waitUntil(() -> results.getAdapter() != before);
		return results;
	}

	private static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			sb.append(Device.texts(list.getAdapter().getView(i, null, list)));
		}
		return sb.toString();
	}
}
