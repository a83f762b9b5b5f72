/*
 * Static helpers that start the app's screens with explicit intents, show short toasts, and build
 * alert dialogs with custom layouts. Most navigation methods build an Intent for the target
 * activity, attach the extras that screen reads by key, and start it from the calling activity;
 * some also finish the caller so it leaves the back stack. The dialog helpers show an AlertDialog
 * first and then replace its window content with a custom layout, routing button clicks to
 * KTAlertDialogOnClickListener callbacks that receive the dialog. No instance state is kept; the
 * only shared state touched is H5Activity's static isAddSecret flag.
 */
package com.bravolix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velriro.bravolix.R;
import com.velriro.bravolix.wxapi.WXPayEntryActivity;
import com.bravolix.activity.BindingKTCardActivity;
import com.bravolix.activity.BingCreditCardActivity;
import com.bravolix.activity.CardRemainMoneyActivity;
import com.bravolix.activity.CouponActivity;
import com.bravolix.activity.FeedBackActivity;
import com.bravolix.activity.GoodServiceActivity;
import com.bravolix.activity.GuideViewActivity;
import com.bravolix.activity.H5Activity;
import com.bravolix.activity.InviteActivity;
import com.bravolix.activity.LogonActivity;
import com.bravolix.activity.MainActivity;
import com.bravolix.activity.MessageActivity;
import com.bravolix.activity.MipcaActivityCapture;
import com.bravolix.activity.ProjectOrderConfirmActivity;
import com.bravolix.activity.SelectPayMethodActivity;
import com.bravolix.activity.UserCenterActivity;
import com.bravolix.activity.UserCenterRemainMoneyActivity;
import com.bravolix.activity.UserDetailActivity;
import com.bravolix.data.BindBackCardInfo;

public class UIHelper {

	/**
	 * 显示绑卡H5
	 */
	public static void showBindCardH5Activity(Activity activity,String orderid,String amount,String uid) {
		String availUrl = "https://op.sample.example/bind.jsp?";
		// The query string is joined by plain concatenation, so the values go in exactly as given,
		// with no URL encoding, and a null argument appears as the text null.
		String postData = "from=user&orderid="+orderid+"&amount="+amount+"&uid="+uid;
		// isAddSecret is a static field, not an intent extra, so it is set before the launch and
		// stays shared across every H5Activity start in the process.
		H5Activity.isAddSecret = false;
		UIHelper.showH5Activity(activity,"信用卡绑定",availUrl,postData);
	}

	/**
	 * 显示主页
	 */
	public static void showHome(Activity activity) {
		Intent intent = new Intent(activity, MainActivity.class);
		// With CLEAR_TOP, an existing MainActivity in the task is kept and every activity above it
		// is removed, so home becomes the top screen rather than a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		// The caller is finished too, so Back from home does not return to it.
		activity.finish();
	}

	public static void showSelectPayMethod(Activity activity, BindBackCardInfo item) {
		Intent intent = new Intent(activity, SelectPayMethodActivity.class);
		// The card info travels as an extra under the key BindBackCardInfo, so the type must be
		// Serializable or Parcelable for this putExtra overload to compile.
		intent.putExtra("BindBackCardInfo", item);
		activity.startActivity(intent);
		activity.finish();

	}

	/**
	 * Opens LogonActivity as a full activity; it accepts any Context, unlike the other navigation
	 * helpers, which take an Activity.
	 */
	public static void showLoginDialog(Context context) {
		Intent intent = new Intent(context, LogonActivity.class);
		context.startActivity(intent);
	}

