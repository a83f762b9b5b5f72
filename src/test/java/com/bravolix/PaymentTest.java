/*
 * Drives the parking-order payment flow under Robolectric. Each test logs a user in through
 * Device, opens ProjectOrderConfirmActivity with a scanned order URL, and clicks pay-method and
 * buy views. It then checks the shown texts, toasts and started intents, and reads the order,
 * coupon and user records that Backend holds to confirm what the server was asked to do. Answers
 * arrive asynchronously, so most helpers act on a view and then either wait on a condition with
 * Device.waitUntil or drain the main looper before anything is asserted.
 */
package com.bravolix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravolix.activity.MainActivity;
import com.bravolix.activity.ProjectOrderConfirmActivity;
import com.bravolix.activity.SelectCouponActivity;
import com.bravolix.activity.SelectPayMethodActivity;
import com.bravolix.activity.UserCenterActivity;
import com.bravolix.activity.UserCenterRemainMoneyActivity;
import com.bravolix.data.BindBackCardInfo;
import com.bravolix.data.CouponItem;
import com.bravolix.data.OrderItem;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.velriro.bravolix.R;
import com.velriro.bravolix.wxapi.WXPayEntryActivity;

import backend.Backend;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Paying a parking order, the coupon choice, the pay result screen, the pay-method choice and top-up. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * The order id is appended to this prefix, so the screen gets the same "scanResult" extra a QR
	 * scan would hand it.
	 */
	private static final String ORDER_URL = "http://op.parking.example/interface/app/index.php?m=Api&c=Index&a=order&id=";

	/**
	 * Static so lambdas and static helpers can reach it; setUp replaces it before every test, and
	 * assertions read server-side effects from it.
	 */
	private static Backend backend;

	@Before
	public void setUp() {
		backend = Device.backend();
	}

	@Test
	public void paysParkingOrderWithCouponFromBalance() {
		ProjectOrderConfirmActivity a = openOrder("1", "20240501001");
		String shown = Device.texts(a.getWindow().getDecorView());
		// Each expected value ends with a newline, so it must end one text in the dump; "12\n"
		// cannot match inside "120". The 56.50 balance and three coupons are what the later steps
		// spend.
		assertTrue(shown, shown.contains("20240501001\n") && shown.contains("2小时15分\n") && shown.contains("12\n")
				&& shown.contains("余额：56.50元") && shown.contains("剩余3张"));
		// Row 0 is coupon 101, as the used flag checked at the end shows.
		chooseCoupon(a, 0);
		assertEquals("-5.00元", text(a, R.id.tv_ticket_price_Minus));
		// Worked: price 12 minus the 5.00 coupon leaves 7.0 to pay.
		assertEquals("7.0", text(a, R.id.tv_final_parking_price));
		pay(a, R.id.YouXiPayMethod);
		// The result screen is started after the back end answers, so wait for the start before
		// taking it with Device.next.
		Device.waitUntil(() -> shadowOf(Device.app()).peekNextStartedActivity() != null);
		Activity result = Device.next();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(result instanceof WXPayEntryActivity && a.isFinishing());
		assertEquals("支付成功", text(result, R.id.tv_pay_reselt));
		assertEquals("paid", backend.order("20240501001").get("status"));
		assertEquals("1", backend.coupon("101").get("used"));
		// Worked: 56.50 − 7.0 = 49.5, so the balance was charged the discounted price, not the
		// full 12.
		assertEquals("49.5", backend.user("1").get("price"));
	}

	@Test
	public void otherPayMethodsAndClose() {
		// A price with fen makes the bank post's amount checkable: 8.70 becomes 870 in the post
		// data.
		backend.order("20240501001").put("price", "8.70");
		ProjectOrderConfirmActivity a = openOrder("1", "20240501001");
		pay(a, R.id.WeiXinPayMethod);
		toast("您未安装微信客户端，无法使用微信支付");
		pay(a, R.id.ZhiFuBaoPayMethod);
		toast("支付失败");
		// Neither the WeChat refusal nor the Alipay failure changes the order.
		assertEquals("unpaid", backend.order("20240501001").get("status"));
		pay(a, R.id.BankUnionPayMethod);
		Device.waitUntil(() -> shadowOf(Device.app()).peekNextStartedActivity() != null);
		Intent bank = shadowOf(Device.app()).peekNextStartedActivity();
		assertEquals("http://op.parking.example/consume.jsp", bank.getStringExtra("url"));
		assertTrue(bank.getStringExtra("postData").contains("orderid=20240501001&amount=870&"));
		// Device.next starts the peeked bank intent, so its title can be read.
		assertEquals("易宝支付", text(Device.next(), R.id.tv_title_text));
		AlertDialog dialog = closeAsked(a, R.id.tv_right, "请确认已经支付再关闭！");
		dialog.getWindow().findViewById(R.id.alertdialog_PositiveButton).performClick();
		// The positive button only dismisses the dialog and keeps the order screen; the negative
		// button below is the one that closes it.
		assertFalse(dialog.isShowing() || a.isFinishing());
		closeAsked(a, R.id.tv_right, "请确认已经支付再关闭！").getWindow().findViewById(R.id.alertdialog_NegativeButton).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void shortBalanceOffersTopUpAndBackEndRefuses() {
		// User 2's balance of 3.00 is below this order's price, so balance payment must be
		// refused.
		ProjectOrderConfirmActivity a = openOrder("2", "20240501001");
		assertEquals("余额：3.00元", text(a, R.id.tv_Kuaiting_card_remain));
		// The quick top-up icon shows and the balance method's selected mark stays hidden.
		assertEquals(View.VISIBLE, a.findViewById(R.id.iv_chongzhi_quick).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.YouXiSelectedPayMethod).getVisibility());
		pay(a, R.id.YouXiPayMethod);
		toast("余额不足，请先充值");
		assertEquals("unpaid", backend.order("20240501001").get("status"));
		// Nothing was charged: the stored balance is still 3.
		assertEquals("3", backend.user("2").get("price"));
		a.findViewById(R.id.iv_chongzhi_quick).performClick();
		assertEquals(UserCenterRemainMoneyActivity.class.getName(), nextClass());
	}

	@Test
	public void payRefusedWithoutMethodOrWithCouponNotBelowPrice() {
		ProjectOrderConfirmActivity a = openOrder("1", "20240501002");
		// Buying with no method clicked is refused before any request.
		a.findViewById(R.id.textBuyRightNow).performClick();
		assertEquals("您还未选择支付方式！", ShadowToast.getTextOfLatestToast());
		chooseCoupon(a, 0);
		// A final price of 0.0 means this coupon covers the whole of order 20240501002.
		assertEquals("0.0", text(a, R.id.tv_final_parking_price));
		pay(a, R.id.YouXiPayMethod);
		assertEquals("订单价格必须大于所选择的红包额度", ShadowToast.getTextOfLatestToast());
		assertNull(backend.order("20240501002").get("method"));
		// No method was recorded and no screen was started, so the refusal happens in the app
		// before any payment call.
		assertNull(shadowOf(Device.app()).peekNextStartedActivity());
	}

	@Test
	public void unknownOrderClosesWithReason() {
		ProjectOrderConfirmActivity a = openOrder("1", "20249999999");
		Device.waitUntil(a::isFinishing);
		assertEquals("订单不存在", ShadowToast.getTextOfLatestToast());
		// With the back end stopped, the same valid order URL that works elsewhere must now fail
		// with the fetch-error toast.
		Backend.stop();
		Intent intent = new Intent(Device.app(), ProjectOrderConfirmActivity.class).putExtra("scanResult", ORDER_URL + "20240501001");
		ProjectOrderConfirmActivity offline = Device.launch(ProjectOrderConfirmActivity.class, intent);
		Device.waitUntil(offline::isFinishing);
		assertEquals("获取后台数据失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void couponChoiceSelectsAndUnselects() {
		Device.login("1");
		SelectCouponActivity s = Device.launch(SelectCouponActivity.class);
		AdapterView<?> list = couponList(s);
		// The same three coupons the order screen counts as "剩余3张" for user 1.
		assertEquals(3, list.getCount());
		String rows = Device.texts(list);
		// Starting with the label and splitting into exactly 3 parts means two "停车券" rows, the
		// first at the top. Worked: "停车券\nA停车券\nB" splits into "", "A", "B".
		assertTrue(rows, rows.startsWith("停车券\n") && rows.split("停车券\n").length == 3 && rows.contains("通用券\n"));
		// Each pair is a row and its expected check icon: row 1 toggles on, then off, then row 0
		// is selected.
		for (int[] click : new int[][] { { 1, R.drawable.check_on_ic }, { 1, R.drawable.check_off_ic }, { 0, R.drawable.check_on_ic } }) {
			// A null view is passed; position and id are both the row index.
			list.performItemClick(null, click[0], click[0]);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(click[1], image(list.getChildAt(click[0]), R.id.iv_select));
		}
		s.findViewById(R.id.tv_right).performClick();
		assertTrue(s.isFinishing());
		// The confirmed result carries the selected row 0 as coupon 101.
		assertEquals("101", ((CouponItem) shadowOf(s).getResultIntent().getSerializableExtra("coupon")).id);
	}

	@Test
	public void payResultScreenShowsOutcomeAndGoesHome() {
		OrderItem order = new OrderItem();
		order.out_trade_no = "20240501001";
		order.time = "2小时15分";
		order.price = "12";
		// The result screen takes its order from this static field, so it must be set before each
		// launch below.
		ProjectOrderConfirmActivity.order = order;
		// A plain "resultCode" of 0 shows success and −2 shows failure.
		Activity ok = result("resultCode", 0);
		assertTrue(Device.texts(ok.getWindow().getDecorView()).contains("支付成功\n订单号：\n20240501001\n"));
		assertEquals(R.drawable.ok, image(ok.getWindow().getDecorView(), R.id.tv_pay_reselt_icon));
		assertEquals("支付失败", text(result("resultCode", -2), R.id.tv_pay_reselt));
		// The SDK-style error-code extra is read too; −2 gives the failure icon.
		Activity failed = result(IWXAPI.EXTRA_RESP_ERRCODE, -2);
		assertEquals(R.drawable.pay_fail, image(failed.getWindow().getDecorView(), R.id.tv_pay_reselt_icon));
		back(failed);
		assertTrue(failed.isFinishing());
		// Backing out of a failed payment only finishes the screen and starts nothing.
		assertNull(shadowOf(Device.app()).peekNextStartedActivity());
		Activity paid = result(IWXAPI.EXTRA_RESP_ERRCODE, 0);
		assertEquals("支付成功", text(paid, R.id.tv_pay_reselt));
		back(paid);
		Intent home = shadowOf(Device.app()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		// After a success, back returns to MainActivity with CLEAR_TOP set, and the result screen
		// finishes.
		assertTrue(paid.isFinishing() && (home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void payMethodChoiceAfterLogin() {
		Device.login("2");
		BindBackCardInfo item = new BindBackCardInfo();
		// The field values are what the bind post below carries; the uid comes from the login, not
		// from the item.
		item.isbank = "0";
		item.out_trade_no = "B202405011200001";
		item.price = "0.01";
		Intent intent = new Intent(Device.app(), SelectPayMethodActivity.class).putExtra("BindBackCardInfo", item);
		SelectPayMethodActivity a = Device.launch(SelectPayMethodActivity.class, intent);
		a.findViewById(R.id.btn_goto_bind).performClick();
		Intent bind = shadowOf(Device.app()).peekNextStartedActivity();
		assertEquals("from=user&orderid=B202405011200001&amount=0.01&uid=2", bind.getStringExtra("postData"));
		assertEquals("信用卡绑定", text(Device.next(), R.id.tv_title_text));
		a.findViewById(R.id.btn_goto_chizhi).performClick();
		assertEquals(UserCenterRemainMoneyActivity.class.getName(), nextClass());
		// The negative button confirms the skip, which finishes the screen and opens the user
		// centre.
		closeAsked(a, R.id.tv_right, "选择跳过可能影响您的停车服务\n您也可以在\"个人中心\"重新选择支付方式")
				.getWindow().findViewById(R.id.alertdialog_NegativeButton).performClick();
		assertTrue(a.isFinishing());
		assertEquals(UserCenterActivity.class.getName(), nextClass());
	}

	@Test
	public void topUpShowsDiscountAndAlipayUnpaid() {
		// Before any login the balance reads ￥0.00.
		assertEquals("￥0.00", text(Device.launch(UserCenterRemainMoneyActivity.class), R.id.tv_remain_content));
		Device.login("1");
		UserCenterRemainMoneyActivity a = Device.launch(UserCenterRemainMoneyActivity.class);
		// Here the balance is shown as "56.5", unlike the "56.50元" of the order screen.
		assertEquals("￥56.5", text(a, R.id.tv_remain_content));
		AdapterView<?> amounts = (AdapterView<?>) a.findViewById(R.id.ls_mainhome_item_list);
		// The second amount row; its discounted price is 40.0.
		amounts.performItemClick(amounts.getChildAt(1), 1, 1);
		assertEquals("40.0", text(a, R.id.tv_discountPrice));
		// The index of the record this click adds, so it can be read without knowing earlier ones.
		int topups = backend.topups.size();
		a.findViewById(R.id.ly_main_home_bottom_left).performClick();
		toast("支付失败");
		Map<String, String> made = backend.topups.get(topups);
		// Alipay failed, yet a top-up of 40 for user 1 is recorded and left unpaid.
		assertEquals("1|40|unpaid", made.get("uid") + "|" + made.get("price") + "|" + made.get("status"));
		a.findViewById(R.id.ly_main_home_bottom_right).performClick();
		assertEquals("该功能正在开发中！", ShadowToast.getTextOfLatestToast());
	}

	/** Opens the order screen as the QR scan does, and waits for the back end's answer. */
	private static ProjectOrderConfirmActivity openOrder(String uid, String orderId) {
		Device.login(uid);
		Intent intent = new Intent(Device.app(), ProjectOrderConfirmActivity.class).putExtra("scanResult", ORDER_URL + orderId);
		ProjectOrderConfirmActivity a = Device.launch(ProjectOrderConfirmActivity.class, intent);
		// Ends on either outcome: an order id is shown, or the screen finishes itself, as it does
		// for an unknown or unreachable order.
		Device.waitUntil(() -> a.isFinishing() || text(a, R.id.tv_order_id).length() > 0);
		return a;
	}

	/** Picks a coupon row in SelectCouponActivity (opened from the order) and hands its result back. */
	private static void chooseCoupon(ProjectOrderConfirmActivity a, int row) {
		a.findViewById(R.id.layout_choose_coupon).performClick();
		// Peeked, not consumed, so the same request intent can be paired with the child's result
		// below.
		Intent request = shadowOf(Device.app()).peekNextStartedActivity();
		SelectCouponActivity s = (SelectCouponActivity) Device.next();
		AdapterView<?> list = couponList(s);
		list.performItemClick(null, row, row);
		s.findViewById(R.id.tv_right).performClick();
		// The order screen gets the coupon result delivered by hand with the original request,
		// since Robolectric does not hand a started child's result back on its own.
		shadowOf(a).receiveResult(request, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AdapterView<?> couponList(SelectCouponActivity s) {
		AdapterView<?> list = (AdapterView<?>) s.findViewById(R.id.lv_coupon);
		// Rows appear only after the coupon list is fetched.
		Device.waitUntil(() -> list.getChildCount() > 0);
		return list;
	}

	private static void pay(Activity a, int method) {
		// The method must be selected before the buy button is pressed.
		a.findViewById(method).performClick();
		a.findViewById(R.id.textBuyRightNow).performClick();
	}

	private static AlertDialog closeAsked(Activity a, int button, String question) {
		a.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fails the test if a different question is shown, so callers can then press either button
		// on the returned dialog.
		assertEquals(question, ((TextView) dialog.getWindow().findViewById(R.id.alertdialog_message)).getText().toString());
		return dialog;
	}

	private static Activity result(String extra, int code) {
		Intent intent = new Intent(Device.app(), WXPayEntryActivity.class).putExtra(extra, code);
		if (extra.equals(IWXAPI.EXTRA_RESP_ERRCODE)) {
			// Only the SDK-style intent gets a response type along with its error code.
			intent.putExtra(IWXAPI.EXTRA_RESP_TYPE, 5);
		}
		Activity a = Device.launch(WXPayEntryActivity.class, intent);
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private static void back(Activity a) {
		// Only the key-down event is sent.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static String nextClass() {
		// Unlike peekNextStartedActivity, this consumes the intent, so the next check sees the one
		// after it.
		return shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName();
	}

	private static void toast(String text) {
		// Polls because the toast follows an asynchronous answer.
		Device.waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int image(View parent, int id) {
		// The resource id the drawable was built from, compared with R.drawable ids.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
