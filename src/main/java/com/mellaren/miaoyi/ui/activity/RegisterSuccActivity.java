/*
 * Shown after registration succeeds. The user can start certification now or skip it. Both choices
 * close this page. Certification first opens CertificationActivity, so Back from there does not
 * return here.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mellaren.miaoyi.R;

/** 
 * PackageName com.mellaren.miaoyi.ui.activity
 * Project : MiaoYi
 * ClassName : RegisterSuccActivity
 * Description : 注册成功页面
 */
public class RegisterSuccActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_association = null;// 立即认证
	private TextView tv_doLater = null;// 稍候再说
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_succ);
		initUI();
	}

	private void initUI() {
		btn_association = (Button) findViewById(R.id.register_succ_btn_association);
		tv_doLater = (TextView) findViewById(R.id.register_succ_tv_doLater);
		btn_association.setOnClickListener(this);
		tv_doLater.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_succ_btn_association:
			startActivity(new Intent(this, CertificationActivity.class));
			finish();
			break;
		case R.id.register_succ_tv_doLater:
			finish();
			break;
		default:
			break;
		}
	}
}
