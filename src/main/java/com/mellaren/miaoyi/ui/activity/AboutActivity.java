/*
 * Shows the app's about screen, with the local version name and a service phone number, and sends
 * taps to closing the screen, an update check, a call dialog, the browser, in-app web pages or the
 * share screen. onCreate inflates the layout, then initUI looks up each view and registers this
 * activity as the click listener for all of them, so onClick chooses its action only by the
 * clicked view's id.
 */
package com.mellaren.miaoyi.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellaren.miaoyi.MyApplication;
import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.ui.util.UIUtil;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.UmengUtil;

/**
 * 关于
 * 
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_back=null;
	private TextView tv_verName=null;
	private RelativeLayout rl_miaoyiIntro=null;
	private RelativeLayout rl_checkUpdate=null;
	private RelativeLayout rl_share=null;
	private TextView tv_phone=null;
	private TextView tv_website=null;
	private TextView tv_service=null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initUI();
	}
	
	/**
	 * Runs after setContentView in onCreate, since the findViewById lookups depend on the inflated
	 * activity_about layout being in place.
	 */
	private void initUI(){
		iv_back=(ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		tv_verName=(TextView) findViewById(R.id.about_verName);
		rl_miaoyiIntro=(RelativeLayout) findViewById(R.id.about_rl_miaoyiIntro);
		rl_miaoyiIntro.setOnClickListener(this);
		rl_checkUpdate=(RelativeLayout) findViewById(R.id.about_rl_update);
		rl_checkUpdate.setOnClickListener(this);
		rl_share=(RelativeLayout) findViewById(R.id.about_rl_share);
		rl_share.setOnClickListener(this);
		tv_phone=(TextView) findViewById(R.id.about_phone);
		tv_phone.setOnClickListener(this);
		tv_website=(TextView) findViewById(R.id.about_website);
		tv_website.setOnClickListener(this);
        tv_service = (TextView) findViewById(R.id.about_service);
        tv_service.setOnClickListener(this);
		tv_verName.setText("妙医 "+MyApplication.getInstance().getLocalVerName());
		// The saved config's service phone is shown only when a config exists and that phone is
		// non-empty; otherwise a fixed number is shown instead.
		if(SharedPrefUtil.getConfigInfo()!=null&&!TextUtils.isEmpty(SharedPrefUtil.getConfigInfo().getServicePhone())){
			tv_phone.setText(SharedPrefUtil.getConfigInfo().getServicePhone());
		}else{
			tv_phone.setText("010-00000000");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:
			finish();
			break;
		case R.id.about_rl_update:
			UmengUtil.checkUpdate(this);
			break;
		case R.id.about_phone:
			// The number dialled is read back from the displayed text, so it is whichever of the
			// config phone or fixed number initUI chose.
			UIUtil.showDialogCall(this, null, tv_phone.getText().toString().trim());
			break;
		case R.id.about_website:
			UIUtil.openLink(this, "http://"+tv_website.getText().toString().trim());
			break;
		case R.id.about_rl_miaoyiIntro://妙医介绍
			UIUtil.goToWebActivity(this, "http://api.app.example/about.html");
			break;
        case R.id.about_rl_share:
            ShareActivity.goToShareActivity(
                    this,
                    "妙医--专业的挂号助手！",
                    "挂号难？排队难以忍受？用妙医！专业的挂号助手，让您快速挂号，省心挂号，再也不用担心就医难了。",
                    "http://www.app.example"
            );
            break;
        case R.id.about_service:// 服务协议
            UIUtil.goToWebActivity(this, "http://api.app.example/service.html");
            break;
		default:
			break;
		}
	}

}
