/*
 * Shows the user's balance and lets them pick one of three preset top-up amounts, displaying each
 * amount after the user's discount. The grid's click listener moves the check flag in the shared
 * list, recomputes the discounted price and posts message 0 to the handler, which redraws the
 * grid. Tapping the left bottom button records the payment method and sends an encrypted order
 * request. A successful reply passes the order id and the displayed price to the payment path
 * matching that method. The handler also turns a payment result string in message 1 into a toast.
 */
package com.bravolix.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.AliPay;
import com.alipay.sdk.pay.PayResult;
import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;
import com.bravolix.Adapter.UserCenterRemainMoneyAdapter;
import com.bravolix.data.UserCenterRemainItem;
import com.bravolix.data.UserData;
import com.bravolix.net.AsyncHttpClient;
import com.bravolix.net.AsyncHttpResponseHandler;
import com.bravolix.net.RequestParams;
import com.bravolix.utils.DES3Utils;
import com.bravolix.utils.ParserJSON;
import com.bravolix.utils.UIHelper;
import com.bravolix.widget.CustomGridView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class UserCenterRemainMoneyActivity extends BaseActivity implements View.OnClickListener{
    public static final int PAY_METHORD_BANK=1;//易宝支付类型
    public final int PAY_METHORD_ZFB=2;//支付宝支付类型
    /**
     * Payment method chosen at click time and read later inside the order reply callback, so it
     * must be set before the request is sent.
     */
    public int PAY_METHORD;

	private ImageView iv_back_image;
	private TextView tv_title_text;
	private RelativeLayout layout_remain_money;
	private RelativeLayout mBottomLeft,mBottomRight;
	private TextView tv_remain_content;
	private UserData userData;
	/**
	 * Starts at 0.8 and is replaced in initData by the logged-in user's discount string, which
	 * must parse as a number or parseDouble throws.
	 */
	private double DISCOUNT_SALE=0.8F;//折扣
	private TextView tv_discountPrice;
	/**
	 * Preset amounts, shared by reference with the grid adapter. The click listener keeps exactly
	 * one entry checked, and the first starts checked to match getDiscountPrice(0).
	 */
	private List<UserCenterRemainItem> mDiscountData=new ArrayList<UserCenterRemainItem>();
	private CustomGridView mlist;
	private UserCenterRemainMoneyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_center_remain_money);
		// initData must run before initView, because initView computes the first discounted price
		// from DISCOUNT_SALE and mDiscountData.
		initData();
		initView();
		setDataOnView();
	}
	
	private void setDataOnView() {
		if(userData!=null){
    		// A balance of exactly "0" after trimming is shown as ￥0.00 and any other value is
    		// shown as stored, so price must not be null here.
    		if(userData.price.trim().equals("0"))
    			tv_remain_content.setText("￥0.00");
    		else
    			tv_remain_content.setText("￥"+userData.price);
    	}else
    		tv_remain_content.setText("￥0.00");
	}
	
	private void initData() {
		userData=MyApplication.userData;
		if(userData!=null)
			DISCOUNT_SALE=Double.parseDouble(userData.discount);
		UserCenterRemainItem item1=new UserCenterRemainItem();
		item1.mItemID=1;
		item1.mIsCheck=true;
		item1.mItemPrice=30;
		
		UserCenterRemainItem item2=new UserCenterRemainItem();
		item2.mItemID=1;
		item2.mIsCheck=false;
		item2.mItemPrice=50;
		
		UserCenterRemainItem item3=new UserCenterRemainItem();
		item3.mItemID=1;
		item3.mIsCheck=false;
		item3.mItemPrice=100;
				
		mDiscountData.add(item1);
		mDiscountData.add(item2);
		mDiscountData.add(item3);
	}
	private void initView() {
		tv_title_text=(TextView) findViewById(R.id.tv_title_text);
        tv_title_text.setText("余额");
        iv_back_image=(ImageView) findViewById(R.id.iv_back_image);
        iv_back_image.setImageResource(R.drawable.ic_back);
        iv_back_image.setOnClickListener(this);
        tv_remain_content=(TextView) findViewById(R.id.tv_remain_content);
        
        tv_discountPrice=(TextView) findViewById(R.id.tv_discountPrice);
        getDiscountPrice(0);
        
        layout_remain_money=(RelativeLayout) findViewById(R.id.layout_remain_money);
        layout_remain_money.setOnClickListener(this);
        
        mBottomLeft=(RelativeLayout) findViewById(R.id.ly_main_home_bottom_left);
        mBottomLeft.setOnClickListener(this);
        
        mBottomRight=(RelativeLayout) findViewById(R.id.ly_main_home_bottom_right);
        mBottomRight.setOnClickListener(this);

        mlist=(CustomGridView) findViewById(R.id.ls_mainhome_item_list);
        mlist.setSelector(new ColorDrawable(0));
        adapter=new UserCenterRemainMoneyAdapter(this, mDiscountData);
        mlist.setAdapter(adapter);
        mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row id is used directly as the list index, so it has to equal the item's
				// position in mDiscountData.
				int pos = (int) id;
				setSelectedItem(pos);
                getDiscountPrice(pos);
                // Message 0 falls to the handler's default branch, which redraws the grid with the
                // new check flags.
                handler.sendEmptyMessage(0);
			}
			
			private void setSelectedItem(int pos) {
				for (int i = 0; i < mDiscountData.size(); i++) {
					UserCenterRemainItem discountItem = mDiscountData.get(i);
					if (i == pos) {
						discountItem.mIsCheck = true;
					}else{
						discountItem.mIsCheck = false;
					}
					mDiscountData.set(i, discountItem);
				}
			}
		});
	}

	/**
	 * Multiplies the item's amount by the discount and truncates to one decimal with
	 * RoundingMode.DOWN, never rounding up. With the default 0.8 and the 50 item, 50 * 0.8 = 40.0
	 * is shown. The shown text is later sent as both the order price and the payment amount.
	 */
	private void getDiscountPrice(int position) {
		UserCenterRemainItem item=mDiscountData.get(position);
		if(item!=null){
			double price=item.mItemPrice;
			double totalPrice=price*DISCOUNT_SALE;
			// new BigDecimal(double) keeps the exact binary value, so a product stored just below
			// a tenth drops to the lower tenth when truncated.
			BigDecimal bigDecimal = new BigDecimal(totalPrice);
			BigDecimal priceDecimal=bigDecimal.setScale(1, RoundingMode.DOWN);
			
			tv_discountPrice.setText(""+priceDecimal);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back_image:
			finish();
			break;
		case R.id.layout_remain_money:
			String availUrl="http://wap.parking-app.example/index.php?m=Api&c=Driver&a=balance";
			// Reads the id from MyApplication.userData directly and posts it to the in-app web
			// page.
			String postData="uid="+MyApplication.userData.id;
			UIHelper.showH5Activity(this, "充值明细", availUrl, postData);
			
			break;
		case R.id.ly_main_home_bottom_left:
			// The method is stored before sending because the response callback branches on it.
			PAY_METHORD=PAY_METHORD_ZFB;
			sendGetOrderidToChiZhiRequest();
			break;
		case R.id.ly_main_home_bottom_right:
			UIHelper.ToastMessage(this, "该功能正在开发中！");
			break;
		default:
			break;
		}
	}
	
	//进入支付宝充值界面 
	private void goToChongZhiByZhiFuBao(String orderid) {
		// The amount charged is the text currently shown, so it matches the discounted price the
		// user saw.
		String salePrice=tv_discountPrice.getText().toString();
		AliPay.getAliPay().pay(handler, this, "测试的商品", "该测试商品的详细描述", salePrice, orderid);
	}
	private void sendGetOrderidToChiZhiRequest() {
		String salePrice=tv_discountPrice.getText().toString();
		String url="http://op.parking-app.example/interface/parking/index.php?m=Api&c=index&a=createOrder";
    	RequestParams params = new RequestParams();
    	params.put("format", "json");
    	params.put("uid", userData.id);
    	params.put("price", salePrice);
    	params.put("type", "4");
    	
    	RequestParams params1 = new RequestParams();
    	// All order fields are serialized together, DES3-encrypted and stripped of spaces, then
    	// sent as a single token parameter.
    	String info=DES3Utils.DESEncryption(params.toString()).replaceAll(" ", "");
    	params1.add("token", info);
    	
    	AsyncHttpClient client=new AsyncHttpClient();
    	client.post(url, params1, new AsyncHttpResponseHandler(){
    		@Override
    		public void onSuccess(String content) {
    			super.onSuccess(content);
    			// The parsed reply is read by position: status at 0, message at 1, and order id at
    			// 2 when status is "1".
    			ArrayList<String> resultcode=ParserJSON.sendOrderidRequest(content);
    			String status=resultcode.get(0);
    			String contentStr=resultcode.get(1);
    			if(status.equals("1")){
    				String orderId=resultcode.get(2);
    				if(PAY_METHORD==PAY_METHORD_ZFB){
    					goToChongZhiByZhiFuBao(orderId);
    				}else if(PAY_METHORD==PAY_METHORD_BANK){
    					goToChongZhiByYIBAO(orderId);
    				}
    			}else{
    				// On any status other than "1" the server's message is shown and no payment
    				// starts.
    				Toast.makeText(UserCenterRemainMoneyActivity.this, contentStr, Toast.LENGTH_SHORT).show();
    			}
    		}
    		@Override
    		public void onFailure(Throwable error, String content) {
    			super.onFailure(error, content);
    			// Every transport failure shows the same network hint and the request is not
    			// retried.
    			Toast.makeText(UserCenterRemainMoneyActivity.this, "请检查网络设置...", Toast.LENGTH_SHORT).show();
    		}
    	});
    	
    }
	
	//进入易宝充值界面
	private void goToChongZhiByYIBAO(String orderId) {
		String availUrl="http://op.parking-app.example/consume.jsp";
		// Posts the order id with a fixed amount field to the web payment page.
		String postData="orderid="+orderId+"&amount=1";
		UIHelper.showH5Activity(this, "易宝支付", availUrl, postData);
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// obj must hold the payment result string, and getResult is called before the
				// status code is read.
				PayResult payResult = new PayResult((String) msg.obj);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                	Toast.makeText(UserCenterRemainMoneyActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                } else {
                    // "8000"代表支付结果还在等待确认
                    if (TextUtils.equals(resultStatus, "8000")) {
                    	Toast.makeText(UserCenterRemainMoneyActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    } else {
                        // 其他值判断为支付失败
                    	Toast.makeText(UserCenterRemainMoneyActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                }
				break;
			default:
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
}
