/*
 * Covers JPush handling, the message list and its database, the home tiles' login gating, a WeChat
 * refresh broadcast and two JSON parsers. Pushes are sent as permission-guarded broadcasts, and
 * the main looper is drained so receivers have run before anything is checked. A received
 * notification is stored, and later steps read it back through MessageActivity rows, the
 * user-centre counter and MessageDB. Within a test, the list and counter checks therefore depend
 * on the pushes sent earlier in that test.
 */
package com.bravolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.map.Marker;
import com.bravolix.activity.BingCreditCardActivity;
import com.bravolix.activity.InviteActivity;
import com.bravolix.activity.LogonActivity;
import com.bravolix.activity.MainActivity;
import com.bravolix.activity.MainHomeActivity;
import com.bravolix.activity.MessageActivity;
import com.bravolix.activity.MipcaActivityCapture;
import com.bravolix.activity.UserCenterActivity;
import com.bravolix.data.MessageItem;
import com.bravolix.data.NetReturnInfo;
import com.bravolix.data.ParkingData;
import com.bravolix.utils.JsonParser;
import com.bravolix.utils.ParserJSON;
import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;
import com.velriro.bravolix.db.MessageDB;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushAndMessagesTest {

	@Before
	public void setUp() {
		// Called for its side effect; the returned Backend is not kept.
		Device.backend();
	}

	/** Sends a push as the JPush SDK does: its action, the app's category, its permission. */
	private static void push(String action, String extra, String value) {
		Intent intent = new Intent(action).addCategory("com.velriro.bravolix").putExtra(extra, value);
		Device.app().sendBroadcast(intent, "com.velriro.bravolix.permission.JPUSH_MESSAGE");
		// Lets the receiver run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<String> rows(Activity activity) {
		ListView list = activity.findViewById(R.id.lv_inform);
		// Lets the list lay out its rows first; only laid-out children are read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// The first text line of a row, which the tests compare with the message content.
			rows.add(Device.texts(list.getChildAt(i)).split("\n")[0]);
		}
		return rows;
	}

	private static Intent clickTile(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return shadowOf(Device.app()).getNextStartedActivity();
	}

	private static void assertStarts(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/** The first marker of the lot; the map draws them on a background thread. */
	private static Marker marker(List<?> markers, String lot) {
		for (int i = 0; i < markers.size(); i++) {
			// Entries may still be null while the list fills, so nulls are skipped; a lot is
			// matched by its "user_id" extra.
			Marker m = (Marker) markers.get(i);
			if (m != null && lot.equals(m.getExtraInfo().get("user_id"))) {
				return m;
			}
		}
		return null;
	}

	@Test
	public void notificationIsStoredCountedAndOpensTheListBackToTheMap() {
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_ALERT, "您的车已入场");
		// A received notification raises the unread count the user centre shows.
		assertEquals("1", text(Device.launch(UserCenterActivity.class), R.id.tv_content_message));

		push(JPushInterface.ACTION_NOTIFICATION_OPENED, JPushInterface.EXTRA_ALERT, "您的车已入场");
		// Opening the notification starts the message list with the alert passed along.
		Activity list = Device.next();
		assertTrue(list instanceof MessageActivity);
		assertEquals("您的车已入场", list.getIntent().getStringExtra(JPushInterface.EXTRA_ALERT));
		assertEquals(List.of("您的车已入场"), rows(list));

		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(list.isFinishing());
		// Back from the list goes to the map screen rather than just finishing.
		assertStarts(MainActivity.class, shadowOf(Device.app()).getNextStartedActivity());
	}

	@Test
	public void customMessageUpdatesTheLotOnTheMap() throws Exception {
		// Skips the first-entry path so the map screen starts directly.
		MyApplication.isFirstEntryApp = false;
		Device.geoFix(Device.LAT, Device.LNG);
		MainActivity map = Device.launch(MainActivity.class);
		// Private fields read by reflection: the location service's marker list and, below, the
		// parking data.
		List<?> markers = (List<?>) Device.field(Device.field(map, "mLocService"), "parkingMarker");
		Device.waitUntil(() -> marker(markers, "203") != null);
		Marker marker = marker(markers, "203");
		// Kept to prove the icon object is replaced after the update.
		Object zeroIcon = Device.field(marker, "icon");

		// A custom message of type "0" reporting 3 free spaces for lot 203.
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_EXTRA, "{\"type\":\"0\",\"use\":\"3\",\"user_id\":\"203\"}");
		assertEquals("更新停车场消息: uid:203, 目前可用车位：3", ShadowToast.getTextOfLatestToast());
		@SuppressWarnings("unchecked")
		List<ParkingData> lots = (List<ParkingData>) Device.field(map, "parkingDatas");
		// The map's parking data takes the new count asynchronously, so poll for it.
		Device.waitUntil(() -> lots.stream().anyMatch(p -> p.user_id.equals("203") && p.use.equals("3")));
		Object icon = Device.field(marker, "icon");
		assertNotEquals(zeroIcon, icon);
		assertEquals(0, (int) Device.<Integer>field(icon, "resId"));
	}

	@Test
	public void messageListEditsAndDeletesNewestFirst() {
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_ALERT, "第一条");
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_ALERT, "第二条");
		MessageActivity activity = Device.launch(MessageActivity.class);
		TextView edit = activity.findViewById(R.id.tv_right);
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals("编辑", edit.getText().toString());
		// The later push is listed first.
		assertEquals(List.of("第二条", "第一条"), rows(activity));

		edit.performClick();
		assertEquals("删除", edit.getText().toString());
		// Called to drain the looper so the rows redraw with delete marks.
		rows(activity);
		ListView list = activity.findViewById(R.id.lv_inform);
		View mark = list.getChildAt(0).findViewById(R.id.iv_delete);
		assertEquals(View.VISIBLE, mark.getVisibility());
		// Marks row 0, the newest message, "第二条".
		mark.performClick();
		// Pressing "删除" applies the marked deletion and switches back to "编辑".
		edit.performClick();
		assertEquals(List.of("第一条"), rows(activity));
		assertEquals("编辑", edit.getText().toString());
		List<MessageItem> stored = new MessageDB(activity).getAllInform();
		assertEquals(1, stored.size());
		assertEquals("第一条", stored.get(0).getContent());
		// The counter shows an empty text here, not "0".
		assertEquals("", text(Device.launch(UserCenterActivity.class), R.id.tv_content_message));
	}

	@Test
	public void emptyMessageListShowsNoneWithoutEdit() {
		MessageActivity activity = Device.launch(MessageActivity.class);
		// With no stored messages, the empty notice shows and the edit button is hidden.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_inform_none).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.tv_right).getVisibility());
	}

	@Test
	public void homeTilesAskForLoginWhenLoggedOut() {
		MyApplication.isFirstEntryApp = false;
		MainHomeActivity home = Device.launcher("MainHomeActivity");
		// Each of these four tiles sends a logged-out user to the login screen.
		for (int id : new int[] { R.id.iv_register_credit_card, R.id.ll_invite, R.id.iv_invite, R.id.ll_stop_car }) {
			assertStarts(LogonActivity.class, clickTile(home, id));
		}
		Intent scan = clickTile(home, R.id.ll_remaining_money);
		assertStarts(MipcaActivityCapture.class, scan);
		// The card-balance scan opens even when logged out; token 0 marks that tile, while the
		// parking tile below passes 1.
		assertEquals(0, scan.getIntExtra("token", -1));
		assertStarts(UserCenterActivity.class, clickTile(home, R.id.iv_back_image));
	}

	@Test
	public void homeTilesOpenTheirScreensWhenLoggedIn() {
		Device.login("1");
		MyApplication.isFirstEntryApp = false;
		MainHomeActivity home = Device.launcher("MainHomeActivity");
		assertStarts(BingCreditCardActivity.class, clickTile(home, R.id.iv_register_credit_card));
		assertStarts(InviteActivity.class, clickTile(home, R.id.ll_invite));
		assertStarts(InviteActivity.class, clickTile(home, R.id.iv_invite));
		Intent scan = clickTile(home, R.id.ll_stop_car);
		assertStarts(MipcaActivityCapture.class, scan);
		assertEquals(1, scan.getIntExtra("token", -1));
	}

	@Test
	public void weChatRefreshBroadcastRegistersTheApp() {
		Device.app().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
		shadowOf(Looper.getMainLooper()).idle();
		// The app answers the WeChat refresh broadcast with this toast.
		assertEquals("微信正在注册了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messageDbStoresListsNewestFirstAndDeletes() {
		MessageDB db = new MessageDB(Device.app());
		assertTrue(db.addInform("旧消息", "2024-1-1 8:0:0"));
		// The second insert, which also has the later time, comes back first.
		assertTrue(db.addInform("新消息", "2024-1-2 9:0:0"));
		List<MessageItem> all = db.getAllInform();
		assertEquals("新消息", all.get(0).getContent());
		assertEquals("2024-1-2 9:0:0", all.get(0).getTime());
		assertEquals("旧消息", all.get(1).getContent());
		// Ids are returned as strings; deleting a missing id such as 9999 reports false.
		assertTrue(db.deleteInform(Integer.parseInt(all.get(1).getId())));
		assertFalse(db.deleteInform(9999));
		assertEquals(1, db.getAllInform().size());
	}

	@Test
	public void logonItemDataReadsStatusAndMessage() {
		NetReturnInfo ok = JsonParser.getLogonItemData("{\"status\":\"1\",\"message\":\"成功\"}", null);
		assertTrue(ok.success);
		assertEquals("成功", ok.info);
		NetReturnInfo refused = JsonParser.getLogonItemData("{\"status\":\"0\",\"message\":\"失败\"}", null);
		assertFalse(refused.success);
		// A refused status leaves info null even though a message was sent.
		assertNull(refused.info);
		assertFalse(JsonParser.getLogonItemData("<html>", null).success);
	}

	@Test
	public void unreadableRepliesGiveStatusZeroAndNoCouponsGiveAnEmptyList() {
		for (String bad : new String[] { "<html>", null }) {
			// Text that is not JSON and null input both give status "0" from each request parser,
			// and null from the parking-list parser.
			assertEquals("0", ParserJSON.sendLogonRequest(bad).get(0));
			assertEquals("0", ParserJSON.sendCommonRequest(bad).get(0));
			assertEquals("0", ParserJSON.sendBingBackCardInfoRequest(bad).get(0));
			assertEquals("0", ParserJSON.sendOrderInfoRequest(bad).get(0));
			assertEquals("0", ParserJSON.sendOrderidRequest(bad).get(0));
			assertNull(ParserJSON.getParkingList(bad));
		}
		// An empty data array gives an empty list, not null.
		assertTrue(ParserJSON.getCouponList("{\"status\":\"1\",\"message\":\"\",\"data\":[]}").isEmpty());
	}
}
