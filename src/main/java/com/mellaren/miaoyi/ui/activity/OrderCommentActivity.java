/*
 * Lets the user write a comment on one order and submit it. The order comes in as a serializable
 * intent extra, and only its id is sent with the trimmed text. Empty text or a missing network
 * connection stops submission with a toast. Otherwise a loading dialog is shown until the response
 * arrives. On success an OrderEvent is posted for the order list to refresh, and the screen
 * closes; on failure it stays open so the user can try again.
 */
package com.mellaren.miaoyi.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.OrderEntity;
import com.mellaren.miaoyi.service.WebService;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.CommonUtil;
import com.mellaren.miaoyi.utils.LogUtils;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;

import de.greenrobot.event.EventBus;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderCommentActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_back = null;

	private TextView tv_submit;
	private EditText et_content;

	private OrderEntity orderEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_comment);

		initUI();
	}

	private void initUI() {
		// 标题
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		// title end

		tv_submit = (TextView) findViewById(R.id.order_comment_submit);
		tv_submit.setOnClickListener(this);

		et_content = (EditText) findViewById(R.id.order_comment_et_content);

		// Read under the key orderEntity; submit needs it non-null because it sends
		// orderEntity.getId().
		orderEntity = (OrderEntity) getIntent().getSerializableExtra("orderEntity");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.order_comment_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// Text is trimmed first, so input made only of spaces counts as empty and is rejected.
		String content = et_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.showToastInCenter(this, getString(R.string.order_comment_toast));
		} else {
			if (!CommonUtil.checkNetState(this)) {
				ToastUtil.showNetworkErrorInCenter(this);
			} else {
				// The dialog is dismissed in every callback, so each response, success or failure,
				// releases it.
				final Dialog loadDialog = UIUtil.showLoadingDialog(this, "提交中");
				WebService.getInstance().postOrderComment(OrderCommentActivity.this,
						orderEntity.getId(), content, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								LogUtils.d("orderCommentSucc", statusCode + ", " + response.toString());
								loadDialog.dismiss();
								ToastUtil.showNormalToast(OrderCommentActivity.this, "评价成功");
								// OrderActivity listens for this exact message and refreshes its
								// list, so the text must match the text it checks.
								EventBus.getDefault().post(new EventBusEntities.OrderEvent("orderCommentSucc"));
								finish();
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
								LogUtils.e("orderCommentFail", statusCode + ", ");
								loadDialog.dismiss();
								// The activity is not closed here, so the typed text stays and the
								// user can submit again.
								ToastUtil.showNormalToast(OrderCommentActivity.this, "提交失败，请稍后重试");
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								LogUtils.e("orderCommentFailD", statusCode + ", ");
								loadDialog.dismiss();
								ToastUtil.showNormalToast(OrderCommentActivity.this, "提交失败，请稍后重试");
							}
						});
			}
		}
	}
}
