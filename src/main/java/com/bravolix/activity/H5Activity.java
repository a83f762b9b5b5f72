/*
 * Shows a titled web page described by the intent extras "title", "url" and "postData". initView
 * loads it in a WebView, by GET when postData is empty and by POST otherwise. The POST body is
 * either a "token" parameter built from DES3Utils.DESEncryption or the raw postData, chosen by the
 * static isAddSecret flag. setViewData then runs GetPrepayIdTask, which repeats the same request
 * through Apache HttpClient on a background thread and switches between the web layout and the
 * error image depending on whether a body came back. onCreate runs initData, initView and
 * setViewData in that order, because each step needs the fields set by the one before.
 */
package com.bravolix.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velriro.bravolix.R;
import com.bravolix.net.RequestParams;
import com.bravolix.utils.DES3Utils;
import com.bravolix.utils.UIHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class H5Activity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "H5Activity";
    private ImageView iv_back_image;
    private TextView tv_title_text;
    private WebView contentWebView;
    private RelativeLayout loading_container;
    private RelativeLayout layout_web;
    private ImageView net_err;
    private String title;
    private String url;
    private String postData;
    /**
     * Static, so it is shared by every instance and by the task. Each path that sends raw postData
     * sets it back to true, so one caller's false applies to a single load only.
     */
    public static boolean isAddSecret = true;

    /**
     * Created while the activity is being constructed on the main thread, so messages posted from
     * MyWebViewClient are handled on the UI thread, where view visibility may be changed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 404:
                    badNet();
                    break;
                default:
                    goodNet();
                    break;
            }
            badNet();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        initData();
        initView();

        setViewData();
    }

    private void setViewData() {
        // This first toggle uses getNetStat from BaseActivity; the task's onPostExecute later
        // overwrites it with the outcome of the real request.
        if(getNetStat()) {
            goodNet();
        } else {
            badNet();
        }

        try {
            GetPrepayIdTask getPrepayId = new GetPrepayIdTask(url, postData);
            getPrepayId.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void badNet() {
        layout_web.setVisibility(View.GONE);
        net_err.setVisibility(View.VISIBLE);
    }

    private void goodNet() {
        layout_web.setVisibility(View.VISIBLE);
        net_err.setVisibility(View.GONE);
    }

    private void initData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        postData = intent.getStringExtra("postData");
    }

    private void initView() {
        contentWebView = (WebView)findViewById(R.id.webview);
        contentWebView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The JavaScript object is registered under the name "velriro" only on API 17 and
            // above; on older versions pages see no bridge.
            contentWebView.addJavascriptInterface(new AndroidBridge(), "velriro");
        }
        contentWebView.setWebViewClient(new MyWebViewClient());




        // An empty or null postData selects a plain GET; otherwise the page is POSTed, so the same
        // extras decide the method here and in GetPrepayIdTask.
        if(TextUtils.isEmpty(postData)) {
            contentWebView.loadUrl(url);
        } else {
            if(isAddSecret) {
                // Spaces are stripped from the DES3Utils output, which is then URL-encoded into
                // the token parameter; RequestParams.toString supplies the form body, which is
                // sent as bytes.
                String info = DES3Utils.DESEncryption(postData).replaceAll(" ", "");

                try {
                    RequestParams params = new RequestParams();
                    params.add("token", URLEncoder.encode(info, "UTF-8"));
                    contentWebView.postUrl(url, params.toString().getBytes());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // Raw postData goes out unchanged; resetting the flag makes the next load encrypt
                // by default.
                contentWebView.postUrl(url, postData.toString().getBytes());
                isAddSecret = true;
            }
        }

        tv_title_text = (TextView)findViewById(R.id.tv_title_text);
        tv_title_text.setText(title);

        iv_back_image = (ImageView)findViewById(R.id.iv_back_image);
        iv_back_image.setImageResource(R.drawable.ic_back);
        iv_back_image.setOnClickListener(this);

        // Looked up after the load has been started, which is safe because WebView callbacks such
        // as onPageFinished arrive later on the main thread.
        loading_container = (RelativeLayout)findViewById(R.id.loading_container);
        layout_web = (RelativeLayout)findViewById(R.id.layout_web);
        net_err = (ImageView)findViewById(R.id.net_err);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back_image:
                // For this one trimmed title, back asks for confirmation: cancel dismisses,
                // confirm goes to UIHelper.showHome. Any other title simply finishes the activity.
                if(title.trim().equals("易宝支付")) {
                    UIHelper.KTAlertDialogOnClickListener leftListener = new UIHelper.KTAlertDialogOnClickListener() {
                        @Override
                        public void onClick(AlertDialog dialog, View view) {
                            dialog.dismiss();
                        }
                    };
                    UIHelper.KTAlertDialogOnClickListener rightListener = new UIHelper.KTAlertDialogOnClickListener() {
                        @Override
                        public void onClick(AlertDialog dialog, View v) {
                            UIHelper.showHome(H5Activity.this);
                        }
                    };
                    UIHelper.showAlertDialog(this, "提示",
                            "如果改订单未支付完成，退出后该订单会失效，客户端将无法支付，您将只能使用现金支付停车费，确定取消吗？",
                            "取消", "确定", leftListener, rightListener, false);
                } else {
                    finish();
                }
                break;
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the loading overlay once a page finishes; error pages also reach
            // onPageFinished, so the overlay never stays stuck.
            loading_container.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any WebView load error posts a message with what 1, so the view switch happens
            // through the handler rather than directly inside the callback.
            Message msg = handler.obtainMessage();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }


    /**
     * doInBackground sends the request off the main thread, and onPostExecute runs on the main
     * thread. A null or empty body shows the error image, and any other body shows the web layout.
     */
    public class GetPrepayIdTask extends AsyncTask<Void, Void, String> {

        String url;
        String postData;

        public GetPrepayIdTask(String url, String postData) {
            this.url = url;
            this.postData = postData;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String content) {
            if (TextUtils.isEmpty(content)) {
                badNet();
            } else {
                goodNet();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(Void... params) {
            String buf;

            if(TextUtils.isEmpty(postData)) {
                buf = httpGet(url);
            } else {
                if(isAddSecret) {
                    String info = DES3Utils.DESEncryption(postData).replaceAll(" ", "");
                    RequestParams param = new RequestParams();
                    param.add("token", info);
                    buf = httpPost(url,param.toString());
                } else {
                    buf = httpPost(url,postData.toString());
                    isAddSecret = true;
                }
            }

            // httpGet and httpPost return null for an empty URL, a non-200 status or an exception;
            // passing null on lets onPostExecute treat it as a failure.
            if (buf == null) {
                Log.e("", "");
                return null;
            }else{
                return buf;
            }
        }
    }

    /**
     * Builds a new DefaultHttpClient for each call and shuts its connection manager down
     * afterwards, whether the call succeeded or not. It returns the body only on status 200 and
     * null otherwise.
     */
    public static String httpGet(String url){
        String result = null;

        if (url == null || url.length() == 0) {
            Log.e(TAG, "httpGet, url is null");
            return null;
        }

        HttpClient httpClient = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);

        try {
            HttpResponse resp = httpClient.execute(httpGet);
            resp.getStatusLine().getStatusCode();
            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(resp.getEntity());
            }else{
                Log.e(TAG, "httpGet fail, status code = " + resp.getStatusLine().getStatusCode());
            }

        } catch (Exception e) {
            Log.e(TAG, "httpGet exception, e = " + e.getMessage());
            e.printStackTrace();
        }
        httpClient.getConnectionManager().shutdown();

        return result;
    }

    public static String httpPost(String url, String entity){
        String result = null;
        if (url == null || url.length() == 0) {
            Log.e(TAG, "httpPost, url is null");
            return null;
        }

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(url);

        try {
            // A null entity makes the StringEntity constructor throw, which the catch below turns
            // into a null result.
            httpPost.setEntity(new StringEntity(entity));
            HttpResponse resp = httpClient.execute(httpPost);

            if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                result = EntityUtils.toString(resp.getEntity());
            }else{
                Log.e(TAG, "httpGet fail, status code = " + resp.getStatusLine().getStatusCode());
            }

        } catch (Exception e) {
            Log.e(TAG, "httpPost exception, e = " + e.getMessage());
            e.printStackTrace();
        }
        httpClient.getConnectionManager().shutdown();

        return result;
    }

    /**
     * sendsms posts a runnable that shows a toast and starts an ACTION_SENDTO intent for the
     * "smsto:" URI, passing the message text in the "sms_body" extra.
     */
    private class AndroidBridge {
        public void sendsms() {
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    UIHelper.ToastMessage(H5Activity.this, "不含参数调用");
                    Uri uri = Uri.parse("smsto:");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra("sms_body", "快停不含参数调用");
                    startActivity(intent);
                }
            });
        }
    }
}
