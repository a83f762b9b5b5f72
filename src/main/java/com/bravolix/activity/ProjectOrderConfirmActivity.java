/*
 * Shows a parking-fee order fetched from a scanned URL, lets the user pick a coupon and one of
 * four payment methods, and then submits the payment. onCreate reads the scan URL, binds the views
 * and posts an encrypted uid to that URL. A status "1" reply fills the static order and drives
 * updateOrderInfo; any other outcome closes the screen. Pressing pay first posts the order
 * structure to the server, and only after it accepts does actuallyCommetOrder hand off to balance,
 * WeChat, Alipay or an H5 card page. Alipay and balance results come back through mHandler, and
 * coupon choices return through onActivityResult, which re-runs updateOrderInfo.
 */
package com.bravolix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.AliPay;
import com.alipay.sdk.pay.PayResult;
import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.bravolix.data.CouponItem;
import com.bravolix.data.OrderItem;
import com.bravolix.data.UserData;
import com.bravolix.net.AsyncHttpClient;
import com.bravolix.net.AsyncHttpResponseHandler;
import com.bravolix.net.RequestParams;
import com.bravolix.utils.DES3Utils;
import com.bravolix.utils.ParserJSON;
import com.bravolix.utils.UIHelper;
import com.weixin.sdk.pay.WeiXinPay;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

