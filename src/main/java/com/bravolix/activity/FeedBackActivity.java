/*
 * Sends the text typed into the question box to the server as user feedback. sendFeedbackRequest
 * rejects an empty box. Otherwise it encrypts the text, plus the user id when signed in, into a
 * token and posts it. A result code of "1" shows a success message, clears the box and closes the
 * screen.
 */
package com.bravolix.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velriro.bravolix.R;
import com.velriro.bravolix.application.MyApplication;
import com.bravolix.net.AsyncHttpClient;
import com.bravolix.net.AsyncHttpResponseHandler;
import com.bravolix.net.RequestParams;
import com.bravolix.utils.DES3Utils;
import com.bravolix.utils.ParserJSON;
import com.bravolix.utils.UIHelper;

import java.util.ArrayList;

public class FeedBackActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tv_title_text;
	private ImageView iv_back_image;
	private Button btn_commit;
	private EditText ed_question_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit_question);
		initView();
	}

	private void initView() {
		tv_title_text = (TextView) findViewById(R.id.tv_title_text);
		tv_title_text.setText(R.string.feedback);
		iv_back_image = (ImageView) findViewById(R.id.iv_back_image);
		iv_back_image.setOnClickListener(this);
		btn_commit = (Button) findViewById(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		ed_question_content = (EditText) findViewById(R.id.ed_question_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back_image:
			finish();
			break;
		case R.id.btn_commit:
			sendFeedbackRequest();
			break;
		default:
			break;
		}

	}

	private void sendFeedbackRequest() {
		String feedbackContent = ed_question_content.getText().toString();
		// Only a zero-length string is refused; text made only of spaces is still sent.
		if (TextUtils.isEmpty(feedbackContent)) {
			Toast.makeText(this, "请输入内容！", Toast.LENGTH_SHORT).show();
		} else {
			// format=json is placed in the query string here, not inside the encrypted params.
			String url = "http://op.parkapp.example/interface/parkapp/index.php?m=Api&c=User&a=userOpinion&format=json";
			RequestParams params = new RequestParams();
			params.put("text", feedbackContent);
			// Feedback can be sent without a user; the uid is added only when isLogon reports a
			// signed-in user.
			if (isLogon()) {
				params.put("uid", MyApplication.userData.id);
			}
			RequestParams tokenParams = new RequestParams();
			String info = DES3Utils.DESEncryption(params.toString())
					.replaceAll(" ", "");
			tokenParams.add("token", info);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(url, tokenParams, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					ArrayList<String> resultcode = ParserJSON
							.sendFeedbackRequest(content);
					// Any code other than "1" shows no message, and the typed text stays so it can
					// be sent again.
					if (resultcode.get(0).equals("1")) {

						UIHelper.ToastImageMessage(FeedBackActivity.this,
								"发送成功", 0);
						ed_question_content.setText("");
						finish();
					}

				}

				// A network failure is only passed to the base handler. No progress dialog was
				// started, so there is nothing to dismiss.
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
				}
			});
		}
	}

}
