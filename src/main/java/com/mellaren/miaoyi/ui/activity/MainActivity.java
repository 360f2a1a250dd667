/*
 * Shows the main screen: a bottom RadioGroup switches four tab fragments inside main_framelayout.
 * Each fragment is created the first time its tab is chosen, then hidden and shown rather than
 * replaced, so it keeps its state. After recreation the fragments restored by the system are
 * picked up again so they are not added a second time. onCreate also sets up Umeng update checks
 * and analytics, onResume fetches config and hospital data when none is stored, and pressing back
 * twice within two seconds exits.
 */
package com.mellaren.miaoyi.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mellaren.miaoyi.R;
import com.mellaren.miaoyi.service.WebServiceHelper;
import com.mellaren.miaoyi.ui.fragment.MedicalBaikeFragment;
import com.mellaren.miaoyi.ui.fragment.MedicalRecordsFragment;
import com.mellaren.miaoyi.ui.fragment.MyInfoFragment;
import com.mellaren.miaoyi.ui.fragment.SpeedGuahaoFragment;
import com.mellaren.miaoyi.utils.LocationUtil;
import com.mellaren.miaoyi.utils.SharedPrefUtil;
import com.mellaren.miaoyi.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	private FragmentManager fragmentManager;
	private RadioGroup radioGroup;

	private MedicalRecordsFragment medicalRecordsFragment;
	private SpeedGuahaoFragment speedGuahaoFragment;
	private MedicalBaikeFragment medicalBaikeFragment;
	private MyInfoFragment myInfoFragment;

	/**
	 * These are branch selectors for changeFragment, not view IDs; the checked-change listener
	 * maps radio IDs to them.
	 */
	private final int FRAGMENT_MEDICAL_RECORDS = 0;
	private final int FRAGMENT_SPEED_GUAHAO = 1;
	private final int FRAGMENT_MEDICAL_BAIKE = 2;
	private final int FRAGMENT_MY_INFO = 3;
	/**
	 * This starts at 0, so the first back press always shows the toast, because the elapsed time
	 * is far above 2000.
	 */
	private long mLastExitTime;

	private RadioButton rb_medicalRecords = null;
	private RadioButton rb_speedGuahao = null;
	private RadioButton rb_medicalBaike = null;
	private RadioButton rb_myInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		initUI();
		initListener();
		// 重建时沿用系统恢复的页面，不再重复添加
		if (savedInstanceState != null) {
			// Without this loop the fields would stay null after recreation, and changeFragment
			// would add new fragments on top of the restored ones. A null list entry fails every
			// instanceof check and is skipped.
			for (Fragment f : fragmentManager.getFragments()) {
				if (f instanceof MedicalRecordsFragment) medicalRecordsFragment = (MedicalRecordsFragment) f;
				else if (f instanceof SpeedGuahaoFragment) speedGuahaoFragment = (SpeedGuahaoFragment) f;
				else if (f instanceof MedicalBaikeFragment) medicalBaikeFragment = (MedicalBaikeFragment) f;
				else if (f instanceof MyInfoFragment) myInfoFragment = (MyInfoFragment) f;
			}
		}

		// Every onCreate shows tab 1, even after recreation; the RadioGroup's checked button is
		// not changed here.
		changeFragment(FRAGMENT_SPEED_GUAHAO);

		/******************** 友盟集成 *************************/
		// 恢复默认更新参数
		UmengUpdateAgent.setDefault();
		// 不限于Wi-Fi下更新
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// 检查更新
		UmengUpdateAgent.update(this);
		// 关闭默认的Activity页面统计
		MobclickAgent.openActivityDurationTrack(false);
		// 更新在线参数
		MobclickAgent.updateOnlineConfig(this);
	}

	private void initUI() {
		radioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		rb_medicalRecords = (RadioButton) findViewById(R.id.main_rb_medical_records);
		rb_medicalRecords.setOnClickListener(this);
		rb_speedGuahao = (RadioButton) findViewById(R.id.main_rb_speed_guahao);
		rb_speedGuahao.setOnClickListener(this);
		rb_medicalBaike = (RadioButton) findViewById(R.id.main_rb_medical_baike);
		rb_medicalBaike.setOnClickListener(this);
		rb_myInfo = (RadioButton) findViewById(R.id.main_rb_my_info);
		rb_myInfo.setOnClickListener(this);

		fragmentManager = getSupportFragmentManager();
	}

	/**
	 * 底部导航栏切换事件
	 */
	private void initListener() {
		// RadioGroup calls this only when the checked button changes, so tapping the tab already
		// selected does nothing.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// 快速挂号
				case R.id.main_rb_speed_guahao:
					changeFragment(FRAGMENT_SPEED_GUAHAO);
					break;

				// 我的病历
				case R.id.main_rb_medical_records:
					changeFragment(FRAGMENT_MEDICAL_RECORDS);
					break;

				// 医学百科
				case R.id.main_rb_medical_baike:
					changeFragment(FRAGMENT_MEDICAL_BAIKE);
					break;

				// 我的信息
				case R.id.main_rb_my_info:
					changeFragment(FRAGMENT_MY_INFO);
					break;

				default:
					break;
				}
			}
		});
	}

	private void changeFragment(int fragmentType) {
		// All hiding and the one show or add go into a single transaction with one commit, so only
		// the chosen tab is visible afterwards.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		hideFragments(fragmentTransaction);
		// An unmatched type leaves every fragment hidden and nothing shown.
		if (fragmentType == FRAGMENT_MEDICAL_RECORDS) {
			if (medicalRecordsFragment == null) {
				medicalRecordsFragment = new MedicalRecordsFragment();
				fragmentTransaction.add(R.id.main_framelayout, medicalRecordsFragment);
			} else {
				fragmentTransaction.show(medicalRecordsFragment);
			}
		} else if (fragmentType == FRAGMENT_SPEED_GUAHAO) {
			if (speedGuahaoFragment == null) {
				speedGuahaoFragment = new SpeedGuahaoFragment();
				fragmentTransaction.add(R.id.main_framelayout, speedGuahaoFragment);
			} else {
				fragmentTransaction.show(speedGuahaoFragment);
			}
		} else if (fragmentType == FRAGMENT_MEDICAL_BAIKE) {
			if (medicalBaikeFragment == null) {
				medicalBaikeFragment = new MedicalBaikeFragment();
				fragmentTransaction.add(R.id.main_framelayout, medicalBaikeFragment);
			} else {
				fragmentTransaction.show(medicalBaikeFragment);
			}
		} else if (fragmentType == FRAGMENT_MY_INFO) {
			if (myInfoFragment == null) {
				myInfoFragment = new MyInfoFragment();
				fragmentTransaction.add(R.id.main_framelayout, myInfoFragment);
			} else {
				fragmentTransaction.show(myInfoFragment);
			}
		}
		fragmentTransaction.commit();
	}

	/**
	 * Only fragments already created are hidden; null fields are skipped.
	 */
	private void hideFragments(FragmentTransaction fragmentTransaction) {
		if (medicalRecordsFragment != null) {
			fragmentTransaction.hide(medicalRecordsFragment);
		}
		if (speedGuahaoFragment != null) {
			fragmentTransaction.hide(speedGuahaoFragment);
		}
		if (medicalBaikeFragment != null) {
			fragmentTransaction.hide(medicalBaikeFragment);
		}
		if (myInfoFragment != null) {
			fragmentTransaction.hide(myInfoFragment);
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 再按一次退出
	 */
	@Override
	public void onBackPressed() {
		// For example, a press at 10000 ms stores that time and shows the toast. A press at 11500
		// ms gives 1500, which is below 2000, so the activity exits. A press at 12500 ms instead
		// would give 2500, showing the toast again and resetting the time.
		if (System.currentTimeMillis() - mLastExitTime < 2000) {
			super.onBackPressed();
		} else {
			mLastExitTime = System.currentTimeMillis();
			ToastUtil.showNormalToast(this, getString(R.string.exit_toast));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 更新配置信息
		if (SharedPrefUtil.getConfigInfo() == null) {
			WebServiceHelper.updateConfigInfo();
		}
		if (TextUtils.isEmpty(SharedPrefUtil.getJsonData("allHospital"))) {
			// 更新医院数据
			WebServiceHelper.updateHospitals();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location handling is stopped when the main screen is destroyed.
		LocationUtil.onStop();
	}

}