@SuppressLint({ "DefaultLocale", "HandlerLeak" })
public class ProjectOrderConfirmActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "ProjectOrderConfirmActivity";
	private TextView btnOrderConfirmSubmit;
	private TextView tv_right;
	private String scanResultUrl;
	// Static, and set only when the order fetch succeeds. The display and payment methods read its
	// fields directly, so they may run only after that fetch has filled it.
	public static OrderItem order;
	private RelativeLayout layout_choose_coupon;
	private TextView tv_order_id;		//订单编号

	// Null means no coupon is chosen. It is set only in onActivityResult and is sent to
	// SelectCouponActivity as the current choice.
	private CouponItem couponitem;
	private UserData userData;
	
	private TextView tv_logon_text;
	private TextView tv_parking_internal;	//停车时间
	private TextView tv_parking_price;
	private TextView tv_parking_price_desc;
	private TextView tv_coupon_amount;
	
	private TextView tv_ticket_price_Minus;	//抵用券面值
	private TextView tv_final_parking_price;	//实际停车费
	private TextView tv_Kuaiting_card_remain;
	private ImageView iv_chongzhi_quick;
	
	private RelativeLayout YouXiPayMethod;
	private RelativeLayout BankUnionPayMethod;
	private RelativeLayout ZhiFuBaoPayMethod;
	private RelativeLayout WeiXinPayMethod;
	
	private ImageView YouXiSelectedPayMethod;
	private ImageView zfbSelectedPayMethod;
	private ImageView BankUnionSelectedPayMethod;
	private ImageView WeiXinPaySelectedPayMethod2;
	
	// Message code for a finished balance payment. It differs from SDK_ALI_PAY_FLAG (1), so
	// mHandler can tell the two results apart.
	private static final int REMAIN_MONEY_PAY_SUCCESS = 10;

	
	protected static final int DELIVER = 1;
	protected static final int SELF_TAKE = 2;
	// Holds the four selection marks so onPayMethodChange can clear them all before marking one.
	private ArrayList<ImageView>  payMethodArrayList = new ArrayList<ImageView>();
	// Null until a method is picked. Its view id selects both the amount key sent to the server
	// and the payment branch taken afterwards.
	private ImageView currentPayMethod;
	// Written by payButtonOnClik before its request and read in that request's success callback,
	// so the amount charged is the one computed at click time.
	double acturalPrice;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_project_order_confirm);
		// Views are bound before the fetch starts, because its success callback writes straight
		// into them.
		initData();
		initView();
		getPorkingInfoRequest();
	}
	// Copies the shared user data and the scanned URL from the launching intent. onResume calls it
	// again, so both are re-read each time the screen returns to the foreground.
	private void initData() {
		userData = MyApplication.userData;
		Intent intent = getIntent();
		if(intent != null){
			scanResultUrl = intent.getStringExtra("scanResult");
		}
	}
	private void initView() {
		tv_logon_text = (TextView) findViewById(R.id.tv_title_text);
		tv_logon_text.setText("支付停车费");
		ImageView ivBack =  (ImageView) findViewById(R.id.iv_back_image);
		ivBack.setVisibility(View.GONE);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right .setVisibility(View.VISIBLE);
		tv_right.setText("关闭");
		tv_right.setOnClickListener(this);
		
		btnOrderConfirmSubmit = (TextView) findViewById(R.id.textBuyRightNow);
		btnOrderConfirmSubmit.setOnClickListener(this);
		
		layout_choose_coupon = (RelativeLayout) findViewById(R.id.layout_choose_coupon);
		layout_choose_coupon.setOnClickListener(this);
		
		tv_order_id = (TextView) findViewById(R.id.tv_order_id);
		tv_parking_internal = (TextView) findViewById(R.id.tv_parking_internal);
		tv_parking_price = (TextView) findViewById(R.id.tv_parking_price);
		
		tv_coupon_amount = (TextView) findViewById(R.id.tv_coupon_amount);
		tv_Kuaiting_card_remain = (TextView) findViewById(R.id.tv_Kuaiting_card_remain);
		
		tv_parking_price_desc = (TextView) findViewById(R.id.tv_parking_price_desc);
		tv_ticket_price_Minus = (TextView) findViewById(R.id.tv_ticket_price_Minus);
		tv_final_parking_price = (TextView) findViewById(R.id.tv_final_parking_price);
		
		YouXiPayMethod = (RelativeLayout) findViewById(R.id.YouXiPayMethod);
		YouXiPayMethod.setOnClickListener(this);
		BankUnionPayMethod = (RelativeLayout) findViewById(R.id.BankUnionPayMethod);
		BankUnionPayMethod.setOnClickListener(this);
		ZhiFuBaoPayMethod = (RelativeLayout) findViewById(R.id.ZhiFuBaoPayMethod);
		ZhiFuBaoPayMethod.setOnClickListener(this);
		WeiXinPayMethod = (RelativeLayout) findViewById(R.id.WeiXinPayMethod);
		WeiXinPayMethod.setOnClickListener(this);
		
		YouXiSelectedPayMethod = (ImageView) findViewById(R.id.YouXiSelectedPayMethod);
		zfbSelectedPayMethod = (ImageView) findViewById(R.id.zfbSelectedPayMethod);
		WeiXinPaySelectedPayMethod2 = (ImageView) findViewById(R.id.WeiXinPaySelectedPayMethod2);
		BankUnionSelectedPayMethod = (ImageView) findViewById(R.id.BankUnionSelectedPayMethod);
		
		payMethodArrayList.add(YouXiSelectedPayMethod);
		payMethodArrayList.add(zfbSelectedPayMethod);
		payMethodArrayList.add(WeiXinPaySelectedPayMethod2);
		payMethodArrayList.add(BankUnionSelectedPayMethod);
		
		iv_chongzhi_quick = (ImageView) findViewById(R.id.iv_chongzhi_quick);
		
		iv_chongzhi_quick.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}
	
	// Serializes the uid parameters and passes them through DES3Utils.DESEncryption. Spaces are
	// stripped from the result, which is posted as the single token field to the scanned URL.
	private void getPorkingInfoRequest() {
		RequestParams params = new RequestParams();
		params.put("uid", MyApplication.userData.id);
		RequestParams params1 = new RequestParams();
		String info = DES3Utils.DESEncryption(params.toString()).replaceAll(" ", "");
		params1.add("token", info);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(scanResultUrl, params1, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// The parsed list holds the status string at index 0 and the message at index 1.
				// Index 2 holds the OrderItem, which is read only when the status is "1".
				ArrayList resultcode = ParserJSON.sendOrderInfoRequest(content);
				String status = (String) resultcode.get(0);
				String contentStr = (String) resultcode.get(1);
				if (status.equals("1")) {
					order = (OrderItem) resultcode.get(2);
					updateOrderInfo();
				} else {
					Toast.makeText(ProjectOrderConfirmActivity.this, contentStr, Toast.LENGTH_SHORT).show();
					// With no order there is nothing to show or pay, so a failed reply closes the
					// screen, as a network failure does below.
					ProjectOrderConfirmActivity.this.finish();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(ProjectOrderConfirmActivity.this, "获取后台数据失败", Toast.LENGTH_SHORT).show();
				ProjectOrderConfirmActivity.this.finish();
			}
		});
	}
	
	//更新订单信息
	private void updateOrderInfo() {
		// Recomputes every amount from order and couponitem. For example, price "20" with a "5"
		// coupon shows "-5.00元" and a final price of 15.0. A balance of 12 is below 15, so the
		// recharge icon shows and the balance mark is hidden.
		tv_order_id.setText(order.out_trade_no);
		tv_parking_internal.setText(order.time);
		tv_parking_price.setText(order.price);
		
		double couponPrice = 0.0;
		
		if(couponitem != null){//选择了有效的红包
			couponPrice = Double.parseDouble(couponitem.price);
			String minusStr = String.format("-%.2f元", couponPrice);
			tv_ticket_price_Minus.setText(minusStr);
		}else {//可用没有时的显示
			tv_ticket_price_Minus.setText("无");
		}
		
		if(couponitem != null){//选择了有效的红包
			tv_coupon_amount.setText(""+couponitem.price+"元");
		}else {//可用没有时的显示
			// With no coupon chosen, the row shows how many coupons the order reports as left.
			tv_coupon_amount.setText(String.format("剩余%s张", order.rednum));
		}
		
		tv_parking_price_desc.setText(""+order.price);
		
		// This local value is used only for display; the amount actually paid is recomputed in
		// payButtonOnClik.
		double acturalPrice = Double.parseDouble(order.price) - couponPrice;
		tv_final_parking_price.setText(""+acturalPrice);
		
		
		double RemainMoneyOfUser = Double.parseDouble(order.balance);
		 String RemainMoneyOfUserStr = String.format("余额：%.2f元", RemainMoneyOfUser);
		if(userData!=null){
			tv_Kuaiting_card_remain.setText(RemainMoneyOfUserStr);
		}
		
		boolean userHasEnoughMoneyToPay  = false; //用户是否有足够余额支付停车费
		// The check uses >=, so a balance exactly equal to the final price counts as enough.
		userHasEnoughMoneyToPay = RemainMoneyOfUser  >=acturalPrice;
		if(userHasEnoughMoneyToPay){
			iv_chongzhi_quick.setVisibility(View.GONE);
			YouXiSelectedPayMethod.setVisibility(View.VISIBLE);
		}else {
			iv_chongzhi_quick.setVisibility(View.VISIBLE);
			YouXiSelectedPayMethod.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_choose_coupon://抵用券选择
			Intent intent = new Intent(this, SelectCouponActivity.class);
			intent.putExtra("selectedCoupon", couponitem);
			// Request code 0 is the value onActivityResult checks for.
			startActivityForResult(intent, 0);
			break;
		case R.id.textBuyRightNow://确认支付
			payButtonOnClik();
			break;
		case R.id.tv_right://点击确认支付后关闭的关闭
			closeButtonOnclick();
			break;
			
		case R.id.YouXiPayMethod://有喜余额
			onPayMethodChange(YouXiSelectedPayMethod);
			break;
		case R.id.iv_chongzhi_quick://有喜余额去充值
			UIHelper.showUserCenterRemainMoneyAcitvity(this);
			break;
		case R.id.WeiXinPayMethod://微信支付
			onPayMethodChange(WeiXinPaySelectedPayMethod2);
			break;
		case R.id.ZhiFuBaoPayMethod://支付宝
			onPayMethodChange(zfbSelectedPayMethod);
			break;
		case R.id.BankUnionPayMethod://易宝
			onPayMethodChange(BankUnionSelectedPayMethod);
			break;
		default:
			break;
		}
	}
	// Asks for confirmation before leaving. The left button only dismisses the dialog, while the
	// right button finishes the activity.
	private void closeButtonOnclick() {
		UIHelper.KTAlertDialogOnClickListener leftListener = new UIHelper.KTAlertDialogOnClickListener() {
			@Override
			public void onClick(AlertDialog dialog, View view) {
				dialog.dismiss();
			}
		};
		UIHelper.KTAlertDialogOnClickListener rightListener = new UIHelper.KTAlertDialogOnClickListener() {
			
			@Override
			public void onClick(AlertDialog alertDialog, View v) {
				ProjectOrderConfirmActivity.this.finish();
			}
		};
		UIHelper.showAlertDialog(this, "温馨小提示", "请确认已经支付再关闭！", "返回", "已支付关闭", leftListener, rightListener, false);
	}

	// Needs a selected method and a coupon smaller than the price. With price 5 and coupon 5 the
	// remainder is 0, so a toast appears and no request is sent.
	private void payButtonOnClik() {
		if(currentPayMethod==null){
			UIHelper.ToastMessage(this, "您还未选择支付方式！");
			return;
		}
		String url = "http://op.parking.example/interface/app/index.php?m=Api&c=Index&a=paystructure";
		RequestParams params = new RequestParams();
		params.put("order_id", order.out_trade_no);
		// Starts again from the order price on each click, so a coupon is subtracted once per
		// attempt rather than accumulating.
		acturalPrice = Double.parseDouble(order.price);
		if(couponitem != null ){
			params.put("rednum_id", couponitem.id);
			params.put("rednum", couponitem.price);
			acturalPrice  -= Double.parseDouble(couponitem.price);
			if(acturalPrice <=0){
				UIHelper.ToastMessage(ProjectOrderConfirmActivity.this, "订单价格必须大于所选择的红包额度");
				return;
			}
		}
		// String.valueOf on a double yields text such as "15.0". That text is sent as the amount.
		String acturalPriceStr = String.valueOf(acturalPrice);
		
		// Only the chosen method's key gets the amount, which tells the server both the channel
		// and the sum.
		switch (currentPayMethod.getId()) {
		case R.id.YouXiSelectedPayMethod://有喜余额支付
			params.put("ynum", acturalPriceStr);
			break;
		case R.id.WeiXinPaySelectedPayMethod2://微信支付
			params.put("wnum", acturalPriceStr);
			break;
		case R.id.zfbSelectedPayMethod://支付宝支付
			params.put("znum", acturalPriceStr);
			break;
		case R.id.BankUnionSelectedPayMethod://易宝支付
			params.put("enum", acturalPriceStr);
			break;
		default:
			break;
		}

		// Same token wrapping as the order fetch: the encrypted parameter string is the only field
		// posted.
		RequestParams params1 = new RequestParams();
		String info = DES3Utils.DESEncryption(params.toString()).replaceAll(" ", "");
		params1.add("token", info);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params1, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				ArrayList<String> resultcode = ParserJSON.sendCommonRequest(content);
				String status = resultcode.get(0);
				String contentStr = resultcode.get(1);
				if (status.equals("1")) {
					//服务起完成订单结构的确认
					actuallyCommetOrder(acturalPrice);
				} else {
					Toast.makeText(ProjectOrderConfirmActivity.this, contentStr, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(ProjectOrderConfirmActivity.this, "请检查网络设置...", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// Runs only after the server accepts the order structure. WeChat and card payments take whole
	// cents, rounded rather than truncated: 15.0 becomes 1500, and 0.29*100, stored as 28.999…,
	// still becomes 29.
	private void actuallyCommetOrder(double orderPrice) {
	
			//按所选支付方式提交订单
		switch (currentPayMethod.getId()) {
		case R.id.YouXiSelectedPayMethod://有喜余额支付
			kuaitingPay(orderPrice);
			break;
		case R.id.WeiXinPaySelectedPayMethod2://微信支付
			weiXinPay((int)Math.round(orderPrice*100));
			break;
		case R.id.zfbSelectedPayMethod://支付宝支付
			String orderid = order.out_trade_no;
			// mHandler is passed in here; its SDK_ALI_PAY_FLAG case reads msg.obj as the result
			// string.
			AliPay.getAliPay().pay( mHandler,this, "测试的商品", "该测试商品的详细描述", orderPrice +"", orderid);
			break;
		case R.id.BankUnionSelectedPayMethod://易宝支付
			String bankno = order.bankno;
			String availUrl =  "http://op.parking.example/consume.jsp";
			// Builds a form-encoded body with the amount in cents and the card number from the
			// order. It is handed to the H5 page as post data.
			String postData = "from=user&orderid="+order.out_trade_no+"&amount="+(int)Math.round(orderPrice*100)+"&uid="+MyApplication.userData.id+"&cardno="+bankno;
			// Static flag on H5Activity, cleared before this page opens.
			H5Activity.isAddSecret = false;
			UIHelper.showH5Activity(ProjectOrderConfirmActivity.this, "易宝支付", availUrl, postData);
			break;
		}
	}
	//网站端余额支付
	private void kuaitingPay(double acturalPriceDouble) {
		String url = "http://op.parking.example/interface/app/index.php?m=Api&c=index&a=yPayment";
		// A final copy is taken so the anonymous handler below can use the same text that was
		// posted as the price.
		final String acturalPrice = String.valueOf(acturalPriceDouble);
		RequestParams params = new RequestParams();
		params.put("uid", userData.id);
		params.put("orderid", order.out_trade_no);
		params.put("price", acturalPrice);
		RequestParams params1 = new RequestParams();
		String info = DES3Utils.DESEncryption(params.toString()).replaceAll(" ", "");
		params1.add("token", info);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(url, params1, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				ArrayList resultcode = ParserJSON.sendOrderInfoRequest(content);
				String status = (String) resultcode.get(0);
				String contentStr = (String) resultcode.get(1);
				if (status.equals("1")) {//有喜余额支付成功
					// Queued to mHandler rather than navigating here. The local balance update
					// below finishes before the handler's switch runs.
					Message obtainMessage = mHandler.obtainMessage();
					obtainMessage.what = REMAIN_MONEY_PAY_SUCCESS;
					mHandler.sendMessage(obtainMessage);
					// Subtracts the paid amount from the cached balance and saves it, so 30.0
					// minus 15.0 is stored as "15.0" without another server call.
					userData.price = String.valueOf(Double.parseDouble(userData.price)-acturalPriceDouble);
					MyApplication.userData =userData;
					MyApplication.saveUserData();
				} else {
					Toast.makeText(ProjectOrderConfirmActivity.this, contentStr, Toast.LENGTH_SHORT).show();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				Toast.makeText(ProjectOrderConfirmActivity.this, "请检查网络设置后...", Toast.LENGTH_SHORT).show();
			}
		});
	}
	// Progress shown while the WeChat prepay id is fetched. onPause dismisses it.
	ProgressDialog dialog;
	
//	微信支付时 要先请求prepayID
	private void weiXinPay(int orderPrice) {
		// WeChat payment needs the client app, so the prepay request is sent only when it is
		// installed.
		IWXAPI api = MyApplication.getInstance().getWeiXinApi();
		boolean wxAppInstalled = api.isWXAppInstalled();
		if(wxAppInstalled){
			  dialog = ProgressDialog.show(ProjectOrderConfirmActivity.this, "提示", getResources().getString(R.string.getting_prepayid));
			  try {
				// The title is URL-encoded as GBK before the task starts. URLEncoder.encode
				// declares a checked UnsupportedEncodingException, which is why this code is in a
				// try block.
				WeiXinPay.GetPrepayIdTask getPrepayId = new WeiXinPay.GetPrepayIdTask(URLEncoder.encode("停车费", "GBK"), MyApplication.userData.id, order.out_trade_no, orderPrice+"");
				  getPrepayId.execute();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else {
			UIHelper.ToastMessage(ProjectOrderConfirmActivity.this, "您未安装微信客户端，无法使用微信支付");
		}
		
		
	}
	
	public static final int SDK_ALI_PAY_FLAG = 1;
	// Runs on the thread that created the activity. It handles both the Alipay result message and
	// the local balance-success message.
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_ALI_PAY_FLAG:{
				PayResult payResult = new PayResult((String)msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultInfo, "9000")) {
					Toast.makeText(ProjectOrderConfirmActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					UIHelper.shouWXEntryActivity(ProjectOrderConfirmActivity.this, 0);
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultInfo, "8000")) {
						Toast.makeText(ProjectOrderConfirmActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(ProjectOrderConfirmActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
			case REMAIN_MONEY_PAY_SUCCESS:
				// Balance payment has no pending state, so success goes straight to the result
				// screen with 0.
				UIHelper.shouWXEntryActivity(ProjectOrderConfirmActivity.this, 0);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts only request 0 with result code 0. If no data comes back, the previous coupon is
		// kept but the amounts are still redrawn.
		if(requestCode==0&&resultCode==0){
			if(data!=null){
				couponitem = (CouponItem) data.getSerializableExtra("coupon");//如果coupon==null,警告没有，很正常
			}
				updateOrderInfo();
		}
	}
	
	// Toggles the tapped mark after clearing all four. Tapping an unselected WeChat mark selects
	// it and makes it current; tapping it again leaves none selected and currentPayMethod null.
	void onPayMethodChange(ImageView payItem){
		// Read before the loop clears it; otherwise every tap would look like a fresh selection.
		boolean isSelect = payItem.isSelected();
		for(int i=0;i<payMethodArrayList.size();i++){
			ImageView item = payMethodArrayList.get(i);
			item.setSelected(false);
		}
		if(isSelect){
			payItem.setSelected(false);
			currentPayMethod = null;
		}else {
			payItem.setSelected(true);
			currentPayMethod = payItem;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The dialog exists only after a WeChat attempt, hence the null check.
		if(dialog!=null)dialog.dismiss();
	}
}
