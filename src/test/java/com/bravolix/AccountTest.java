/*
 * Drives the account screens as a user would under Robolectric. The tests type into views and
 * click buttons, asserting each is enabled first. They read results from toasts, queued activity
 * starts, view visibility, MyApplication.userData and the Backend's records. setUp resets the
 * Backend before each test. Most tests store a user directly through Device.login rather than
 * going through the SMS flow. Calling Device.app().onCreate() again imitates a restart, showing
 * whether the user survives in preferences.
 */
package com.bravolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.bravolix.activity.BindingKTCardActivity;
import com.bravolix.activity.BingCreditCardActivity;
import com.bravolix.activity.CouponActivity;
import com.bravolix.activity.FeedBackActivity;
import com.bravolix.activity.GoodServiceActivity;
import com.bravolix.activity.H5Activity;
import com.bravolix.activity.InviteActivity;
import com.bravolix.activity.LogonActivity;
import com.bravolix.activity.MainActivity;
import com.bravolix.activity.MessageActivity;
import com.bravolix.activity.SelectPayMethodActivity;
import com.bravolix.activity.UserCenterActivity;
import com.bravolix.activity.UserCenterRemainMoneyActivity;
import com.bravolix.activity.UserDetailActivity;
import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login by SMS code, the user centre, user details, parking card, credit card, coupons. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Reset in setUp, so every test starts from the same data and sees only the codes and orders
	 * it causes itself.
	 */
	private Backend backend;

	@Before
	public void setUp() {
		backend = Device.backend();
	}

	/** Opens the user centre and taps a tile; returns the screen it starts. */
	private Activity fromUserCentre(int tile) {
		// The centre is launched fresh each time. Device.next then starts whatever the tile asked
		// the system for, or gives null if nothing was started.
		click(Device.launch(UserCenterActivity.class), tile);
		return Device.next();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static void click(Activity a, int id) {
		// performClick would run the listener even on a disabled view, which a user could not tap,
		// so the test fails here instead.
		assertTrue(a.findViewById(id).isEnabled());
		a.findViewById(id).performClick();
	}

	private static void waitToast(String s) {
		// Polls through Device.waitUntil, so a toast caused by a network reply is awaited for up
		// to ten seconds. Only the latest toast counts.
		Device.waitUntil(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String waitStarted() {
		// Peeking leaves the intent queued so that startedClass can then take it.
		Device.waitUntil(() -> shadowOf(Device.app()).peekNextStartedActivity() != null);
		return startedClass();
	}

	private static String startedClass() {
		// getNextStartedActivity removes the intent it returns, so successive calls read
		// successive starts in order.
		return shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName();
	}

	/** Asks for a login code and types the mobile and the code given (null: the one sent), then 登录. */
	private void login(String mobile, String code) {
		// Works only while nobody is logged in. For a logged-in user the same tile opens
		// BindingKTCardActivity, as parkingCardBindsAndUnbinds shows, and this cast would fail.
		LogonActivity logon = (LogonActivity) fromUserCentre(R.id.btn_not_logon);
		type(logon, R.id.moblie, mobile);
		click(logon, R.id.btn_send_code);
		waitToast("发送验证码成功");
		// Reads the code from the Backend's record of what it sent to that number, so no real SMS
		// is needed.
		String sent = backend.lastCode(mobile, "1");
		// Null selects the code that was sent; any other value is typed as given.
		type(logon, R.id.et_code, code == null ? sent : code);
		click(logon, R.id.btn_logon);
	}

	@Test
	public void smsLoginWithoutCardGoesToPayMethodAndIsKeptAcrossRestart() {
		login("13900000001", null);
		// Without a parking card, login leads to the payment method screen. The card holder in the
		// next test goes to MainActivity instead.
		assertEquals(SelectPayMethodActivity.class.getName(), waitStarted());
		assertEquals("13900000001", backend.userByMobile("13900000001").get("mobile"));
		// Clearing the field and rerunning onCreate imitates a restart, so the mobile can only
		// come back from preferences.
		MyApplication.userData = null;
		Device.app().onCreate();
		assertEquals("13900000001", MyApplication.userData.mobile);
	}

	@Test
	public void smsLoginWithCardGoesHome() {
		login("13800138001", null);
		assertEquals(MainActivity.class.getName(), waitStarted());
		// Mobile 13800138001 belongs to user id 1, the same user that Device.login("1") stores in
		// later tests.
		assertEquals("1", MyApplication.userData.id);
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		login("13800138001", "12345"); // sent codes have 6 digits
		waitToast("验证码错误");
		assertNull(MyApplication.userData);
		// No screen may start after a refused login.
		assertNull(shadowOf(Device.app()).getNextStartedActivity());
		// userData stays null after the restart, so nothing was written to preferences.
		Device.app().onCreate();
		assertNull(MyApplication.userData);
	}

	@Test
	public void loginButtonWaitsForElevenDigitsAndCode() {
		LogonActivity logon = (LogonActivity) fromUserCentre(R.id.btn_not_logon);
		View send = logon.findViewById(R.id.btn_send_code), login = logon.findViewById(R.id.btn_logon);
		// Login starts disabled, with both fields empty.
		assertFalse(login.isEnabled());
		type(logon, R.id.moblie, "1380013800");
		// Ten digits enable neither button.
		assertFalse(send.isEnabled() || login.isEnabled());
		type(logon, R.id.moblie, "13800138001");
		assertTrue(send.isEnabled());
		assertFalse(login.isEnabled());
		type(logon, R.id.et_code, "1");
		// Eleven digits plus any non-empty code enable login; a one-digit code is enough here.
		assertTrue(login.isEnabled());
		// Shortening the number disables login again, so the state follows every edit rather than
		// latching once enabled.
		type(logon, R.id.moblie, "1380013800");
		assertFalse(login.isEnabled());
		type(logon, R.id.moblie, "13800138001");
		assertTrue(login.isEnabled());
		type(logon, R.id.et_code, "");
		// Emptying the code disables login too.
		assertFalse(login.isEnabled());
	}

	@Test
	public void userCentreLoggedOutAsksForLoginOnGuardedTiles() {
		UserCenterActivity centre = Device.launch(UserCenterActivity.class);
		assertEquals("立即登陆", text(centre, R.id.btn_not_logon));
		assertEquals("首次充值享9折优惠", text(centre, R.id.tv_discount_meg));
		assertEquals("￥0.00", text(centre, R.id.tv_content_coupon));
		// Every listed tile, the login tile included, must start LogonActivity while logged out.
		// Each click's intent is taken off the queue by startedClass, so each tile is checked
		// against its own start.
		for (int tile : new int[] { R.id.btn_not_logon, R.id.user_balance_layout, R.id.user_credit_card_layout,
				R.id.layout_coupon, R.id.layout_message, R.id.user_invite_layout, R.id.layout_my_consume,
				R.id.layout_common_feedback }) {
			click(centre, tile);
			assertEquals(LogonActivity.class.getName(), startedClass());
		}
	}

	@Test
	public void userCentreShowsRefreshedUserAndOpensTiles() {
		// The stored coupon count is zeroed, so the ￥3 awaited next can only appear once the
		// centre has refreshed the user from the Backend.
		Device.login("1").rednum = "0";
		UserCenterActivity centre = Device.launch(UserCenterActivity.class);
		Device.waitUntil(() -> text(centre, R.id.tv_content_coupon).equals("￥3"));
		assertEquals("13800138001", text(centre, R.id.tv_user_name));
		assertEquals("首次充值享8折优惠", text(centre, R.id.tv_discount_meg));
		assertEquals("快捷停车卡", text(centre, R.id.btn_not_logon));
		int[] tiles = { R.id.user_balance_layout, R.id.user_credit_card_layout, R.id.layout_coupon,
				R.id.layout_message, R.id.user_invite_layout, R.id.layout_common_feedback, R.id.layout_service,
				R.id.layout_my_consume };
		// screens[i] is the screen expected for tiles[i], so both arrays must keep the same length
		// and order.
		Class<?>[] screens = { UserCenterRemainMoneyActivity.class, BingCreditCardActivity.class, CouponActivity.class,
				MessageActivity.class, InviteActivity.class, FeedBackActivity.class, GoodServiceActivity.class,
				H5Activity.class };
		Intent started = null;
		for (int i = 0; i < tiles.length; i++) {
			click(centre, tiles[i]);
			started = shadowOf(Device.app()).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
		}
		// Only the last intent is kept. The consumption tile opens H5Activity with a title and the
		// uid as its post data.
		assertEquals("缴费记录", started.getStringExtra("title"));
		assertEquals("uid=1", started.getStringExtra("postData"));
	}

	@Test
	public void userCentreDiscountKeepsHalfSteps() {
		// A discount of 0.85 must show as 8.5, i.e. ten times the value, keeping the half step
		// instead of rounding it to 8 or 9.
		backend.user("2").put("discount", "0.85");
		Device.login("2");
		UserCenterActivity centre = Device.launch(UserCenterActivity.class);
		// Waiting for the refreshed coupon count ensures the discount text read next is also the
		// refreshed one.
		Device.waitUntil(() -> text(centre, R.id.tv_content_coupon).equals("￥2"));
		assertEquals("首次充值享8.5折优惠", text(centre, R.id.tv_discount_meg));
	}

	@Test
	public void userDetailShowsMobileAndLogsOut() {
		Device.login("1");
		UserDetailActivity detail = (UserDetailActivity) fromUserCentre(R.id.layout_user_detail);
		assertEquals("13800138001", text(detail, R.id.tv_account));
		click(detail, R.id.btn_user_detail_logout);
		// The quit action is the dialog's negative button, found by id in the dialog's window.
		TextView quit = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.alertdialog_NegativeButton);
		assertEquals("退出", quit.getText().toString());
		quit.performClick();
		// Logout both finishes the screen and clears the stored user; the restart below confirms
		// the preferences were cleared too.
		assertTrue(detail.isFinishing());
		assertEquals("退出登陆", ShadowToast.getTextOfLatestToast());
		assertNull(MyApplication.userData);
		Device.app().onCreate();
		assertNull(MyApplication.userData);
	}

	@Test
	public void parkingCardBindsAndUnbinds() {
		Device.login("2");
		// With user 2 logged in, the same tile opens the parking card screen.
		BindingKTCardActivity card = (BindingKTCardActivity) fromUserCentre(R.id.btn_not_logon);
		click(card, R.id.tv_bind_verification_code);
		waitToast("发送验证码成功");
		type(card, R.id.ed_bind_card_num, "80005678");
		// Bind and unbind codes are looked up with different second arguments, so each step reads
		// its own code.
		type(card, R.id.ed_bind_verification_code, backend.lastCode("13800138002", "8"));
		click(card, R.id.bt_bind_card);
		waitToast("绑定成功");
		assertTrue(card.isFinishing());
		assertEquals("80005678", backend.user("2").get("ktcardno"));
		// Binding updates both the Backend record and the stored user without a new login.
		assertEquals("80005678", MyApplication.userData.ktcardno);

		Activity again = fromUserCentre(R.id.btn_not_logon);
		// Reopening the tile now shows the unbind panel with the bound number.
		assertEquals(View.VISIBLE, again.findViewById(R.id.layout_unbind).getVisibility());
		assertEquals("80005678", text(again, R.id.tv_unbind_card_num));
		click(again, R.id.bt_unbind_card);
		click(again, R.id.tv_immediately_unbind_verification_code);
		waitToast("发送验证码成功");
		type(again, R.id.ed_immediately_unbind_verification_code, backend.lastCode("13800138002", "9"));
		click(again, R.id.bt_immediately_unbind_card);
		waitToast("解绑成功");
		// Unbinding leaves the card number empty in both places.
		assertEquals("", backend.user("2").get("ktcardno"));
		assertEquals("", MyApplication.userData.ktcardno);
	}

	@Test
	public void parkingCardBindNeedsCardAndCode() {
		Device.login("2");
		BindingKTCardActivity card = Device.launch(BindingKTCardActivity.class);
		click(card, R.id.tv_bind_verification_code);
		waitToast("发送验证码成功");
		// Binding with neither a card number nor a code is refused with the incomplete-info toast.
		click(card, R.id.bt_bind_card);
		assertEquals("请输入完整信息！", ShadowToast.getTextOfLatestToast());
		// The code may be asked for again.
		assertEquals(View.VISIBLE, card.findViewById(R.id.tv_bind_verification_code).getVisibility());
		type(card, R.id.ed_bind_card_num, "80005678");
		// Reset so that the next assertion reads the toast from the second click, not the first.
		ShadowToast.reset();
		click(card, R.id.bt_bind_card);
		assertEquals("请输入完整信息！", ShadowToast.getTextOfLatestToast());
		// Neither refused attempt bound a card.
		assertEquals("", backend.user("2").get("ktcardno"));
	}

	@Test
	public void parkingCardCodeMayBeAskedAgainWhenTheNetworkFails() {
		Device.login("2");
		BindingKTCardActivity bind = Device.launch(BindingKTCardActivity.class);
		// With the Backend stopped, the code request fails with the network toast, and the code
		// button must still be offered afterwards.
		Backend.stop();
		click(bind, R.id.tv_bind_verification_code);
		waitToast("请检查网络后重试...");
		assertEquals(View.VISIBLE, bind.findViewById(R.id.tv_bind_verification_code).getVisibility());
		// Device.login calls Backend.start, which brings the Backend back so user 1 can be stored;
		// it is stopped again before the unbind request.
		Device.login("1");
		BindingKTCardActivity unbind = Device.launch(BindingKTCardActivity.class);
		Backend.stop();
		// Cleared so that waitToast cannot be satisfied by the toast left over from the bind half.
		ShadowToast.reset();
		click(unbind, R.id.bt_unbind_card);
		click(unbind, R.id.tv_immediately_unbind_verification_code);
		waitToast("请检查网络后重试...");
		assertEquals(View.VISIBLE, unbind.findViewById(R.id.tv_immediately_unbind_verification_code).getVisibility());
	}

	@Test
	public void creditCardShowsBoundCard() {
		Device.login("1");
		Activity card = fromUserCentre(R.id.user_credit_card_layout);
		Device.waitUntil(() -> card.findViewById(R.id.pay_credit).getVisibility() == View.VISIBLE);
		// User 1 has a bound credit card, so its bank name and last digits show and the no-card
		// panel stays hidden.
		assertEquals("招商银行", text(card, R.id.tv_back_name));
		assertEquals("尾号：5678", text(card, R.id.tv_cardNum));
		assertEquals(View.GONE, card.findViewById(R.id.pay_no_credit).getVisibility());
	}

	@Test
	public void creditCardOffersBindingWithoutCard() {
		Device.login("2");
		Activity card = fromUserCentre(R.id.user_credit_card_layout);
		Device.waitUntil(() -> card.findViewById(R.id.pay_no_credit).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, card.findViewById(R.id.pay_credit).getVisibility());
		click(card, R.id.btn_goto_bind);
		// Peeking keeps the intent queued for Device.next, which then launches it.
		Intent bind = shadowOf(Device.app()).peekNextStartedActivity();
		assertEquals("信用卡绑定", text(Device.next(), R.id.tv_title_text));
		assertEquals("https://op.sample.example/bind.jsp?", bind.getStringExtra("url"));
		// The post data carries the out_trade_no of the first order the Backend recorded. Since
		// setUp reset the Backend, that order is the one this click created.
		assertEquals("from=user&orderid=" + backend.bindOrders.get(0).get("out_trade_no") + "&amount=1&uid=2",
				bind.getStringExtra("postData"));
	}

	@Test
	public void couponListShowsUnusedCouponsAndTheirDescription() {
		Device.login("1");
		Activity coupons = fromUserCentre(R.id.layout_coupon);
		ListView list = coupons.findViewById(R.id.lv_coupon);
		// User 1's unused coupons fill three rows. A row's description stays hidden until that row
		// is tapped.
		Device.waitUntil(() -> list.getChildCount() == 3);
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.layout_coupon_desc).getVisibility());
		list.performItemClick(list.getChildAt(0), 0, 0);
		Device.waitUntil(() -> list.getChildAt(0).findViewById(R.id.layout_coupon_desc).getVisibility() == View.VISIBLE);
		assertEquals("停车费满6元可用", ((TextView) list.getChildAt(0).findViewById(R.id.tv_desc)).getText().toString());
	}

	@Test
	public void couponListOfUserWithoutCouponsIsEmpty() {
		// With coupons 105 and 106 marked used, user 2 is expected to have none left, so the empty
		// view shows and the list has no items.
		backend.coupon("105").put("used", "1");
		backend.coupon("106").put("used", "1");
		Device.login("2");
		Activity coupons = fromUserCentre(R.id.layout_coupon);
		Device.waitUntil(() -> coupons.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView) coupons.findViewById(R.id.lv_coupon)).getCount());
	}
}
