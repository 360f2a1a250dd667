/*
 * Shows the signed-in patient's stored profile and offers password change and logout. loadData
 * reads the user once from SharedPrefUtil in onCreate and sets each field only when its stored
 * value is non-empty, so the layout's defaults stay otherwise. Logout clears the stored user,
 * posts a LoginEvent carrying "logout" on the default EventBus, and closes the screen.
 */
package com.mellaren.miaoyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.model.EventBusEntities;
import com.mellaren.miaoyi.model.UserEntity;
import com.mellaren.miaoyi.utils.SharedPrefUtil;

import de.greenrobot.event.EventBus;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener{

	private ImageView iv_back = null;
	private ImageView iv_avatar = null;
	private TextView tv_name = null;
	private TextView tv_sex = null;
	private TextView tv_phone = null;
	private TextView tv_IDCard = null;
	private RelativeLayout rl_changePwd = null;
	private Button btn_logout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		initUI();
		loadData();
	}

	private void initUI() {
		iv_back = (ImageView) findViewById(R.id.img_back);
		iv_back.setOnClickListener(this);
		
		iv_avatar = (ImageView) findViewById(R.id.myaccount_img_avatar);

		tv_name = (TextView) findViewById(R.id.myaccount_tv_name);
		
		tv_sex = (TextView) findViewById(R.id.myaccount_tv_sex);
		
		tv_phone = (TextView) findViewById(R.id.myaccount_tv_phone);
		
		tv_IDCard = (TextView) findViewById(R.id.myaccount_tv_IDCard);
		
		rl_changePwd = (RelativeLayout) findViewById(R.id.myaccount_rl_changePwd);
		rl_changePwd.setOnClickListener(this);
		
		btn_logout = (Button) findViewById(R.id.myaccount_btn_logout);
		btn_logout.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.myaccount_rl_changePwd:
				this.startActivity(new Intent(this, ChangePasswordActivity.class));
				break;
			case R.id.myaccount_btn_logout:
				logout();
				break;
			case R.id.img_back:
				this.finish();
				break;
			default:
			break;
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		UserEntity userEntity = SharedPrefUtil.getUserInfo();
		// When no patient record is stored, no field is filled; the user entity itself is
		// dereferenced without a null check.
		if(userEntity.getPatient() != null){
			// The four characters at indices 3 to 6 are hidden, e.g. 13812345678 shows as
			// 138****5678; substring throws if the phone has fewer than 7 characters.
			String phone = userEntity.getPatient().getPhone();
			tv_phone.setText(phone.substring(0, 3) + "****" + phone.substring(7));
			if( !TextUtils.isEmpty(userEntity.getPatient().getRealName())){
				tv_name.setText(SharedPrefUtil.getUserInfo().getPatient().getRealName());
			}
			if( !TextUtils.isEmpty(userEntity.getPatient().getSex())){
				tv_sex.setText(SharedPrefUtil.getUserInfo().getPatient().getSexString());
			}
			if( !TextUtils.isEmpty(userEntity.getPatient().getIdCard())){
				tv_IDCard.setText(userEntity.getPatient().getIdCard());
			}
		}
	}

	/**
	 * The stored user is cleared before the event is posted, so any subscriber that reads
	 * SharedPrefUtil already finds it empty.
	 */
	private void logout(){
		SharedPrefUtil.clearUserInfo();
		EventBus.getDefault().post(new EventBusEntities.LoginEvent("logout"));
		finish();
	}

}