	public static void ToastMessage(Context cont, String msg) {

		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * This overload takes a string resource id and lets Toast resolve the text.
	 */
	public static void ToastMessage(Context cont, int msg) {

		Toast.makeText(cont, msg, Toast.LENGTH_SHORT).show();
	}

	public static void ToastMessage(Context cont, String msg, int time) {

		Toast.makeText(cont, msg, time).show();
	}
	public static void ToastImageMessage(Context cont, String msg, int time) {

		// The context is cast to Activity to reach its inflater, so passing any other Context
		// throws ClassCastException.
		LayoutInflater inflater = ((Activity)cont).getLayoutInflater();
		// Inflated with a null parent, so the root's layout parameters are ignored and the toast
		// window sizes the view.
		View view = inflater.inflate(R.layout.image_toast, null);
		TextView textview = (TextView) view.findViewById(R.id.tx_popup_info);
		textview.setText(msg);
		Toast toast = new Toast(cont);
		toast.setDuration(time);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	/**
	 * 
	 * @param title
	 *            标题
	 * @param message
	 *            内容
	 * @param leftButtonStr
	 *            左侧按钮的标题
	 * @param rightButtonStr
	 *            右侧按钮标题
	 * @param leftListener
	 *            左侧按钮监听事件
	 * @param rightListener
	 *            右侧按钮监听事件
	 * @param onlyOneButton
	 *            是否是单按钮
	 */
	public static void showAlertDialog(final Activity context, String title,
			String message, String leftButtonStr, String rightButtonStr,
			final KTAlertDialogOnClickListener leftListener,
			final KTAlertDialogOnClickListener rightListener,
			boolean onlyOneButton) {

		final AlertDialog myDialog = new AlertDialog.Builder(context).create();
		// The dialog is shown before its window content is replaced, so the AlertDialog's own
		// setup has already run and cannot overwrite the custom layout installed next.
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.alertdialog);
		TextView dialogtitle = (TextView) myDialog.getWindow().findViewById(
				R.id.alertdialog_title);
		TextView dialogmessage = (TextView) myDialog.getWindow().findViewById(
				R.id.alertdialog_message);
		Button leftButton = (Button) myDialog.getWindow().findViewById(
				R.id.alertdialog_PositiveButton);
		Button rightButton = (Button) myDialog.getWindow().findViewById(
				R.id.alertdialog_NegativeButton);
		View line = myDialog.getWindow().findViewById(
				R.id.alertdialog_line);
		dialogtitle.setText(title);
		dialogmessage.setText(message);
		leftButton.setText(leftButtonStr);
		rightButton.setText(rightButtonStr);
		// This looks up the same view as leftButton again; clicks do not dismiss the dialog, so
		// each listener must dismiss it through the dialog argument and must be non-null while its
		// button is visible.
		myDialog.getWindow()
				.findViewById(R.id.alertdialog_PositiveButton)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						leftListener.onClick(myDialog, v);

					}

				});

		rightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rightListener.onClick(myDialog, v);

			}
		});
		// In one-button mode the right button and divider are hidden and Back or an outside touch
		// cannot close the dialog, so only the left listener can end it; two-button dialogs keep
		// the default cancelable behaviour.
		if (onlyOneButton) {
			rightButton.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			myDialog.setCancelable(false);
		}

	}

	public static void showAlertDialogBitmap(final Activity context,
			Bitmap bitmap) {

		final AlertDialog myDialog = new AlertDialog.Builder(context).create();
		// Same show-then-replace order as showAlertDialog; this layout has no buttons, so the
		// dialog closes only through normal cancellation.
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.alertdialog_shou_erweima);
		ImageView dialogtitle = (ImageView) myDialog.getWindow().findViewById(
				R.id.alertdialog_iv);
		dialogtitle.setImageBitmap(bitmap);

	}

	/**
	 * Callback for the custom dialog buttons; it receives the dialog as well as the clicked view,
	 * so the handler can dismiss or inspect it.
	 */
	public interface KTAlertDialogOnClickListener {

		public abstract void onClick(AlertDialog dialog, View v);

	}

	public static void showInviteAcitvity(Activity activity) {
		Intent intent = new Intent(activity, InviteActivity.class);
		activity.startActivity(intent);
	}

	public static void showCarRemainMoney(Activity activity,String scanResult) {
		Intent intent = new Intent(activity, CardRemainMoneyActivity.class);
		// The scanned text is passed on under the key scanResult.
		intent.putExtra("scanResult", scanResult);
		activity.startActivity(intent);
	}

	public static void showUserCenterAcitvity(Activity activity) {
		Intent intent = new Intent(activity, UserCenterActivity.class);
		// With SINGLE_TOP, if the user center is already on top it is reused and gets the intent
		// through onNewIntent instead of being stacked again.
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	public static void showProjectOrderConfirmAcitvity(Activity activity,String scanResult) {
		Intent intent = new Intent(activity, ProjectOrderConfirmActivity.class);
		intent.putExtra("scanResult", scanResult);
		activity.startActivity(intent);
	}

	public static void showscanAcitvityToView(Activity activity) {
		Intent intent = new Intent(activity, MipcaActivityCapture.class);
		// The token extra is the only difference from showscanAcitvityToOrder: 0 here and 1 there,
		// so the capture screen can branch on it.
		intent.putExtra("token", 0);
		activity.startActivity(intent);
	}

	public static void showscanAcitvityToOrder(Activity activity) {
		Intent intent = new Intent(activity, MipcaActivityCapture.class);
		intent.putExtra("token", 1);
		activity.startActivity(intent);
	}

	public static void showFeedBackAcitvity(Activity activity) {
		Intent intent = new Intent(activity, FeedBackActivity.class);
		activity.startActivity(intent);
	}

	public static void showGoodServiceActivity(Activity activity) {
		Intent intent = new Intent(activity, GoodServiceActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * The target screen receives title, url and postData as extras; showBindCardH5Activity passes
	 * its built query string through postData.
	 */
	public static void showH5Activity(Activity activity, String title, String url, String postData) {
		Intent intent = new Intent(activity, H5Activity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		intent.putExtra("postData", postData);
		activity.startActivity(intent);
	}

	public static void showUserCenterRemainMoneyAcitvity(Activity activity) {
		Intent intent = new Intent(activity, UserCenterRemainMoneyActivity.class);
		activity.startActivity(intent);
	}

	public static void showUserUserDetailAcitvity(Activity activity) {
		Intent intent = new Intent(activity, UserDetailActivity.class);
		activity.startActivity(intent);
	}
	public static void showBingcreditCardActivity(Activity activity) {
		Intent intent = new Intent(activity, BingCreditCardActivity.class);
		activity.startActivity(intent);
	}

	public static void showCouponActivity(Activity activity) {
		Intent intent = new Intent(activity,CouponActivity.class);
		activity.startActivity(intent);
	}

	public static void showGuid(Activity activity) {
		// Like showHome, the caller is finished after the guide starts, so it is removed from the
		// back stack.
		Intent intet = new Intent(activity,GuideViewActivity.class);
		activity.startActivity(intet);
		activity.finish();
	}

	public static void shouWXEntryActivity(Activity activity, int payResult) {
		Intent intet = new Intent(activity,WXPayEntryActivity.class);
		// The payment result code is forwarded under the key resultCode before the caller
		// finishes.
		intet.putExtra("resultCode",payResult);
		activity.startActivity(intet);
		activity.finish();
	}

	public static void showMessage(Activity activity) {
		Intent intet = new Intent(activity,MessageActivity.class);
		activity.startActivity(intet);
	}
	/**
	 * Plain launch with no extras, like showMessage above.
	 */
	public static void showBindKTCard(Activity activity) {
		Intent intet = new Intent(activity,BindingKTCardActivity.class);
		activity.startActivity(intet);
	}
}
