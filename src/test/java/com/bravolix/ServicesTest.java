/*
 * Tests the invite screen, QR scanning from synthetic camera frames, the card balance page,
 * feedback, the services pages with logout, H5Activity GET and POST loads, the bank pay page and
 * the version update. A WebView shadow records what postUrl was given, so posted bodies can be
 * compared with Backend.token output. setUp clears the UpdateManager singleton by reflection and
 * turns H5 encryption on. tearDown waits until the app's HTTP threads end, so none run into the
 * next test. Most navigation pairs a click with Device.next, which starts the screen the click
 * asked for.
 */
package com.bravolix;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;

import com.bravolix.activity.*;
import com.bravolix.commen.UpdateManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Invites, QR scan, card balance, feedback, services, web pages and the update. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServicesTest.PostingWebView.class)
public class ServicesTest {

	/** Robolectric's WebView, also keeping what postUrl was given. */
	@Implements(WebView.class)
	public static class PostingWebView extends ShadowWebView {
		/**
		 * Both stay null until the page posts.
		 */
		String postedUrl, posted;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			// Decoded as UTF-8, so a body can be compared with the form string the test builds.
			posted = new String(data, UTF_8);
		}
	}

	/**
	 * A card URL as the scanner returns it; the balance page appends type and uid parameters.
	 */
	private static final String CARD = "http://wap.parking.example/index.php?m=Api&c=Driver&a=card&cardno=80001234";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Device.backend();
		// A fresh process: no version check done yet, web posts encrypted.
		Field f = UpdateManager.class.getDeclaredField("updateManager");
		f.setAccessible(true);
		f.set(null, null);
		H5Activity.isAddSecret = true;
	}

	@After
	public void tearDown() {
		// Lets requests still running from the test finish before the next one starts.
		settle();
	}

	private static Intent peek() {
		// Looks without consuming, unlike getNextStartedActivity.
		return shadowOf(Device.app()).peekNextStartedActivity();
	}

	private static PostingWebView web(Activity a) {
		// Returns the PostingWebView installed by @Config, so postedUrl and posted can be read.
		return Shadow.extract(a.findViewById(R.id.webview));
	}

	private static <T extends Activity> T click(Activity a, int id) {
		// performClick returns true only if a listener ran, so a dead view fails here.
		assertTrue(a.findViewById(id).performClick());
		// Unchecked cast to whatever screen type the caller expects.
		return (T) Device.next();
	}

	private static View dialogView(int id) {
		return ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(id);
	}

	/** Waits until the app's posts are answered and handled. */
	private static void settle() {
		// Done when no live thread's class name starts with the app's HTTP client prefix; the
		// looper is then drained so their posted callbacks run.
		Device.waitUntil(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith("com.bravolix.net.AsyncHttpClient")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the web page screen the app asked for and waits for its page fetch. */
	private static H5Activity openWeb() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Counted before the screen starts, so the wait below ends once at least one more
		// AsyncTask has completed, taken as the page fetch.
		long done = pool.getCompletedTaskCount();
		H5Activity h5 = (H5Activity) Device.next();
		Device.waitUntil(() -> pool.getCompletedTaskCount() > done);
		shadowOf(Looper.getMainLooper()).idle();
		return h5;
	}

	private static String token(String params) throws Exception {
		// The expected body: the back end's token for these parameters, URL-encoded as in a form
		// post.
		return "token=" + URLEncoder.encode(Backend.token(params), "UTF-8");
	}

	@Test
	public void inviteFriends() throws Exception {
		Device.login("1");
		InviteActivity invite = click(Device.launcher("MainHomeActivity"), R.id.ll_invite);
		assertEquals("http://wap.invite-service.example/index.php?m=Api&c=Driver&a=invitation", web(invite).postedUrl);
		// The invite page is posted the token for uid 1.
		assertEquals(token("uid=1"), web(invite).posted);
		// WeChat is not on the device: the share requests go nowhere, the screen stays.
		assertTrue(invite.findViewById(R.id.center_share_weixin).performClick());
		assertTrue(invite.findViewById(R.id.center_share_circlefriend).performClick());
		assertNull(peek());
		assertFalse(invite.isFinishing());

		invite.findViewById(R.id.center_only_code).performClick();
		// The QR image in the dialog is read back to pixels and decoded with ZXing to check the
		// link it encodes.
		Bitmap qr = ((BitmapDrawable) ((ImageView) dialogView(R.id.alertdialog_iv)).getDrawable()).getBitmap();
		int w = qr.getWidth(), h = qr.getHeight();
		int[] px = new int[w * h];
		qr.getPixels(px, 0, w, 0, 0, w, h);
		assertEquals("http://op.invite-service.example/s/31", new QRCodeReader()
				.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText());

		invite.findViewById(R.id.center_share_message).performClick();
		Intent sms = shadowOf(Device.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// "smsto:" with no recipient leaves the choice of contact to the user; the link ends the
		// body.
		assertEquals(Uri.parse("smsto:"), sms.getData());
		assertTrue(sms.getStringExtra("sms_body").endsWith(" http://op.invite-service.example/s/41"));

		invite.findViewById(R.id.tv_right).performClick();
		Intent h5 = peek();
		assertEquals(H5Activity.class.getName(), h5.getComponent().getClassName());
		// The explanation page is a GET URL with the uid appended.
		assertEquals("http://wap.invite-service.example/index.php?m=Api&c=Driver&a=invi&uid=1", h5.getStringExtra("url"));
		assertEquals("邀请说明", ((TextView) openWeb().findViewById(R.id.tv_title_text)).getText().toString());
	}

	/** Scans from a home tile: a frame without a code, then one with the code; returns the screen opened. */
	private static Activity scan(int tile, String code) throws Exception {
		MipcaActivityCapture capture = click(Device.launcher("MainHomeActivity"), tile);
		SurfaceView preview = capture.findViewById(R.id.preview_view);
		// The preview surface is never created in Robolectric, so its callbacks are fired by hand
		// to open the camera.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(preview.getHolder());
		}
		Camera camera = Device.field(capture, "camera");
		// A frame with no code must neither start a screen nor close the scanner.
		shadowOf(camera).invokePreviewCallback(frame(camera, null));
		assertNull(peek());
		assertFalse(capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(camera, code));
		assertTrue(capture.isFinishing());
		// A decoded code finishes the scanner and releases the camera.
		assertTrue(shadowOf(camera).isReleased());
		return Device.next();
	}

	/** An NV21 preview frame of the camera's preview size: white, with the QR code of text in the middle. */
	private static byte[] frame(Camera camera, String text) throws Exception {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 is a full-size luma plane followed by half-resolution interleaved chroma. Worked
		// for 640×480: 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, 0, size.width * size.height, (byte) 255);
		// Luma 255 is white and chroma 128 is neutral, so the frame is plain white.
		Arrays.fill(nv21, size.width * size.height, nv21.length, (byte) 128);
		// Worked for 640×480: n = 440, x0 = 100, y0 = 20, a square centred with a 20-pixel margin
		// on the shorter side.
		int n = Math.min(size.width, size.height) - 40, x0 = (size.width - n) / 2, y0 = (size.height - n) / 2;
		// With no text, an empty matrix leaves the frame blank.
		BitMatrix qr = text == null ? new BitMatrix(n) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, n, n);
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				if (qr.get(x, y)) {
					// Only luma is darkened for each set module; chroma stays neutral.
					nv21[(y0 + y) * size.width + x0 + x] = 0;
				}
			}
		}
		return nv21;
	}

	@Test
	public void qrScanOpensCardBalanceOrOrder() throws Exception {
		Device.login("1");
		Activity card = scan(R.id.ll_remaining_money, CARD);
		// The card-balance tile routes a card URL to the card balance screen with the scanned
		// text.
		assertTrue(card instanceof CardRemainMoneyActivity);
		assertEquals(CARD, card.getIntent().getStringExtra("scanResult"));

		String order = "http://op.parking.example/interface/app/index.php?m=Api&c=Index&a=order&id=20240501001";
		Activity confirm = scan(R.id.ll_stop_car, order);
		assertEquals(order, confirm.getIntent().getStringExtra("scanResult"));
		TextView orderId = confirm.findViewById(R.id.tv_order_id);
		// The order screen loads the scanned order asynchronously.
		Device.waitUntil(() -> orderId.getText().toString().equals("20240501001"));
	}

	@Test
	public void cardBalancePage() {
		Device.login("1");
		Intent intent = new Intent(Device.app(), CardRemainMoneyActivity.class).putExtra("scanResult", CARD);
		CardRemainMoneyActivity page = Device.launch(CardRemainMoneyActivity.class, intent);
		assertEquals(CARD + "&type=2&uid=1", web(page).getLastLoadedUrl());
		// When logged in, the uid is appended and the quick-login button is hidden.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.tv_right).getVisibility());

		MyApplication.clearUserData();
		page = Device.launch(CardRemainMoneyActivity.class, intent);
		// After logout only type=2 is appended, and quick login is offered.
		assertEquals(CARD + "&type=2", web(page).getLastLoadedUrl());
		TextView quickLogin = page.findViewById(R.id.tv_right);
		assertEquals(View.VISIBLE, quickLogin.getVisibility());
		assertEquals("快捷登录", quickLogin.getText().toString());
		assertTrue(click(page, R.id.tv_right) instanceof LogonActivity);
	}

	@Test
	public void feedbackIsSentAndEmptyTextRefused() {
		Device.login("1");
		FeedBackActivity feedback = click(Device.launch(UserCenterActivity.class), R.id.layout_common_feedback);
		feedback.findViewById(R.id.btn_commit).performClick();
		assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
		// An empty text is refused locally; nothing reaches the back end.
		assertTrue(backend.feedback.isEmpty());

		((EditText) feedback.findViewById(R.id.ed_question_content)).setText("出口扫码很方便");
		feedback.findViewById(R.id.btn_commit).performClick();
		Device.waitUntil(feedback::isFinishing);
		// One feedback record holds the uid and the text, and the screen finishes after the
		// answer.
		assertEquals(1, backend.feedback.size());
		assertEquals("1", backend.feedback.get(0).get("uid"));
		assertEquals("出口扫码很方便", backend.feedback.get(0).get("text"));
	}

	@Test
	public void servicesPagesAndLogout() {
		Device.login("1");
		UserCenterActivity centre = Device.launch(UserCenterActivity.class);
		GoodServiceActivity services = click(centre, R.id.layout_service);
		services.findViewById(R.id.upgrade_version_layout).performClick();
		settle();
		// With the back end's default version, the check shows no dialog and no dot.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(View.INVISIBLE, services.findViewById(R.id.iv_good_service_has_new_version).getVisibility());

		String wap = "http://wap.parking-app.example/index.php?m=Api&";
		int[] rows = { R.id.instruction_layout, R.id.protocol_layout, R.id.about_kuaiting_layout };
		String[] titles = { "使用帮助", "快停用户协议", "关于快停" };
		// The protocol path uses lower-case "driver", as the expected URL requires.
		String[] urls = { "c=Driver&a=help", "c=driver&a=protocol", "c=Driver&a=about" };
		for (int i = 0; i < rows.length; i++) {
			services.findViewById(rows[i]).performClick();
			Intent page = shadowOf(Device.app()).getNextStartedActivity();
			assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
			assertEquals(titles[i], page.getStringExtra("title"));
			// Each help page gets its title and the uid-suffixed URL.
			assertEquals(wap + urls[i] + "&uid=1", page.getStringExtra("url"));
		}

		services.findViewById(R.id.btn_logout).performClick();
		assertEquals("提示", ((TextView) dialogView(R.id.alertdialog_title)).getText().toString());
		// The negative button confirms the logout: the in-memory user, the saved id and the screen
		// all go.
		dialogView(R.id.alertdialog_NegativeButton).performClick();
		assertNull(MyApplication.userData);
		assertFalse(Device.app().getSharedPreferences("user_data", 0).contains("id"));
		assertTrue(services.isFinishing());
		// Back in the user centre, 缴费记录 asks for the login.
		centre.findViewById(R.id.layout_my_consume).performClick();
		assertEquals(LogonActivity.class.getName(), peek().getComponent().getClassName());
	}

	@Test
	public void webPageGetAndPost() throws Exception {
		Device.login("1");
		UserCenterActivity centre = Device.launch(UserCenterActivity.class);
		centre.findViewById(R.id.layout_my_consume).performClick();
		H5Activity post = openWeb();
		String url = "http://wap.parking.example/index.php?m=Api&c=Driver&a=parking";
		assertEquals(url, web(post).postedUrl);
		// The consume record page is posted the uid token, not loaded by GET.
		assertEquals(token("uid=1"), web(post).posted);
		assertEquals("缴费记录", ((TextView) post.findViewById(R.id.tv_title_text)).getText().toString());

		GoodServiceActivity services = click(centre, R.id.layout_service);
		services.findViewById(R.id.instruction_layout).performClick();
		H5Activity get = openWeb();
		assertEquals("http://wap.parking-app.example/index.php?m=Api&c=Driver&a=help&uid=1", web(get).getLastLoadedUrl());
		assertEquals(View.VISIBLE, get.findViewById(R.id.layout_web).getVisibility());
		// A successful load shows the page layout and hides the network error view.
		assertEquals(View.GONE, get.findViewById(R.id.net_err).getVisibility());
		get.findViewById(R.id.iv_back_image).performClick();
		assertTrue(get.isFinishing());
	}

	@Test
	public void bankPayPageAsksBeforeLeaving() {
		Device.login("1");
		// As the order screen opens the bank's page.
		String data = "from=user&orderid=20240501001&amount=1200&uid=1&cardno=6225880212345678";
		// With encryption off, the post data is sent as given, as the equality below shows.
		H5Activity.isAddSecret = false;
		H5Activity bank = Device.launch(H5Activity.class, new Intent(Device.app(), H5Activity.class)
				.putExtra("title", "易宝支付").putExtra("url", "http://op.parking.example/consume.jsp").putExtra("postData", data));
		assertEquals(data, web(bank).posted);
		bank.findViewById(R.id.iv_back_image).performClick();
		// Back does not leave at once; it asks first.
		assertFalse(bank.isFinishing());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("确定", ((TextView) dialogView(R.id.alertdialog_NegativeButton)).getText().toString());
		dialogView(R.id.alertdialog_NegativeButton).performClick();
		// Confirming with "确定" goes to MainActivity and finishes the bank page.
		assertEquals(MainActivity.class.getName(), peek().getComponent().getClassName());
		assertTrue(bank.isFinishing());
	}

	@Test
	public void updateDotDialogAndDownload() {
		// A version code of 2 from the back end makes the home screen offer an update.
		backend.version.put("versionCode", "2");
		MainHomeActivity home = Device.launcher("MainHomeActivity");
		Device.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(View.VISIBLE, home.iv_has_new_version.getVisibility());
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件版本更新", ((TextView) dialogView(R.id.alertdialog_title)).getText().toString());
		// The positive button closes the notice and opens a download dialog with a progress bar.
		dialogView(R.id.alertdialog_PositiveButton).performClick();
		assertFalse(notice.isShowing());
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(download.findViewById(R.id.update_progress));

		Device.waitUntil(() -> peek() != null);
		Intent install = shadowOf(Device.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent points to a downloaded, non-empty APK file, and the progress dialog
		// closes.
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertFalse(download.isShowing());

		UserCenterActivity centre = click(home, R.id.iv_back_image);
		// The new-version dot also shows in the user centre and the services screen.
		assertEquals(View.VISIBLE, centre.findViewById(R.id.iv_user_center_has_new_version).getVisibility());
		GoodServiceActivity services = click(centre, R.id.layout_service);
		assertEquals(View.VISIBLE, services.findViewById(R.id.iv_good_service_has_new_version).getVisibility());
	}

	@Test
	public void sameVersionOffersNoUpdate() {
		MainHomeActivity home = Device.launcher("MainHomeActivity");
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The home dot is GONE here, while the services screen uses INVISIBLE for the same case.
		assertEquals(View.GONE, home.iv_has_new_version.getVisibility());
	}
}
