/*
 * Collects free-text feedback and posts it through WebService. sendFeedback first rejects text
 * that is empty after trimming, then checks the network, and only then shows a loading dialog and
 * sends. Every callback dismisses that dialog. Success thanks the user and closes the screen,
 * while either failure overload shows a retry message and leaves the text in place for another
 * try.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back = null;
	private Button btn_submit = null;
	private EditText et_content = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initUI();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		btn_submit = (Button) findViewById(R.id.feedback_submit);
		btn_submit.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.feedback_et_content);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_submit:
			sendFeedback();
			break;
		case R.id.img_back:
			finish();
		}
	}

	private void sendFeedback() {
		// Trimming makes whitespace-only input count as empty.
		String content = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToastInCenter(this, getString(R.string.feedback_toast));
		} else if (!CommonUtil.checkNetState(this)) {
			ToastUtil.showNetworkErrorInCenter(this);
		} else {
			// Held final so each callback can dismiss it.
			final Dialog loadDialog = UIUtil.showLoadingDialog(this, "提交中");
			WebService.getInstance().postFeedback(this, content,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							LogUtils.d("feedbackSucc",
									statusCode + ", " + response.toString());
							loadDialog.dismiss();
							ToastUtil.showNormalToast(FeedbackActivity.this,
									"感谢您的反馈意见！");
							// The screen closes only on success.
							finish();
						}

						// JsonHttpResponseHandler picks this overload when the error body is not
						// JSON and the next one when it is; both end the same way.
						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							LogUtils.e("feedbackFail", statusCode + ", ");
							loadDialog.dismiss();
							ToastUtil.showNormalToast(FeedbackActivity.this,
									"反馈失败，请稍后重试");
						}
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							LogUtils.logJSONObject(statusCode, errorResponse);
							loadDialog.dismiss();
							ToastUtil.showNormalToast(FeedbackActivity.this,
									"反馈失败，请稍后重试");
						}
					});
		}
	}

}
