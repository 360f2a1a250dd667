/*
 * Shows a static score-activities information screen with a back button and a service-phone text
 * that opens a call dialog through UIUtil.showDialogCall.
 */
package com.mellaren.miaoyi.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.ui.util.UIUtil;

/**
 * 积分活动界面
 */
public class MyScoreAboutActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView iv_back = null;
	private TextView tv_servicePhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_score_about);
		initUI();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_servicePhone = (TextView) findViewById(R.id.myscore_tv_service_phone);
		tv_servicePhone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myscore_tv_service_phone:
			// The number comes from this string literal, not from the TextView's text, so changing
			// the layout alone does not change what is dialled.
			UIUtil.showDialogCall(this, null, "100-0000-0000");
			break;
		case R.id.img_back:
			finish();
			break;
		default:
			break;
		}
	}
}
